/*
 * Checks start-up and suspend: the MIDlet reaches the splash screen with its strings loaded, and
 * hideNotify sets the suspended flag on both the canvas and the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void midletStartsAndShowsTheSplashScreen() throws Exception {
        Phone.start();
        assertTrue(Phone.sawSplash);
        assertTrue(Phone.screen() instanceof SplashScreen);
        assertEquals("Loading...", Strings.getString(57));
    }

    @Test
    public void suspendShowsThePromptAndFiveResumes() throws Exception {
        Phone.start();
        GameCanvas2 canvas = Phone.canvas();
        canvas.hideNotify();
        assertTrue(canvas.suspended);
        assertTrue(Game.suspended);
        // Key 50 ('2') leaves the prompt up; key 53 ('5') clears both flags, and the splash screen
        // is shown again.
        Phone.press(50);
        assertTrue(canvas.suspended);
        Phone.press(53);
        Thread.sleep(200);
        assertFalse(canvas.suspended);
        assertFalse(Game.suspended);
        assertTrue(Phone.screen() instanceof SplashScreen);
    }
}
