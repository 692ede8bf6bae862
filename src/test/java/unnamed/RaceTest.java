/*
 * Plays a real race on track 1 as rider 1 through the game loop. It checks the level built for it,
 * that the four AI riders move down the track along the overlay's waypoints, and that winning
 * unlocks the next track and saves it. race() reuses a race already running, so the tests share
 * one race in whatever order they run. The finishing test waits for the end and leaves for
 * screens[3].
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

    // The race as the track select starts it: rider 1 on track 1, reached from the main menu's Play.
    private static MapLevel race() throws Exception {
        Phone.start();
        HelpScreen race = (HelpScreen) Game.screens[2];
        // The race is reused when screen 2 is current with bit 4 of stateBits set; otherwise
        // rider, track and difficulty are set and the screen is shown afresh.
        if (Phone.screen() != race || (race.stateBits & 4) == 0) {
            Game.stageLevel = 1;
            Game.slot = 1;
            Game.difficulty = 1;
            assertTrue(Phone.show(2));
        }
        return ((ModelLoader) Phone.field(race, "game")).model;
    }

    @Test
    public void raceLoadsTheTrackWithThePlayerAndFourAiRiders() throws Exception {
        MapLevel level = race();
        assertEquals(4, Game.screens[2].stateBits);
        assertSame(level.skaters[0], level.skater);
        assertFalse(level.skater.remote);
        for (int k = 1; k < 5; k++) {
            assertTrue(level.skaters[k].remote);
            assertSame(level.overlay, level.skaters[k].sequence.track);
        }
    }

    @Test
    public void aiRidersFollowTheWaypointsDownhill() throws Exception {
        MapLevel level = race();
        // The overlay's last item serves as the start. After about 80 game ticks (at most 10 s of
        // polling), each AI must be on a later segment with a greater posZ, past spawn.startY, and
        // more than 1000 below originY.
        ModelLoader.Item start = level.overlay.getItem((short) (level.overlay.count - 1));
        long ticks = Game.tickCount;
        for (int i = 0; i < 200 && Game.tickCount < ticks + 80; i++) {
            Thread.sleep(50);
        }
        for (int k = 1; k < 5; k++) {
            Character ai = level.skaters[k];
            assertNotSame(start, ai.sequence.segment);
            assertTrue(ai.sequence.segment.posZ > start.posZ);
            assertTrue(ai.body.actTileZ > level.spawn.startY);
            assertTrue(ai.body.cy < level.spawn.originY - 1000);
        }
    }

    @Test
    public void finishingFirstUnlocksTheNextTrackAndSavesIt() throws Exception {
        MapLevel level = race();
        HelpScreen screen = (HelpScreen) Game.screens[2];
        for (int i = 0; i < 600 && (screen.stateBits & 0x10) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0x10, screen.stateBits);
        assertTrue(level.skater.isFinished());
        // The max being 1 means rank() and the screen's private place are both at most 1, and at
        // least one of them is exactly 1.
        assertEquals(1, Math.max(level.skater.rank(), ((Short) Phone.field(screen, "place")).intValue()));
        assertTrue(Game.isUnlocked(1));
        assertTrue(Game.isAvailable(4));
        // Clearing flags[0] before loading proves that track 1's bit came back from the store.
        Game.flags[0] = 0;
        OptionsStore.loadOptions();
        assertEquals(1, Game.flags[0] & 0x1FF);
        // Waits for the continue item, then presses 53, the keypad fire in RulesTest's table, to
        // move on to screens[3].
        while (Phone.field(screen, "continueItem") == null) {
            Thread.sleep(50);
        }
        Phone.press(53);
        assertTrue(Phone.waitLoaded(Game.screens[3]));
    }
}
