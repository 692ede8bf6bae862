package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SelectTest {

    @Test
    public void riderAndTrackChoiceReachTheRace() throws Exception {
        Phone.start();
        Game.difficulty = 2;
        Game.slot = 1; // the rider chosen last is shown first
        Game.flags[1] = 2; // rider 2 has won track 2: track 5 below it is open, track 8 stays locked
        assertTrue(Phone.show(3));
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.waitLoaded(Game.screens[4]));
        assertEquals(2, Game.slot);
        TimedState tracks = Phone.screen();
        Phone.press(-5); // ends the slide-in: the track list of the location
        Phone.press(-2);
        assertEquals(1, Phone.field(tracks, "selRow"));
        Phone.press(-2); // locked: refused
        assertEquals(1, Phone.field(tracks, "selRow"));
        Phone.press(-5);
        Thread.sleep(800);
        Phone.press(-5);
        for (int i = 0; i < 40 && Phone.screen() != Game.screens[2]; i++) {
            Thread.sleep(50);
        }
        assertSame(Game.screens[2], Phone.screen());
        assertEquals(5, Game.difficulty);
    }
}
