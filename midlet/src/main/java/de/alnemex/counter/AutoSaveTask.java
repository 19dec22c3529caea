package de.alnemex.counter;

import java.util.TimerTask;

/**
 * Timer task that finishes the splash screen while its timer is still set.
 */
final class AutoSaveTask extends TimerTask {
    private final SplashCanvas splash;

    AutoSaveTask(final SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        // Clearing the canvas timer before this runs turns it into a no-op.
        if (null != SplashCanvas.getTimer(splash)) {
            SplashCanvas.finishSplash(splash);
        }
    }
}
