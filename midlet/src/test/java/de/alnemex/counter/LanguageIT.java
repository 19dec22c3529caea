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
}
