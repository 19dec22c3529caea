/*
 * Drives the count screen through the Phone helpers: keys, taps and commands go in, and results
 * come back from the model by reflection and from the strings a repaint draws. One emulator with
 * memory-backed record stores serves the whole class. Before each test the main menu's Start entry
 * opens the count screen, the counts are cleared, the alarm limit is set to 100 and the Bars view
 * is restored. So each test starts from the same state, whatever an earlier test left showing.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 5: counting, the display modes, reset and the alarm. */
public class CountIT {

    @BeforeClass
    public static void startPhone() {
        start("memory");
    }

    @Before
    public void countScreen() {
        // Returns to the main menu first, so that menu("Start") finds its entry whichever screen
        // the previous test left.
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        menu("Start");
        assertEquals("CounterScreen", screenName());
        call(model(), "resetCounts");
        // A limit of 100 keeps the small counts of these tests from reaching a multiple of it and
        // setting off the alarm.
        call(model(), "setAlarmLimit", 100);
        // Bars is offered as a command only while another view is showing, so finding it means an
        // earlier test left a different view.
        if (commands().contains("Bars")) {
            command("Bars");
        }
    }

    private static int count(int row) {
        return (Integer) call(model(), "getCount", row);
    }

    private static int total() {
        return (Integer) call(model(), "getTotal");
    }

    @Test
    public void keysCountRowsAndHashUndoesTheLastOnce() {
        // Keys 1, 1, 2 and 0 count rows 0, 0, 1 and 9, and 'w' adds one more to row 0. That gives
        // 3, 1 and 1, with a total of 5.
        keys("1120");
        key('w');
        assertEquals(3, count(0));
        assertEquals(1, count(1));
        assertEquals(1, count(9));
        assertEquals(5, total());
        // Two presses of # take back only one count: row 0 falls from 3 to 2 and the total from 5
        // to 4.
        key('#');
        key('#');
        assertEquals(2, count(0));
        assertEquals(4, total());
        // The total is the last string painted, and the Total label is drawn before it.
        List<String> texts = drawn();
        assertTrue(texts.contains("Total"));
        assertEquals("4", texts.get(texts.size() - 1));
    }

    @Test
    public void upAndDownScroll() {
        // One step down moves the view by 10 pixels; two steps up show that the offset stops at 0.
        key(DOWN);
        assertEquals(-10, field(screen(), "scrollY"));
        key(UP);
        key(UP);
        assertEquals(0, field(screen(), "scrollY"));
    }

    @Test
    public void touchCountsARowInBarsAndAKeyInTheKeypad() {
        // Taps aim at row centres measured from the screen's own row height. The first band counts
        // nothing, and band 3 (at 3.5 row heights) counts row 2, so band k counts row k-1.
        int rowHeight = (Integer) field(screen(), "rowHeight");
        tap(50, rowHeight / 2);
        assertEquals(0, total());
        tap(50, rowHeight * 3 + rowHeight / 2);
        assertEquals(1, count(2));
        command("Keypad");
        int w = screen().getWidth(), h = screen().getHeight();
        // Only the paint matters here, not its strings: the taps below rely on the keypad having
        // been drawn at this size.
        drawn();
        // The middle of the width at three eighths of the height hits the key that counts row 4.
        tap(w / 2, h * 3 / 8);
        assertEquals(1, count(4));
        // A press on the row 4 key with the release over the left column counts nothing, neither
        // row 4 nor row 3.
        display().pointerPressed(w / 2, h * 3 / 8);
        display().pointerReleased(w / 6, h * 3 / 8);
        idle();
        assertEquals(1, count(4));
        assertEquals(0, count(3));
    }

    /** Which view the count screen paints, told from the strings it draws. */
    private static String view() {
        // Row labels such as "1:" appear in every view but the keypad, and a percent sign marks
        // the pie. Among the rest, a drawn "0" for an empty row tells bars from hidden.
        List<String> texts = drawn();
        if (!texts.contains("1:")) {
            return "keypad";
        }
        for (String s : texts) {
            if (s.endsWith("%")) {
                return "pie";
            }
        }
        return texts.contains("0") ? "bars" : "hidden";
    }

    @Test
    public void eachDisplayModeSwapsItsCommandForThePreviousOne() {
        // Counts of 2, 1 and 0 in rows 0 to 2 give pie shares of 66.6%, 33.3% and 0.0%, which the
        // last assertion checks.
        keys("112");
        // Each step names a command and the view it selects. After it, that command is gone and
        // the one used before is offered instead, starting from Bars, the view set before each
        // test.
        String[][] steps = {{"Pie", "pie"}, {"Hidden", "hidden"}, {"Keypad", "keypad"}, {"Bars", "bars"}};
        String previous = "Bars";
        for (String[] step : steps) {
            command(step[0]);
            assertEquals(step[1], view());
            assertFalse(commands().contains(step[0]));
            assertTrue(commands().contains(previous));
            previous = step[0];
        }
        command("Pie");
        assertTrue(drawn().containsAll(Arrays.asList("66.6%", "33.3%", "0.0%")));
    }

    @Test
    public void resetAsksThenOkZeroesAndCancelKeeps() {
        // Keys 1, 2 and 3 put one count each in rows 0, 1 and 2, a total of 3.
        keys("123");
        command("Reset");
        assertTrue(screen() instanceof Alert);
        command("Cancel");
        assertEquals("CounterScreen", screenName());
        assertEquals(3, total());
        command("Reset");
        command("OK");
        assertEquals("CounterScreen", screenName());
        // After the reset # finds nothing to undo, so the total stays 0.
        key('#');
        assertEquals(0, total());
        assertEquals(0, count(2));
    }

    private static int background() {
        // Samples the bottom-left pixel of a fresh paint, with alpha masked off, as the background
        // colour.
        return paint(new ArrayList<>()).getRGB(0, screen().getHeight() - 1) & 0xFFFFFF;
    }

    @Test
    public void theCountThatReachesAMultipleOfTheLimitRaisesTheAlert() {
        // The normal background is taken while the limit is still 100, before it is lowered.
        int normal = background();
        // With limit 3 the third count reaches 3 and starts the alarm, and the fourth ends it.
        // Limit 0 turns the alarm off, so counts 5 and 6 raise nothing.
        call(model(), "setAlarmLimit", 3);
        keys("12");
        assertEquals(false, field(screen(), "vibrating"));
        key('3');
        assertEquals(true, field(screen(), "vibrating"));
        assertEquals(0xFFBB66, background());
        key('4');
        assertEquals(false, field(screen(), "vibrating"));
        assertEquals(normal, background());
        call(model(), "setAlarmLimit", 0);
        keys("56");
        assertEquals(false, field(screen(), "vibrating"));
    }
}
