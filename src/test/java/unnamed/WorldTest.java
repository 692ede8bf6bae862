/*
 * Checks world rules on levels built in memory, without the loader. level makes a size-by-size
 * grid whose tile array holds one shared Tile. Ground comes from ShadowMesh rows, and triggers
 * come from Actor shapes placed by the tile's bones and anchors. The tests drive
 * MovingObject.move, Character.tick, WeightedTable.pick, the meshes, the camera and ModelLoader
 * directly, then check the fields each one leaves behind. Some tests set static Game fields
 * (difficulty, random, screen size, renderQueue) that the code under test reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

// The world's rules on levels built in memory. With no tiles, a trigger stays reported.
public class WorldTest {

    private static MapLevel level(int size) {
        MapLevel m = new MapLevel();
        m.spawn = new MapLevel.Spawn();
        m.width = m.height = (short) size;
        m.tiles = new MapLevel.Tile[] { new MapLevel.Tile() };
        return m;
    }

    private static Character rider(MapLevel m, int i) {
        ResourceCache.register(0, "/none");
        return m.skaters[i] = Character.create(i, 0, m, true);
    }

    private static Matrix place(int x, int y, int z) {
        Matrix p = new Matrix();
        p.translate(x, y, z);
        // 1024 about y turns a shape a quarter turn: the gate actor's x span -600..600 becomes z
        // -100..1100 around the anchor's z = 500.
        p.setRotation(0, 1024, 0);
        return p;
    }

    // a body moving -x at 100 a tick through x = 1000 at height y and depth z: the trigger it hit
    private static MovingObject cross(MapLevel m, int y, int z) {
        MovingObject b = new MovingObject(1200, y, z, (short) 0, (short) 0, 0);
        // Setting prevX gives the first move a previous position, so the crossing from 1300 to
        // 1200 is already a path.
        b.prevX = 1300;
        // The loop stops at the first tick that reports a trigger, or after 9 ticks.
        for (int i = 0; i < 9 && b.hitPartA == 0; i++) b.move(m);
        return b;
    }

    @Test
    public void groundAndTriggerActWhereTheirTurnedPlacementPutsThem() {
        MapLevel m = level(1);
        MapLevel.Tile t = m.tiles[0];
        short[] quad = { 0, 1, 2, 0, 2, 3 };
        // One square at y 0 spanning -2048..2048 in x and z, split into triangles 0-1-2 and 0-2-3.
        m.rows = new ShadowMesh[] { new ShadowMesh(new short[] { -2048, 0, -2048, -2048, 0, 2048, 2048, 0, 2048, 2048, 0, -2048 }, quad, false) };
        m.actors = new Actor[] { new Actor(new short[] { -600, 0, 0, 600, 0, 0, 600, 1200, 0, -600, 1200, 0 }, quad) };
        t.bones = new MapLevel.Bone[] { new MapLevel.Bone() };
        // The ground bone raises the square to y = -500 and shifts it by (300, 200), which still
        // covers the body's start at (700, 400).
        t.bones[0].transform = place(300, -500, 200);
        t.anchors = new MapLevel.Anchor[] { new MapLevel.Anchor() };
        t.anchors[0].transform = place(1000, 0, 500); // a gate across x = 1000, z -100..1100, y 0..1200
        t.anchors[0].indexA = 11;
        t.anchors[0].indexB = 77;
        t.boneCount = t.anchorCount = 1;
        MovingObject b = new MovingObject(700, -300, 400, (short) 0, (short) 0, 0);
        for (int i = 0; i < 12; i++) b.move(m);
        // After falling from y -300, the body rests collided at y ≈ -500 with x and z unchanged.
        assertTrue(b.collided && Math.abs(b.cy + 500) < 3 && Math.abs(b.cx - 700) < 3 && Math.abs(b.cz - 400) < 3);
        b = cross(m, 600, 500);
        // A hit reports the anchor's two indices and its placed x and z.
        assertTrue(b.hitPartA == 11 && b.hitPartB == 77 && b.hitTileX == 1000 && b.hitTileZ == 500);
        // z 1500 is past the gate's far edge of 1100, and y 1600 is above its top of 1200; neither
        // crossing may hit.
        assertEquals(0, cross(m, 600, 1500).hitPartA);
        assertEquals(0, cross(m, 1600, 500).hitPartA);
    }

    @Test
    public void punchHitsOnlyARiderOnTheSideItsKeySteersTo() {
        MapLevel m = level(0);
        Game.difficulty = 9; // AI riders punch above difficulty 3
        Character a = rider(m, 0), b = rider(m, 1);
        a.body.angle = 0;
        a.tick(2); // nobody near: the right key steers
        int right = a.body.angle;
        // b goes 80 to the side the right key turned toward and 120 ahead, so key 2 now has a
        // rider beside it.
        b.body.cx = a.body.cx + (right < 0 ? -80 : 80); // ahead, on the right
        b.body.cz = a.body.cz + 120;
        a.tick(1);
        assertEquals(0, b.animId);
        // Key 1 still turns freely and does not touch b.
        assertTrue(a.body.angle > right);
        right = a.body.angle;
        a.tick(2);
        assertEquals(right, a.body.angle);
        // With b on that side, key 2 leaves the heading as it was and sets b's animId to 781.
        assertEquals(781, b.animId);
    }

    @Test
    public void grindScoresOnlyItsOwnTrick() {
        for (int k = 0; k < 2; k++) {
            MapLevel m = level(1);
            // The tile lists sector 0, so marker 0's rail can be found from it.
            m.tiles[0].sectorCount = 1;
            m.tiles[0].sectorIds = new short[1];
            m.markers = new MapLevel.Marker[] { new MapLevel.Marker() };
            m.markers[0].pointCount = 2;
            // Two rail points as x, y, z triples, (2048, 0, 1048) and (2048, 0, 3048).
            m.markers[0].points = new int[] { 2048, 0, 1048, 2048, 0, 3048 };
            Character c = rider(m, 0);
            c.phase = 1;
            c.animId = 621 + 50 * k; // grind 4-4, then 4-5
            c.tick(0);
            assertEquals(2, c.phase);
            // For animId 621, damage is 3 and only repeatsFourFour counts; for 671, damage is 4
            // and only repeatsFourFive counts.
            assertEquals(3 + k, c.damage);
            assertEquals(1 - k, c.repeatsFourFour);
            assertEquals(k, c.repeatsFourFive);
        }
    }

    @Test
    public void threeThenFiveTrickPlaysOnlyItsOwnFrames() throws Exception {
        Character c = rider(level(0), 0);
        c.phase = 1;
        c.animId = 166;
        c.body.stepLimit = 1000; // in the air
        c.tick(3);
        c.tick(5);
        // From animId 166 in the air, key 3 and then key 5 leave animId 271 with the model's
        // endFrame at 330.
        assertEquals(271, c.animId);
        assertEquals(330, Phone.field(c.model, "endFrame"));
    }

    @Test
    public void triggerStillReportedIsIgnoredUnlessItsParameterChanges() {
        Character c = rider(level(0), 0);
        c.body.hitPartA = 54; // AI heading
        c.body.hitPartB = 500;
        c.tick(0);
        // The first report of trigger 54 sets the heading to its parameter, 500.
        assertEquals(500, c.body.angle);
        c.body.angle = 900;
        c.tick(0);
        // The same report still standing does not undo the heading change to 900.
        assertEquals(900, c.body.angle);
        c.body.hitPartB = 700;
        c.tick(0);
        // A changed parameter on the same trigger applies again.
        assertEquals(700, c.body.angle);
    }

    @Test
    public void aiWaypointForkPicksEveryBranch() {
        ModelLoader.Item[] items = new ModelLoader.Item[3];
        for (int i = 0; i < 3; i++) {
            items[i] = new ModelLoader.Item();
            // Each item has weight sizeY 1; item 2 lists items 0 and 1 as its branches.
            items[i].sizeY = 1;
        }
        items[2].indexCount = 2;
        items[2].indices = new int[] { 0, 1 };
        WeightedTable table = new WeightedTable((short) 3, items);
        // A fixed seed makes the 200 picks repeat the same way on every run.
        Game.random = new Random(7);
        int[] picked = new int[2];
        for (int i = 0; i < 200; i++) {
            picked[table.pick(items[2]) == items[0] ? 0 : 1]++;
        }
        // Each branch must take more than 60 of the 200 picks, that is over 30 percent.
        assertTrue(picked[0] > 60 && picked[1] > 60);
    }

    @Test
    public void degenerateAndLargeMeshesBuild() {
        short[] verts = { 0, 50, 0, 100, 50, 0, 100, 50, 0 }; // the last two vertices coincide
        TriangleRecord t = new ShadowMesh(verts, new short[] { 0, 1, 2 }, false).triangles[0];
        // With two coincident vertices the normal falls back to 65536 (1 << 16) in y, and the
        // plane offset equals the shared y of 50.
        assertEquals(65536, t.normalY);
        assertEquals(50, t.planeOffset);
        assertEquals(65536, t.edgeUZ);
        MeshFace f = new Actor(verts, new short[] { 0, 1, 2 }).faces[0];
        assertEquals(65536, f.normalY);
        assertEquals(50, f.planeOffset);
        assertEquals(65536, f.edgeUY);
        // 33000 shorts are 11000 vertices, more than a short index can reach. Only index 32997,
        // the last vertex's x, is nonzero.
        short[] big = new short[33000];
        big[32997] = 900;
        // Both mesh kinds report maxX 964 for that vertex at x 900, so 64 above it.
        assertEquals(964, new ShadowMesh(big, new short[] { 0, 1, 2 }, false).maxX);
        assertEquals(964, new Actor(big, new short[] { 0, 1, 2 }).maxX);
    }

    @Test
    public void copiedCameraKeepsItsOwnView() {
        CullableNode a = CullableNode.create(240, 320, 756, 10, 8000);
        CullableNode b = (CullableNode) a.copy();
        int x = a.localVerts[2].x;
        b.setSize(1500);
        // Resizing the copy must not change the original's view vertices, so the two cannot share
        // that array.
        assertEquals(x, a.localVerts[2].x);
        assertTrue(b.localVerts[2].x != x);
    }

    @Test
    public void cameraBehindTheRiderQueuesOnlyWhatIsInView() throws Exception {
        Game.screenWidth = 240;
        Game.screenHeight = 320;
        Character a = rider(level(0), 0);
        a.model.rotate(0, 1024, 0); // facing +x
        // update(0) places the camera from the rider's pose before the queue takes it as its
        // context.
        CameraRig rig = new CameraRig(10, 8000, 756, a); // as the race builds it: near 10, far 8000
        rig.update(0);
        Game.renderQueue = new SceneManager2(null);
        Game.renderQueue.setContext(rig.camera);
        NodeList queued = ((NodeList[]) Phone.field(Game.renderQueue, "lists"))[0];
        int[] x = { -3000, 12000, 3000 }; // behind, past far, ahead
        for (int i = 0; i < 3; i++) {
            a.model.skew(x[i], 0, 0);
            a.drawShadow();
            // i / 2 gives 0, 0, 1: only the position ahead gets queued.
            assertEquals(i / 2, queued.count);
        }
        Matrix view = a.model.transform2;
        // In view space the rider lies near the centre in x and more than 2000 in front, at
        // negative z.
        assertTrue(Math.abs(view.translateX) < 50 && view.translateZ < -2000);
    }

    private static int load(ModelLoader l, String path) {
        // Steps until step returns 0 or 99 steps have run, then returns the loader's state: 0
        // after success, 100 after failure.
        for (int i = 0; i < 99 && ModelLoader.step(path, l) != 0; i++);
        return l.state;
    }

    @Test
    public void noTrackFailsAndTheLoaderStartsOver() throws Exception {
        ModelLoader l = new ModelLoader();
        assertEquals(100, load(l, "/data/3d/none.track"));
        assertEquals(100, load(l, "/data/gb.lang")); // fails past the header
        // A failed load leaves the model without a spawn.
        assertNull(l.model.spawn);
        // The same loader, after two failures, starts over and loads the tutorial track, which is
        // 16 rows deep.
        assertEquals(0, load(l, "/data/3d/tut.track"));
        assertEquals(16, l.model.height);
        // a level cut off inside the first of its two waypoints (the last 36 bytes)
        byte[] data = Files.readAllBytes(new File(WorldTest.class.getResource("/data/3d/tut.track").toURI()).toPath());
        File cut = new File(new File(WorldTest.class.getResource("/").toURI()), "data/3d/cut.track");
        cut.getParentFile().mkdirs();
        // Cutting 30 bytes ends the file inside the 36 bytes of the first waypoint.
        Files.write(cut.toPath(), Arrays.copyOf(data, data.length - 30));
        l = new ModelLoader();
        assertEquals(100, load(l, "/data/3d/cut.track"));
        // After failing, the loader no longer holds the stream it read from.
        assertNull(l.stream);
    }
}
