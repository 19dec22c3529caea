/*
 * Checks that the chosen language changes menu labels, commands and help text; each test starts
 * from English, set through CountMidlet's action codes. Menus are driven by label, so after a
 * switch the tests use the new language's labels. Help is found by position instead, so it works
 * in any language. One test halves the emulated display to force a scrolled menu and restores it
 * in finally, because the emulator is shared by every test of the class.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Jobs 10 and 14: the language menu and the help text of the current language. */
public class LanguageIT {

    @BeforeClass
    public static void startPhone() {
        start("memory");
    }

    @Before
    public void english() {
        action(CountMidlet.ACTION_LANG_EN);
    }

    private static String help() {
        // Index 3 of the current menu's labels is the help entry, so its text need not be known in
        // the current language. The help form's first item holds the text, and OK goes back to the
        // main menu.
        menu(((String[]) field(screen(), "labels"))[3]);
        String text = ((StringItem) ((Form) screen()).get(0)).getText();
        command("OK");
        return text;
    }

    @Test
    public void helpShowsTheTextOfTheLanguage() {
        assertTrue(help().startsWith("Counting: choose Start. Keys 1 to 9 and 0 count rows 1 to 10;"));
        assertEquals("MenuScreen", screenName());
        action(CountMidlet.ACTION_LANG_ES);
        assertTrue(help().startsWith("Contar: elija Iniciar."));
    }

    @Test
    public void deutschTurnsTheMainAndShareMenusGerman() {
        menu("Share");
        menu("Back");
        menu("Settings");
        menu("Language");
        menu("Deutsch");
        assertEquals(Arrays.asList("Start", "Einstellungen", "Versenden", "Hilfe", "Info", "Schließen"), drawn());
        assertTrue(help().startsWith("Zählen:"));
        menu("Versenden");
        assertEquals("Versenden", screen().getTitle());
        assertEquals(Arrays.asList("Upload", "SMS", "Tags", "Zurück"), drawn());
        // The screen's commands are translated as well as its entries.
        assertEquals(Arrays.asList("Auswahl", "Zurück"), commands());
    }

    @Test
    public void russianThenFrench() {
        menu("Settings");
        menu("Language");
        menu("Russian");
        assertEquals(Arrays.asList("Старт", "Настройки", "Отправить", "Помощь", "О программе", "Выход"), drawn());
        menu("Настройки");
        menu("Язык");
        // Back is translated in this list as well.
        assertEquals(Arrays.asList("Deutsch", "English", "Espanol", "Français", "Русский", "Назад"), drawn());
        menu("Français");
        assertEquals(Arrays.asList("Commencer", "Paramètres", "Envoyer", "Aide", "Infos", "Terminer"), drawn());
    }

    @Test
    public void backInTheLanguageMenuReturnsToTheMainMenu() {
        menu("Settings");
        menu("Language");
        menu("Back");
        assertEquals(Arrays.asList("Start", "Settings", "Share", "Help", "About", "Exit"), drawn());
        menu("Start");
        assertEquals("CounterScreen", screenName());
    }

    @Test
    public void aTapInAScrolledMenuPicksTheEntryDrawnThere() {
        // Halving the paintable height makes the language list taller than the screen, so it must
        // scroll. sizeChanged tells the MIDlet of the new size, and the paint lays it out before
        // any keys are sent.
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle full = device.getDisplayPaintable();
        device.setDisplayPaintable(new Rectangle(full.x, full.y, full.width, full.height / 2));
        try {
            menu("Settings");
            menu("Language");
            display().sizeChanged();
            drawn();
            // Five steps down move the selection far enough that the menu scrolls, which gives a
            // negative offset.
            for (int i = 0; i < 5; i++) {
                key(DOWN);
            }
            int scroll = (Integer) field(screen(), "scrollOffset");
            assertTrue(scroll < 0);
            int spacing = (Integer) field(screen(), "rowSpacing");
            // The y of entry 3 is the top margin plus three row spacings, moved by the negative
            // scroll, plus half a spacing for the row centre. It must pick Français, the fourth
            // entry, whose choice makes the main menu start with Commencer.
            tap(50, (Integer) field(screen(), "topMargin") + 3 * spacing + scroll + spacing / 2);
            assertEquals("Commencer", drawn().get(0));
        } finally {
            // Puts the full display back for later tests on this emulator, even when an assertion
            // failed.
            device.setDisplayPaintable(full);
            display().sizeChanged();
        }
    }
}
