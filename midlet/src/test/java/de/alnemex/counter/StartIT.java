/*
 * Launches the MIDlet without waiting for the menu, so the splash can be seen drawing the version.
 * The main menu must then take more than two seconds to appear, showing its six English entries.
 */
package de.alnemex.counter;

import static de.alnemex.counter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartIT {

    @Test
    public void splashWithVersionThenMainMenu() {
        launch("memory");
        waitFor(() -> "SplashCanvas".equals(screenName()));
        assertTrue(drawn().contains("1.3.3"));
        long shown = System.currentTimeMillis();
        waitFor(() -> "MenuScreen".equals(screenName()));
        assertTrue(System.currentTimeMillis() - shown > 2000);
        assertEquals(Arrays.asList("Start", "Settings", "Share", "Help", "About", "Exit"), drawn());
    }
}
