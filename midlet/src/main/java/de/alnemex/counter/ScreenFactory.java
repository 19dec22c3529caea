package de.alnemex.counter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScreenFactory implements ScreenFactory2 {
    /**
     * Same length (6) and order as iconPaths; both go to the start menu with the labels split from
     * Menu_StartMenu at '|'.
     */
    private static final int[] startCommands = {
            1, // 0
            2, // 1
            15, // 2
            3, // 3
            4, // 4
            5}; // 5
    private final String[] iconPaths = {"/ic/start.png",
            "/ic/setting.png", "/ic/share16.png",
            "/ic/help.png", "/ic/info.png", "/ic/exit.png"};
    /**
     * Given to the share menu alongside the '|'-separated Menu_ShareMenu labels.
     */
    private int[] shareCommands = {16, 17, 18, 9};
    /**
     * Given to the settings menu alongside the '|'-separated Menu_SettingMenu labels.
     */
    private static final int[] settingCommands = {14, 6, 7, 8, 31, 9};

    public final Displayable createMenuScreen(final CountMidlet midlet) {
        final MenuScreen sc;
        (sc = new MenuScreen(midlet, true)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_StartMenu"), '|')); //$NON-NLS-1$
        sc.setValues(startCommands);
        sc.loadImages(iconPaths);
        return sc;
    }

    public final Displayable createCountingScreen(final CountMidlet app) {
        final MenuScreen sc;
        (sc = new MenuScreen(app, false)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_SettingMenu"), '|')); //$NON-NLS-1$
        sc.setTitle(LocaleStrings.getString("Title_Set"));
        sc.setValues(settingCommands);
        return sc;
    }

    public final Displayable createResultScreen(final CountMidlet midlet) {
        final MenuScreen sc;
        (sc = new MenuScreen(midlet, false)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_ShareMenu"), '|')); //$NON-NLS-1$
        sc.setTitle(LocaleStrings.getString("Title_Share"));
        sc.setValues(shareCommands);
        return sc;
    }

    public final CounterScreen createFormScreen(final CountMidlet midlet,
            final CounterModel model) {
        final CounterScreen sc;
        // A new screen is created on every call.
        return (sc = new CounterScreen(midlet, model));
    }

    public final TextBox createFilenameBox() {
        final TextBox sc;
        // Prefilled with "survey" and limited to 16 characters of any kind.
        return (sc = new TextBox(LocaleStrings.getString("Title_Filename"), "survey", 16,
                TextField.ANY));
    }
}
