package de.alnemex.counter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Drives the real MIDlet in MicroEmulator's Headless mode as a user does: keys, pointer and
 * commands. One emulator per test JVM. The MIDlet's own classes come from the emulator's MIDlet
 * class loader, so they are reached by reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, FIRE = -5;

    private Phone() {
    }

    /** Starts the MIDlet from the built JAD. */
    static void launch(String rms) {
        Headless.main(new String[] {"--rms", rms, System.getProperty("jad")});
    }

    /** Starts the MIDlet and waits for the main menu after the splash. */
    static void start(String rms) {
        launch(rms);
        waitFor(() -> "MenuScreen".equals(screenName()));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object model() {
        return field(midlet(), "counter");
    }

    static Displayable screen() {
        return display().getCurrent();
    }

    /** The class name of the current screen; null while no MIDlet shows one. */
    static String screenName() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess d = access == null ? null : access.getDisplayAccess();
        return d == null || d.getCurrent() == null ? null : d.getCurrent().getClass().getSimpleName();
    }

    /**
     * Waits until the event thread has run the events queued so far and those they queued in turn,
     * such as the switch to a new screen, or until the MIDlet has ended.
     */
    static void idle() {
        Object midlet = midlet();
        for (int round = 0; round < 3 && midlet() == midlet && screenName() != null; round++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            waitFor(() -> done.getCount() == 0 || midlet() != midlet);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out on screen " + screenName());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        idle();
    }

    static void keys(String chars) {
        for (char c : chars.toCharArray()) {
            key(c);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        idle();
    }

    /** The action codes the menus pass to CountMidlet.actionRequested. */
    static void action(int code) {
        call(midlet(), "actionRequested", code);
        idle();
    }

    static List<String> commands() {
        List<String> labels = new ArrayList<>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    static void command(String label) {
        Displayable d = screen();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                idle();
                return;
            }
        }
        fail("no command " + label + " on " + screenName() + ": " + commands());
    }

    /** Moves a MenuScreen's selection to the entry with the label by keys, then fires it. */
    static void menu(String label) {
        List<String> labels = Arrays.asList((String[]) field(screen(), "labels"));
        int target = labels.indexOf(label);
        assertTrue(label + " not in " + labels, target >= 0);
        for (int i = (Integer) field(screen(), "selectedItem"); i != target; i += i < target ? 1 : -1) {
            key(i < target ? DOWN : UP);
        }
        key(FIRE);
    }

    /** Paints the current canvas as the screen would and collects the strings it draws. */
    static BufferedImage paint(List<String> texts) {
        int w = screen().getWidth(), h = screen().getHeight();
        J2SEMutableImage image = new J2SEMutableImage(w, h);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, w, h);
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
            @Override
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
                super.drawString(s, x, y, anchor);
            }
        };
        display().paint(g);
        return (BufferedImage) image.getImage();
    }

    static List<String> drawn() {
        List<String> texts = new ArrayList<>();
        paint(texts);
        return texts;
    }

    static String alertText() {
        waitFor(() -> screen() instanceof Alert);
        return ((Alert) screen()).getString();
    }

    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
