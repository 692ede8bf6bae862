package unnamed;

import java.util.Vector;

// The level ModelLoader.step fills: a grid of tiles, the ground meshes (rows), the trigger volumes
// (actors), the grind rails (markers), the waypoint table (overlay) and the riders on it.
public final class MapLevel
{

    public short width;
    public short height;
    public Spawn spawn;
    public int focusX;
    public int focusY;
    public MeshFigure sky;
    public short rowCount;
    public ShadowMesh rows[];
    public short actorCount;
    public Actor actors[];
    public Tile tiles[];
    public int turn;
    public Marker markers[];
    public Vector revealed;
    public WeightedTable overlay;
    public Character skater;
    public Character skaters[];
    private long clock;

    public MapLevel()
    {
        revealed = new Vector();
        skaters = new Character[5];
        clock = 0L;
    }

    // The tile at grid position (x, z), or null outside the grid or where no tile was loaded.
    public final Tile tileAt(int x, int z)
    {
        if(x < 0 || z < 0 || x >= width || z >= height)
        {
            return null;
        }
        return tiles[x + z * width];
    }

    // Trigger type 1: records the trigger's parameter once.
    public final void markRevealed(int id)
    {
        Integer key = new Integer(id);
        if(!revealed.contains(key))
        {
            revealed.addElement(key);
        }
    }

    // Queues the sky, the tile entities within two tiles of the focus tile (moved from their
    // tile-local place into the focus tile's frame while they are queued) and the riders.
    public final void update()
    {
        Game.renderQueue.attach(sky);
        for(int z = focusY - 2; z <= focusY + 2; z++)
        {
            for(int x = focusX - 2; x <= focusX + 2; x++)
            {
                Tile tile = tileAt(x, z);
                if(tile == null)
                {
                    continue;
                }
                int dx = x - focusX << 12;
                int dz = z - focusY << 12;
                for(int i = 0; i < tile.entities.length; i++)
                {
                    SceneEntity entity = tile.entities[i];
                    entity.translate(dx, 0, dz);
                    Game.renderQueue.attach(entity);
                    entity.translate(-dx, 0, -dz);
                }
            }
        }

        for(int i = 0; i < skaters.length; i++)
        {
            if(skaters[i] != null)
            {
                skaters[i].drawShadow();
            }
        }
    }

    // One level step of dt milliseconds: the focus follows the observed rider and the tile
    // entities around it advance their animations.
    public final void syncFocus(long dt)
    {
        clock += dt;
        focusX = skater.body.actTileX;
        focusY = skater.body.actTileZ;
        for(int z = focusY - 2; z <= focusY + 2; z++)
        {
            for(int x = focusX - 2; x <= focusX + 2; x++)
            {
                Tile tile = tileAt(x, z);
                if(tile == null)
                {
                    continue;
                }
                for(int i = 0; i < tile.entities.length; i++)
                {
                    tile.entities[i].advance(clock);
                }
            }
        }
    }

    public final void reset()
    {
        revealed.removeAllElements();
        focusX = spawn.startX;
        focusY = spawn.startY;
        clock = 0L;
    }

    public final void dispose()
    {
        for(int i = 0; i < skaters.length; i++)
        {
            if(skaters[i] != null)
            {
                skaters[i].release();
            }
            skaters[i] = null;
        }
        skater = null;
        if(rows != null)
        {
            for(int i = 0; i < rows.length; i++)
            {
                if(rows[i] != null)
                {
                    rows[i].clear();
                }
            }
        }
        if(actors != null)
        {
            for(int i = 0; i < actors.length; i++)
            {
                if(actors[i] != null)
                {
                    actors[i].release();
                }
            }
        }
        if(overlay != null)
        {
            overlay.dispose();
        }
        rows = null;
        actors = null;
        tiles = null;
        markers = null;
        overlay = null;
        sky = null;
    }

    // Where the player starts: start tile (startX, startY), the position in it
    // (originX, originY, originZ) and the rotation (pitch, heading, roll).
    public static final class Spawn
    {

        public short startX;
        public short startY;
        public int originX;
        public int originY;
        public int originZ;
        public short pitch;
        public short heading;
        public short roll;
    }

    // One grid cell: its placed entities, the ground meshes placed in it (bones), the trigger
    // volumes placed in it (anchors) and the ids of the grind rails that cross it (sectorIds).
    public static final class Tile
    {

        public SceneEntity entities[];
        public byte flags[];
        public short boneCount;
        public Bone bones[];
        public short anchorCount;
        public Anchor anchors[];
        public int sectorCount;
        public short sectorIds[];
    }

    // A ground mesh placed in a tile: id indexes MapLevel.rows.
    public static final class Bone
    {

        public short id;
        public Matrix transform;
        public int weight;
    }

    // A trigger volume placed in a tile: id indexes MapLevel.actors, indexA is the trigger type,
    // indexB its parameter.
    public static final class Anchor
    {

        public short id;
        public int indexA;
        public int indexB;
        public Matrix transform;
    }

    // A grind rail: pointCount points as absolute x, y, z triples.
    public static final class Marker
    {

        public int pointCount;
        public int points[];
    }
}
