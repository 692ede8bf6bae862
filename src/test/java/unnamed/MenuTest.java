/*
 * Runs the main menu end to end on the shared emulator. It checks that Play leads to character
 * select, that turning sound off and erasing progress are both written by OptionsStore and read
 * back, that a page with no task ignores the back key, and that exit stops the MIDlet. The
 * screen-driven tests start at screens[0] through Phone.show, and go checks the menu's page index
 * after each run of keys, so a wrong turn fails at the step where it happens.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The main menu's jobs through its own pages, driven by keys; exit runs last as it ends the MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Canvas key codes for down, right and fire, the same codes RulesTest maps to those masks.
     */
    static final int DOWN = -2, RIGHT = -4, FIRE = -5;

    /**
     * The current screen's private menu field, read by reflection, gives the index of the page on
     * show.
     */
    static int page() throws Exception {
        return ((StateList) Phone.field(Phone.screen(), "menu")).getIndex();
    }

    // presses the keys, then waits for the menu to show page p
    static void go(int p, int... keys) throws Exception {
        for (int k : keys) {
            Phone.press(k);
        }
        // Polls up to 60 times at 50 ms, about 3 s; the extra 200 ms afterwards lets the page
        // settle before the next keys.
        for (int i = 0; i < 60 && page() != p; i++) {
            Thread.sleep(50);
        }
        assertEquals(p, page());
        Thread.sleep(200);
    }

    @Test
    public void a_playReachesCharacterSelect() throws Exception {
        assertTrue(Phone.show(0));
        Phone.press(FIRE);
        assertTrue(Phone.waitLoaded(Game.screens[3]));
        assertTrue(Phone.screen() instanceof CharacterSelectScreen);
        assertEquals(1, Game.stageLevel);
    }

    @Test
    public void b_soundOffIsSavedAndReadBack() throws Exception {
        Game.musicOn = true;
        assertTrue(Phone.show(0));
        assertTrue(Game.sound.isPlaying());
        go(1, DOWN, DOWN, FIRE);
        go(2, FIRE);
        go(1, RIGHT, FIRE);
        assertFalse(Game.musicOn);
        assertFalse(Game.sound.isPlaying());
        // musicOn is set back to true before loading, so a false read afterwards can only come
        // from the store.
        Game.musicOn = true;
        OptionsStore.loadOptions();
        assertFalse(Game.musicOn);
    }

    @Test
    public void c_eraseClearsTheFlags() throws Exception {
        Game.flags[0] = 7;
        Game.flags[4] = 0x300;
        assertTrue(Phone.show(0));
        go(1, DOWN, DOWN, FIRE);
        go(3, DOWN, FIRE);
        go(9, RIGHT, FIRE);
        assertArrayEquals(new short[5], Game.flags);
        // Setting flags[0] again before loading shows that the zeros were saved, not just held in
        // memory.
        Game.flags[0] = 7;
        OptionsStore.loadOptions();
        assertEquals(0, Game.flags[0]);
    }

    @Test
    public void d_backKeyWithoutATaskIsIgnored() throws Exception {
        Phone.start();
        Sequencer2 page = new Sequencer2();
        page.tertiary = new TextLabel(null, 25, 1);
        page.update(0);
        page.startSecondary();
        assertEquals(Byte.valueOf((byte) 3), Phone.field(page, "state"));
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        assertTrue(Phone.show(0));
        go(8, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertNotNull(MIDletBridge.getMIDletContext(Game.midlet));
        Phone.press(RIGHT);
        Phone.press(FIRE);
        Thread.sleep(300);
        assertEquals(Boolean.FALSE, Phone.field(Game.midlet, "running"));
        assertNull(MIDletBridge.getMIDletContext(Game.midlet));
    }
}
