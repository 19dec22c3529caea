/*
 * Checks the About text and that leaving the MIDlet keeps its state in file-backed record stores.
 * The emulator's store directory under the user's home is deleted before the start, so earlier
 * runs leave nothing behind. The exit test sets counts, a key name, a colour, the description, the
 * alarm limit and German through the model, then leaves through the German Exit entry. It starts
 * the MIDlet again from the launcher and reads each value back from the new model.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Jobs 15 to 17: about, exit and the state kept in the file record stores over a restart. */
public class RestartIT {

    @BeforeClass
    public static void startPhone() throws IOException {
        // Reverse order deletes files before the directories that hold them, since a directory
        // must be empty to be deleted.
        File stores = new File(System.getProperty("user.home"), ".microemulator");
        if (stores.exists()) {
            Files.walk(stores.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }
        start("file");
    }

    @Test
    public void aboutShowsTheCopyright() {
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        // Index 4 of the main menu labels is About.
        menu(((String[]) field(screen(), "labels"))[4]);
        assertEquals("Counter 1.3.3 (c) 2006-2010 by Example Software Ltd.", alertText());
        command("OK");
        assertEquals("MenuScreen", screenName());
    }

    @Test
    public void exitSavesTheStateAndARestartBringsItBack() {
        action(CountMidlet.ACTION_SHOW_MAINMENU);
        Object model = model();
        call(model, "count", 0);
        call(model, "count", 0);
        call(model, "count", 9);
        call(model, "setCurrentSlot", 1);
        call(model, "setName", "Robin");
        // Colour 17 is given to key 1, as the getter after the restart reads it for key 1.
        call(model, "setColorIndex", 17, 1);
        call(model, "setCountName", "Lake");
        call(model, "setAlarmLimit", 7);
        action(CountMidlet.ACTION_LANG_DE);
        menu("Schließen");
        // Exit returns to the emulator's launcher, whose List screen offers Start.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher && "List".equals(screenName()));

        command("Start");
        waitFor(() -> "SplashCanvas".equals(screenName()));
        // A key on the splash skips it straight to the main menu.
        key('5');
        assertEquals(Arrays.asList("Start", "Einstellungen", "Versenden", "Hilfe", "Info", "Schließen"), drawn());
        // The restart created a new model, so it is fetched again.
        model = model();
        assertEquals(2, call(model, "getCount", 0));
        assertEquals(1, call(model, "getCount", 9));
        assertEquals("Robin", call(model, "getName", 1));
        assertEquals(17, call(model, "getColorIndex", 1));
        assertEquals("Lake", call(model, "getCountName"));
        assertEquals(7, call(model, "getAlarmLimit"));
        assertEquals("de", call(model, "getLanguage"));
    }
}
