/*
 * Boots the real game once and gives the tests the current screen, key presses on the canvas and
 * reflective reads of private fields. start returns at once when Game.screenManager exists, so
 * every test class can call it first. All waiting is sleep-and-poll with fixed limits, and
 * waitLoaded and show report a timeout by returning false.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

// Test helper: starts the real MIDlet in MicroEmulator's headless mode (one per test JVM) and
// drives it through the canvas, as a user's keys do.
final class Phone {
    static volatile boolean sawSplash;

    /**
     * synchronized so that two callers cannot start two emulators; the second caller waits, then
     * finds screenManager set.
     */
    static synchronized void start() throws Exception {
        if (Game.screenManager != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        // The emulator runs on its own thread so start can go on polling. The options give an
        // in-memory record store, a 240 by 320 device and the system class loader, so the Game
        // statics read here are the MIDlet's own.
        new Thread() {
            public void run() {
                Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "Main.MainMIDlet" });
            }
        }.start();
        // Waits up to 10 s for the splash screen, records in sawSplash whether it appeared, then
        // waits for screens[1] to load.
        for (int i = 0; i < 200 && !(screen() instanceof SplashScreen); i++) {
            Thread.sleep(50);
        }
        sawSplash = screen() instanceof SplashScreen;
        waitLoaded(Game.screens[1]);
    }

    static GameCanvas2 canvas() {
        return (GameCanvas2) Display.getDisplay(Game.midlet).getCurrent();
    }

    static TimedState screen() {
        return Game.screenManager == null ? null : Game.screenManager.currentScreen;
    }

    static void press(int key) throws Exception {
        canvas().keyPressed(key);
        Thread.sleep(120);
        canvas().keyReleased(key);
        Thread.sleep(250);
    }

    static void hold(int key, long ms) throws Exception {
        canvas().keyPressed(key);
        Thread.sleep(ms);
        canvas().keyReleased(key);
        Thread.sleep(120);
    }

    // the screen the game itself switches to, once it has loaded
    static boolean waitLoaded(TimedState target) throws Exception {
        Field state = SceneManager.class.getDeclaredField("state");
        state.setAccessible(true);
        // 600 polls of 50 ms give about 30 s; a SceneManager state of 0 counts as loaded, and a
        // 200 ms pause follows before returning.
        for (int i = 0; i < 600; i++) {
            if (screen() == target && ((Short) state.get(Game.screenManager)).shortValue() == 0) {
                Thread.sleep(200);
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static boolean show(int index) throws Exception {
        start();
        Game.screenManager.setNextScreen(Game.screens[index]);
        return waitLoaded(Game.screens[index]);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found and throws.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
