/*
 * Checks game rules mostly without driving the UI. It covers unlock bits kept per rider in
 * Game.flags, options that round-trip through OptionsStore, ItemSource word wrap with a
 * fixed-width test font, and the mapping of key codes to single key-flag bits in TimedState. Only
 * optionsSurviveARestart starts the emulator, for its record store.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

    @Test
    public void unlocksBelongToOneRider() {
        Game.clearFlags();
        Game.slot = 3;
        Game.setUnlock((byte) 2);
        Game.setHudFlag(true);
        Game.setHudFlag(false);
        // For rider 3 only track 2 is unlocked after setUnlock(2), and availability must be true
        // just for tracks 1 to 3 and 5.
        for (int t = 1; t <= 9; t++) {
            assertEquals(t == 2, Game.isUnlocked(t));
            assertEquals(t <= 3 || t == 5, Game.isAvailable(t));
        }
        Game.slot = 1;
        for (byte t = 1; t <= 9; t++) {
            assertFalse(Game.isUnlocked(t));
            Game.setUnlock(t);
            assertTrue(Game.isUnlocked(t));
        }
        // Nine setUnlock calls for rider 1 fill exactly bits 0 to 8 of flags[0], so track t is bit
        // t - 1. Rider 3's earlier unlock and the HUD toggles therefore left no bits in flags[0].
        assertEquals(0x1FF, Game.flags[0]);
        assertFalse(Game.isHudFlag(true) || Game.isHudFlag(false));
    }

    @Test
    public void optionsSurviveARestart() throws Exception {
        Phone.start();
        Game.musicOn = true;
        OptionsStore.loadOptions(); // first start, no store yet: the defaults stay
        assertTrue(Game.musicOn);
        short[] flags = { 1, 0x1FF, 0x600, 0, 0x7FFF };
        System.arraycopy(flags, 0, Game.flags, 0, 5);
        Game.musicOn = false;
        Game.startLevel = 4;
        Game.startDifficulty = 7;
        // Saving twice checks that a repeat save still loads back the same values.
        OptionsStore.saveOptions();
        OptionsStore.saveOptions();
        // resetGame, then musicOn set to true, makes every asserted value depend on the stored
        // record.
        Game.resetGame();
        Game.musicOn = true;
        OptionsStore.loadOptions();
        assertFalse(Game.musicOn);
        assertEquals(4, Game.startLevel);
        assertEquals(7, Game.startDifficulty);
        assertArrayEquals(flags, Game.flags);
    }

    static String wrap(String text) {
        // 72 pixels is ten 6-pixel glyphs plus 12 of padding; each lineWidths entry is the text
        // width plus that 12, as asserted below.
        ItemSource s = new ItemSource(null, 10 * 6 + 2 * 6, 6, 0) { // ten 6-pixel glyphs a line
            public int measureText(String t) {
                return 6 * t.length();
            }
            public int getLineHeight() {
                return 10;
            }
            public void drawLine(String l, int x, int y, int w) {
            }
            public void update() {
            }
        };
        s.wrap(text);
        String out = "";
        for (int i = 0; i < s.lineCount; i++) {
            out += "[" + s.lines[i] + "]";
            assertEquals(6 * s.lines[i].length() + 12, s.lineWidths[i]);
        }
        return out + s.x + "x" + s.width;
    }

    @Test
    public void menuTextBreaksAtWordsAndNewlines() {
        // With 6 pixels per glyph plus 12: "PLAY THE GAME" needs 90 > 72, so it breaks after THE,
        // giving two lines of 60. "ABCDEFGHIJ" fills exactly 72. Each newline starts a line, so
        // "AB\n\nCD EF" gives three lines, 30 high.
        assertEquals("[PLAY THE][GAME NOW]60x20", wrap("PLAY THE GAME NOW"));
        assertEquals("[ABCDE][FGHIJ]42x20", wrap("ABCDE FGHIJ"));
        assertEquals("[ABCDEFGHIJ][KL]72x20", wrap("ABCDEFGHIJ KL"));
        assertEquals("[AB][][CD EF]42x30", wrap("AB\n\nCD EF"));
    }

    @Test
    public void everyKeyReachesOnlyItsScreenMask() {
        final int[] got = new int[1];
        // A bare TimedState that records the key reported to onKeyFlagSet.
        TimedState s = new TimedState() {
            public int loadStep() { return 0; }
            public void onPause() {}
            public void onKeyFlagSet(int key) { got[0] = key; }
            public void onStateChanged(long a, long r) {}
            public void onFrame() {}
            public void drawBackground() {}
            public void drawOverlay() {}
            public void onUnload() {}
        };
        // left, right, up, down, fire, left soft, right soft, as the screens test them
        int[] masks = { 0x2010, 0x4040, 0x8004, 0x10100, 0x1000, 0x20000, 0x40000 };
        // Codes are wrapped in commas so that ",5," cannot match inside ",52,".
        String[] keys = { ",52,-3,", ",54,-4,", ",50,-1,", ",56,-2,", ",53,-5,", ",-6,", ",-7," };
        int seen = 0;
        // The range covers the keypad digit codes 48 to 57 and the negative game-key codes down to
        // -12.
        for (int code = -12; code <= 57; code++) {
            got[0] = 0;
            s.clearKeyFlags();
            s.setKeyFlag(code);
            // setKeyFlag must report the same bit it stores in keyFlags, and clearKeyFlag must
            // clear it again.
            assertEquals(got[0], s.keyFlags);
            assertTrue(Integer.bitCount(got[0]) <= 1); // TutorialScreen tests single bits with ==
            seen |= got[0];
            for (int m = 0; m < masks.length; m++) {
                assertEquals(code + " & " + masks[m], keys[m].contains("," + code + ","), (got[0] & masks[m]) != 0);
            }
            s.clearKeyFlag(code);
            assertEquals(0, s.keyFlags);
        }
        assertEquals(17, Integer.bitCount(seen)); // 0-9, *, #, both soft keys, -8, -10, -11
    }
}
