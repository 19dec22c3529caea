/*
 * Drives the Settings entries, the new-set name box and the identification form, entering values
 * through text boxes, forms, a list and a palette canvas. Each test checks those values in the
 * model by reflection and begins at the main menu. settings() opens an entry of the Settings menu,
 * and enter() fills the current TextBox and confirms it with OK. Tests also check which screen
 * follows a confirmation, since some settings lead straight on to the next screen.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 to 9, 18 and 19: the settings, a new counter set and the identification. */
public class SettingsIT {

    @BeforeClass
    public static void startPhone() {
        start("memory");
    }

    @Before
    public void mainMenu() {
        action(CountMidlet.ACTION_SHOW_MAINMENU);
    }

    private static void settings(String entry) {
        menu("Settings");
        menu(entry);
    }

    private static void enter(String text) {
        ((TextBox) screen()).setString(text);
        command("OK");
    }

    @Test
    public void descriptionIsStoredThenTheKeyLabelsShow() {
        settings("Description");
        // The text box opens filled with the stored description.
        assertEquals(call(model(), "getCountName"), ((TextBox) screen()).getString());
        enter("Birds at the lake");
        assertEquals("Birds at the lake", call(model(), "getCountName"));
        // Confirming the description leads straight on to the key label list.
        assertEquals("KeyLabelList", screenName());
    }

    @Test
    public void aKeyLabelIsStoredForTheSelectedKey() {
        settings("Key Labels");
        List list = (List) screen();
        assertEquals(10, list.size());
        // Entries are numbered from 1, followed by the key's label, which is empty here, so index
        // 2 reads "3. ".
        assertEquals("3. ", list.getString(2));
        // The selection is set on the list directly, and FIRE then opens the label editor for that
        // key.
        list.setSelectedIndex(2, true);
        key(FIRE);
        enter("Robin");
        assertEquals("Robin", call(model(), "getName", 2));
        assertTrue(((List) screen()).getString(2).endsWith("Robin"));
    }

    @Test
    public void aKeyColorIsChosenFromThePalette() {
        settings("Key Colors");
        assertEquals("CounterCanvas", screenName());
        Canvas keypad = (Canvas) screen();
        // Keys are sent as the canvas's own codes for the game actions, so the test does not
        // depend on the device's key map. Right then FIRE opens the palette for key 1, with the
        // cursor on row 1.
        key(keypad.getKeyCode(Canvas.RIGHT));
        key(keypad.getKeyCode(Canvas.FIRE));
        assertEquals(true, field(screen(), "editing"));
        assertEquals(1, field(screen(), "cursorRow"));
        // From row 1, one step down and FIRE choose colour 9 for key 1 and end editing.
        key(keypad.getKeyCode(Canvas.DOWN));
        key(keypad.getKeyCode(Canvas.FIRE));
        assertEquals(false, field(screen(), "editing"));
        assertEquals(9, call(model(), "getColorIndex", 1));
        int w = keypad.getWidth(), h = keypad.getHeight();
        // The press decides, not the release: a press at the bottom middle opens the palette for
        // key 9, and one at the top right then picks colour 3, though both releases fall off the
        // screen.
        display().pointerPressed(w / 2, h - 1);
        display().pointerReleased(w / 2, h + 20);
        idle();
        assertEquals(true, field(screen(), "editing"));
        display().pointerPressed(w - 1, 1);
        display().pointerReleased(w + 20, 1);
        idle();
        assertEquals(3, call(model(), "getColorIndex", 9));
    }

    @Test
    public void theSignalLimitIsStoredThenTheSettingsShow() {
        settings("Signal");
        // Shows the current limit, 100 here.
        assertEquals("100", ((TextBox) screen()).getString());
        // An empty entry is refused, and the text box stays until a number is given.
        enter("");
        assertEquals("TextBox", screenName());
        enter("25");
        assertEquals(25, call(model(), "getAlarmLimit"));
        // After a valid limit the Settings menu is shown again.
        assertEquals("Settings", screen().getTitle());
    }

    @Test
    public void aNewNameStartsAFreshSetAndAnEmptyOrUsedOneIsRefused() {
        // One count first, so that the new set can be seen to start with a total of 0.
        call(model(), "count", 0);
        action(CountMidlet.ACTION_FILE_NEW);
        // The name proposed for a new set is "survey".
        assertEquals("survey", ((TextBox) screen()).getString());
        enter("lake");
        assertEquals("CounterScreen", screenName());
        assertEquals("lake", call(model(), "getCountName"));
        assertEquals(0, call(model(), "getTotal"));
        // A name already in use and an empty one each get an alert that waits for the user rather
        // than timing out.
        for (String name : new String[] {"lake", ""}) {
            action(CountMidlet.ACTION_FILE_NEW);
            enter(name);
            assertEquals("Check the name", alertText());
            assertEquals(Alert.FOREVER, ((Alert) screen()).getTimeout());
        }
        action(CountMidlet.ACTION_FILE_NEW);
        // Back in the name box leaves without a new set, to the main menu.
        command("Back");
        assertEquals("MenuScreen", screenName());
    }

    @Test
    public void identificationIsSavedForTheUploadAndCancelLeadsToSettings() {
        action(CountMidlet.ACTION_SHOW_IDENT);
        // Field 0 holds the sender number and field 1 the nickname; Save stores them, as the
        // upload parameters tsender and tnick show.
        Form form = (Form) screen();
        ((TextField) form.get(0)).setString("+4912345");
        ((TextField) form.get(1)).setString("Anna");
        command("Save");
        assertEquals("MenuScreen", screenName());
        Hashtable params = (Hashtable) call(model(), "buildParams");
        assertEquals("+4912345", params.get("tsender"));
        assertEquals("Anna", params.get("tnick"));
        // Reopening shows the saved number. Cancel then leads to the Settings menu, whereas Save
        // led to the main menu.
        action(CountMidlet.ACTION_SHOW_IDENT);
        assertEquals("+4912345", ((TextField) ((Form) screen()).get(0)).getString());
        command("Cancel");
        assertEquals("Settings", screen().getTitle());
    }
}
