/*
 * Drives the tutorial screen (Game.screens[5]) through Phone and reads its private fields by
 * reflection: the loaded level and the lesson step. The first test checks the tutorial track's
 * layout. The second rides lesson 1 to its gate and lesson 2 without keys, polling the rider's
 * body every few milliseconds while the play bit is set. Key 53 advances the step and starts each
 * lesson.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {

    private static TutorialScreen load() throws Exception {
        assertTrue(Phone.show(5));
        return (TutorialScreen) Game.screens[5];
    }

    private static MapLevel level(TutorialScreen t) throws Exception {
        return ((ModelLoader) Phone.field(t, "game")).model;
    }

    private static int step(TutorialScreen t) throws Exception {
        return ((Integer) Phone.field(t, "step")).intValue();
    }

    // waits until the screen shows one of the state bits in mask (play 4, panel 0x10)
    private static void waitBits(TutorialScreen t, long mask, int seconds) throws Exception {
        // seconds * 100 polls of 10 ms each: for 2 seconds that is 200 polls, about 2 s in all.
        for (int i = 0; i < seconds * 100 && (t.stateBits & mask) == 0; i++) {
            Thread.sleep(10);
        }
        // A wait that times out fails here rather than letting the test go on in the wrong state.
        assertTrue((t.stateBits & mask) != 0);
    }

    @Test
    public void tutorialLoadsItsGroundTriggersAndRail() throws Exception {
        TutorialScreen t = load();
        assertEquals(0x30, t.stateBits);
        assertEquals(0, step(t));
        MapLevel m = level(t);
        assertEquals(m.width * m.height, m.tiles.length);
        String ends = "";
        int kickers = 0;
        // Column 0 of each row holds exactly one bone, id 0. Gates (indexA 70) are read in row
        // order, so "01234" means gate numbers 0 to 4 appear in order down the rows.
        for (int z = 0; z < m.height; z++) {
            MapLevel.Tile tile = m.tileAt(0, z);
            assertEquals(1, tile.boneCount);
            assertEquals(0, tile.bones[0].id);
            for (int i = 0; i < tile.anchorCount; i++) {
                if (tile.anchors[i].indexA == 70) ends += tile.anchors[i].indexB;
                if (tile.anchors[i].indexA == 10) kickers++;
            }
        }
        assertEquals("01234", ends);
        assertEquals(3, kickers);
        assertEquals(1, m.rowCount);
        assertEquals(4, m.actorCount);
        // the rail: every tile holding one of its points lists it
        MapLevel.Marker rail = m.markers[0];
        assertEquals(1, m.turn);
        assertTrue(rail.pointCount >= 2);
        for (int p = 0; p < rail.pointCount; p++) {
            // Points are x, y, z triples, and >> 12 turns a coordinate into a tile index, since a
            // tile is 4096 units long.
            MapLevel.Tile tile = m.tileAt(rail.points[p * 3] >> 12, rail.points[p * 3 + 2] >> 12);
            assertEquals(1, tile.sectorCount);
            assertEquals(0, tile.sectorIds[0]);
        }
        assertTrue(m.overlay.items[0].posY < m.overlay.items[m.overlay.count - 1].posY);
        // The controlled rider is skaters[1], and it starts in tile row 0.
        assertEquals(m.skaters[1], m.skater);
        assertEquals(0, m.skater.body.actTileZ);
    }

    @Test
    public void lessonOneEndsAtItsGateAndLessonTwoKickerLaunchesThenRetries() throws Exception {
        TutorialScreen t = load();
        Character rider = level(t).skater;
        MovingObject b = rider.body;
        Phone.press(53);
        assertEquals(1, step(t));
        Phone.press(53);
        waitBits(t, 4, 2);
        // riding lesson 1: the rider lands on the ground mesh (y = -z/4 down the slope) and goes downhill
        int landed = 0, lastZ = -9999;
        boolean downhill = true;
        for (int i = 0; i < 1500 && (t.stateBits & 4) != 0; i++) {
            // Absolute depth is the tile row times 4096 plus the offset inside the row.
            int z = b.actTileZ * 4096 + b.cz;
            // The ground lies at y = -z/4. For example, at z = 4096 the ground is at y = -1024, so
            // a collided body counts as landed when |cy + z/4| < 40.
            if (b.collided && Math.abs(b.cy + z / 4) < 40) landed++;
            // downhill stays true only if z never decreases between polls.
            downhill &= z >= lastZ;
            lastZ = z;
            Thread.sleep(20);
        }
        assertTrue(landed > 20);
        assertTrue(downhill);
        // the lesson-end gate (70, 0) opened the result panel: lesson 1 is passed
        assertEquals(0x50, t.stateBits);
        assertTrue(((Boolean) Phone.field(t, "goalReached")).booleanValue());
        assertEquals(1, b.actTileZ);
        Phone.press(53);
        assertEquals(2, step(t));
        Phone.press(53);
        waitBits(t, 4, 2);
        // lesson 2 without a key: the kicker launches the rider, who then reaches the lesson-end
        // gate (70, 1) without the trick and is put back at the lesson's checkpoint (11)
        boolean flew = false;
        for (int i = 0; i < 3000 && (t.stateBits & 4) != 0; i++) {
            // Row 2 starts at z = 8192, so the ground there is at y = -2048 - cz/4. Being 300
            // above it while phase is 1 counts as flight.
            flew |= rider.phase == 1 && b.actTileZ == 2 && b.cy > -2048 - b.cz / 4 + 300;
            Thread.sleep(10);
        }
        assertTrue(flew);
        assertEquals(0x50, t.stateBits & 0x50);
        assertFalse(((Boolean) Phone.field(t, "goalReached")).booleanValue());
        assertEquals(2, step(t));
        assertEquals(2, b.actTileZ);
        // The checkpoint puts the body near cz = -1500 and cx = 0 in row 2.
        assertTrue(Math.abs(b.cz + 1500) < 50 && Math.abs(b.cx) < 50);
        Phone.press(53);
        // The next key brings back the 0x30 bits the screen had right after loading.
        assertEquals(0x30, t.stateBits & 0x30);
    }
}
