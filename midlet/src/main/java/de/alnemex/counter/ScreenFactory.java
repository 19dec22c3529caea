/*
 * Builds the app's screens for the midlet: three menu screens plus a file name box. Each menu gets
 * localized labels, split on '|', and a parallel array of action codes. Only the start menu also
 * gets icons; the settings and share menus get a localized title instead. The count screen is
 * created directly from the midlet and the model.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScreenFactory implements ScreenFactory2 {
    private static final int[] startCommands = {
            CountMidlet.ACTION_SHOW_COUNTCANVAS, // 0
            CountMidlet.ACTION_SHOW_PAREMETERDISPLAY, // 1
            CountMidlet.ACTION_RESULT_SHARE, // 2
            CountMidlet.ACTION_SHOW_HELP, // 3
            CountMidlet.ACTION_SHOW_ABOUT, // 4
            CountMidlet.ACTION_EXIT}; // 5
    /**
     * Six icon paths in the same order as the six startCommands actions, from start to exit.
     */
    private final String[] iconPaths = {"/ic/start.png",
            "/ic/setting.png", "/ic/share16.png",
            "/ic/help.png", "/ic/info.png", "/ic/exit.png"};
    private int[] shareCommands = {CountMidlet.ACTION_RESULT_UPLOAD, CountMidlet.ACTION_RESULT_SMS,
            CountMidlet.ACTION_RESULT_TAGS, CountMidlet.ACTION_SHOW_MAINMENU};
    private static final int[] settingCommands = {CountMidlet.ACTION_SHOW_DESCRIPTION,
            CountMidlet.ACTION_SHOW_LABELS, CountMidlet.ACTION_SHOW_COLORS, CountMidlet.ACTION_SHOW_SIGNAL,
            CountMidlet.ACTION_LANG_SHOW, CountMidlet.ACTION_SHOW_MAINMENU};

    public final Displayable createMenuScreen(final CountMidlet midlet) {
        final MenuScreen sc;
        (sc = new MenuScreen(midlet, true)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_StartMenu"), '|')); //$NON-NLS-1$
        sc.setValues(startCommands);
        sc.loadImages(iconPaths);
        return sc;
    }

    public final Displayable createSettingsScreen(final CountMidlet midlet) {
        final MenuScreen sc;
        (sc = new MenuScreen(midlet, false)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_SettingMenu"), '|')); //$NON-NLS-1$
        sc.setTitle(LocaleStrings.getString("Title_Set"));
        sc.setValues(settingCommands);
        return sc;
    }

    public final Displayable createShareScreen(final CountMidlet midlet) {
        final MenuScreen sc;
        (sc = new MenuScreen(midlet, false)).setLabels(LocaleStrings.split(LocaleStrings.getString("Menu_ShareMenu"), '|')); //$NON-NLS-1$
        sc.setTitle(LocaleStrings.getString("Title_Share"));
        sc.setValues(shareCommands);
        return sc;
    }

    public final CounterScreen createCountScreen(final CountMidlet midlet,
            final CounterModel model) {
        return new CounterScreen(midlet, model);
    }

    public final TextBox createFilenameBox() {
        // The box opens prefilled with "survey", accepts any text and allows at most 16
        // characters.
        return new TextBox(LocaleStrings.getString("Title_Filename"), "survey", 16,
                TextField.ANY);
    }
}
