/*
 * Builds a MapLevel from a little-endian binary resource in a series of stages, so a caller can
 * spread the load over many frames. Each call to step does one stage, or one record of a repeated
 * stage, and returns a progress value that counts down from 100 to 0. Resource names and surface
 * ids are read first, then sky, rows, actors, tiles, markers and item groups. Temporary arrays on
 * the loader carry data from earlier stages to later ones and are dropped once they are used. Any
 * read failure calls reset, which sets the state back to 100 so the next call starts over.
 */
package unnamed;

import java.io.DataInputStream;

public final class ModelLoader
{

    /**
     * Code of the current stage; also the value step returns after a stage ends: 100, 90, 80, 75,
     * 40, 25, 20, 10, 5, 1, then 0 when done.
     */
    public int state = 100;
    /**
     * Cursor into the repeated stage now running; it is set back to 0 before each such stage
     * begins.
     */
    public int index;
    /**
     * Number of records in the current repeated stage; it bounds index and is the divisor in the
     * progress formulas.
     */
    public int count;
    /**
     * Open input, created in stage 100 and read by every later stage; only stage 1, reset or
     * dispose close it.
     */
    public DataInputStream stream = null;
    /**
     * Per-marker count of tile coordinate pairs, kept from stage 10 until the tile sector lists
     * are built.
     */
    public long entryCounts[] = null;
    /**
     * Per-marker first tile coordinates, passed as the x argument of tileAt; freed at the end of
     * stage 10.
     */
    public int vertexIndices[][] = null;
    /**
     * Per-marker second tile coordinates, passed as the y argument of tileAt, parallel to
     * vertexIndices.
     */
    public int secondIndices[][] = null;
    /**
     * Items read in stage 5 and then handed to the WeightedTable built for model.overlay.
     */
    public Item groups[];
    public int groupCount = 0;
    /**
     * Cache ids of the surfaces registered in stage 75; tile entities in stage 20 pick one by its
     * byte index.
     */
    public int surfaceIds[];
    /**
     * Cache ids from stage 90; stages 80 and 75 refer to them by a byte index read from the
     * stream.
     */
    public int resourceIds[];
    public MapLevel model;
    /**
     * Lazily cached Class whose getResourceAsStream opens the level path.
     */
    public static Class classRef;

    // Loads the level in stages, one step per call; returns a progress value, 0 when finished or failed.
    public static int step(String path, ModelLoader loader)
    {
        if(loader.state == 100)
        {
            loader.model = new MapLevel();
            try
            {
                // If the resource is missing, getResourceAsStream returns null. The first read
                // below then throws, which is caught, so the loader is reset.
                loader.stream = new DataInputStream((classRef == null ? (classRef = loadClass("unnamed.ModelLoader")) : classRef).getResourceAsStream(path));
            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
            try
            {
                DataInputStream in = loader.stream;
                // Each multi-byte value is byte-swapped after reading because DataInputStream
                // reads big-endian. The header gives the size, the spawn position and orientation,
                // and the starting focus.
                loader.model.width = (short)swapShort(in.readShort());
                loader.model.height = (short)swapShort(in.readShort());
                loader.model.spawn = new MapLevel.Spawn();
                loader.model.spawn.startX = (short)swapShort(in.readUnsignedShort());
                loader.model.spawn.startY = (short)swapShort(in.readUnsignedShort());
                // The focus starts at the spawn tile.
                loader.model.focusX = loader.model.spawn.startX;
                loader.model.focusY = loader.model.spawn.startY;
                loader.model.spawn.originX = swapInt(in.readInt());
                loader.model.spawn.originY = swapInt(in.readInt());
                loader.model.spawn.originZ = swapInt(in.readInt());
                loader.model.spawn.pitch = (short)swapShort(in.readShort());
                loader.model.spawn.heading = (short)swapShort(in.readShort());
                loader.model.spawn.roll = (short)swapShort(in.readShort());
            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
            loader.state = 90;
        } else
        if(loader.state == 90)
        {
            try
            {
                // Reads a one-byte count of resource names, then reads each NUL-terminated name,
                // derives a numeric id from it and registers that id with the cache.
                int total = loader.stream.readUnsignedByte();
                loader.resourceIds = new int[total];
                for(char i = '\0'; i < total; i++)
                {
                    String filename;
                    // readPath returns the literal "" only on failure, and that literal is
                    // interned, so the identity test catches that case. A name that is read
                    // without error always carries the root prefix, so it is never empty.
                    if((filename = readPath(loader.stream, "")) == "")
                    {
                        throw new Exception("");
                    }
                    // Parses the four characters that sit just before the last character of the
                    // path. Example: "/data/3d/r_0042x" gives "0042", which is 42; "/r_" then adds
                    // 20000, giving 20042. A non-digit in that span throws NumberFormatException,
                    // and the loader resets.
                    int id = Integer.parseInt(filename.substring((filename.length() - 1 - 4), (filename.length() - 1 - 4) + 4));
                    // Only the first prefix that matches adds its offset, tested in the order
                    // "/cn_", "/r_", "/sf_". A path with none of them keeps the bare number.
                    if(filename.indexOf("/cn_") != -1)
                    {
                        id += 30000;
                    } else
                    if(filename.indexOf("/r_") != -1)
                    {
                        id += 20000;
                    } else
                    if(filename.indexOf("/sf_") != -1)
                    {
                        id += 10000;
                    }
                    loader.resourceIds[i] = id;
                    ResourceCache.register(id, filename);
                }

            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
            loader.state = 80;
        } else
        if(loader.state == 80)
        {
            try
            {
                String filename;
                if((filename = readPath(loader.stream, "")) == "")
                {
                    throw new Exception("");
                }
                // Index into resourceIds. It relies on stage 90 having filled that array.
                byte rid = loader.stream.readByte();
                int id = Integer.parseInt(filename.substring((filename.length() - 1 - 4), (filename.length() - 1 - 4) + 4));
                if(filename.indexOf("/cn_") != -1)
                {
                    id += 30000;
                } else
                if(filename.indexOf("/r_") != -1)
                {
                    id += 20000;
                } else
                if(filename.indexOf("/sf_") != -1)
                {
                    id += 10000;
                }
                ResourceCache.register(id, filename, loader.resourceIds[rid]);
                // The sky is fetched from the cache right after it is registered, using the same
                // derived id.
                loader.model.sky = (MeshFigure)ResourceCache.get(id);
                // Count of surface entries handled one per call in stage 75.
                int total = loader.stream.readUnsignedByte();
                loader.index = 0;
                loader.count = total;
                // Sized to the count so that stage 20 can index it by a surface byte.
                loader.surfaceIds = new int[total];
            }
            catch(Exception error)
            {
                error.printStackTrace();
                reset(loader);
                return 0;
            }
            loader.state = 75;
        } else
        if(loader.state == 75)
        {
            int i = loader.index;
            try
            {
                String filename;
                if((filename = readPath(loader.stream, "")).equals(""))
                {
                    throw new Exception("");
                }
                byte rid = loader.stream.readByte();
                // A 16-bit value passed to the cache along with the resource id that the index
                // byte selects.
                int surfaceId = swapShort(loader.stream.readUnsignedShort());
                int id = Integer.parseInt(filename.substring((filename.length() - 1 - 4), (filename.length() - 1 - 4) + 4));
                if(filename.indexOf("/cn_") != -1)
                {
                    id += 30000;
                } else
                if(filename.indexOf("/r_") != -1)
                {
                    id += 20000;
                } else
                if(filename.indexOf("/sf_") != -1)
                {
                    id += 10000;
                }
                loader.surfaceIds[i] = id;
                ResourceCache.register(id, filename, surfaceId, loader.resourceIds[rid]);
                filename.charAt(filename.length() - 2);
                loader.index++;
                if(loader.index < loader.count)
                {
                    // Progress falls from 75 toward 40 as i goes from 0 to count.
                    return (75 * (loader.count - i) + i * 40) / loader.count;
                }
                loader.index = 0;
                loader.state = 40;
                // Once the last surface is read, the row count that follows is read in this same
                // call, so stage 40 can index the rows array straight away.
                loader.model.rowCount = (short)loader.stream.readUnsignedByte();
                loader.model.rows = new ShadowMesh[loader.model.rowCount];
            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 40)
        {
            try
            {
                int i = loader.index;
                // Each row record holds a flag byte, three 16-bit counts, and then three blocks of
                // shorts. The blocks hold 3, 3 and 6 values per counted entry.
                byte flags = (byte)loader.stream.readUnsignedByte();
                int vertexCount = swapShort(loader.stream.readUnsignedShort());
                int faceCount = swapShort(loader.stream.readUnsignedShort());
                int otpCount = swapShort(loader.stream.readUnsignedShort());
                short vertexFaceBlocks[] = new short[3 * vertexCount];
                short faceOtpBlocks[] = new short[3 * faceCount];
                short otpSlavesBlocks[] = new short[6 * otpCount];
                for(int j = 0; j < vertexCount * 3; j++)
                {
                    vertexFaceBlocks[j] = (short)swapShort(loader.stream.readShort());
                }

                for(int j = 0; j < faceCount * 3; j++)
                {
                    faceOtpBlocks[j] = (short)swapShort(loader.stream.readUnsignedShort());
                }

                // This third block is not passed to ShadowMesh. It must still be read, so that the
                // stream is positioned at the next record.
                for(int j = 0; j < otpCount * 6; j++)
                {
                    otpSlavesBlocks[j] = (short)swapShort(loader.stream.readShort());
                }

                // A flag byte of exactly 1 gives true; any other value gives false.
                loader.model.rows[i] = new ShadowMesh(vertexFaceBlocks, faceOtpBlocks, flags == 1);
                loader.index++;
                if(loader.index < loader.model.rowCount)
                {
                    // Progress falls from 40 toward 25 over the rows.
                    return (40 * (loader.model.rowCount - i) + i * 25) / loader.model.rowCount;
                }
                loader.state = 25;
                loader.index = 0;
                // The actor count is read as the last rows call ends.
                loader.model.actorCount = (short)loader.stream.readUnsignedByte();
                loader.model.actors = new Actor[loader.model.actorCount];
            }
            catch(Exception error)
            {
                error.printStackTrace();
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 25)
        {
            try
            {
                // Each actor record holds vertex and face counts, followed by three shorts per
                // vertex and three per face.
                int i = loader.index;
                int vertexCount = swapShort(loader.stream.readUnsignedShort());
                int faceCount = swapShort(loader.stream.readUnsignedShort());
                short vertexBlocks[] = new short[vertexCount * 3];
                short faceBlocks[] = new short[faceCount * 3];
                for(int j = 0; j < vertexCount * 3; j++)
                {
                    vertexBlocks[j] = (short)swapShort(loader.stream.readShort());
                }

                for(int j = 0; j < faceCount * 3; j++)
                {
                    faceBlocks[j] = (short)swapShort(loader.stream.readUnsignedShort());
                }

                loader.model.actors[i] = new Actor(vertexBlocks, faceBlocks);
                loader.index++;
                if(loader.index < loader.model.actorCount)
                {
                    // Progress falls from 40 toward 25 in stage 40 and from 25 toward 20 here.
                    return (25 * (loader.model.actorCount - i) + i * 20) / loader.model.actorCount;
                }
                loader.state = 20;
                short width = loader.model.width;
                short height = loader.model.height;
                // A 32-bit count of tile records. Tiles not listed in the stream stay null in the
                // width*height grid.
                int total = swapInt(loader.stream.readInt());
                loader.model.tiles = new MapLevel.Tile[width * height];
                for(int j = 0; j < width * height; j++)
                {
                    loader.model.tiles[j] = null;
                }

                loader.index = 0;
                loader.count = total;
            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 20)
        {
            try
            {
                short width = loader.model.width;
                // Reads one tile record per call. The record holds the tile coordinates, then a
                // list of placed entities, then a list of bones, then a list of anchors.
                MapLevel.Tile tile = new MapLevel.Tile();
                tile.sectorCount = 0;
                tile.sectorIds = null;
                int tileX = swapShort(loader.stream.readUnsignedShort());
                int tileY = swapShort(loader.stream.readUnsignedShort());
                short baseBlocks = (short)loader.stream.readUnsignedByte();
                // Each placed entity reads a surface index, a flag, pitch, a 32-bit heading, roll
                // and a position. Positions and angles are byte-swapped as in the header.
                tile.entities = new SceneEntity[baseBlocks];
                tile.flags = new byte[baseBlocks];
                for(int j = 0; j < baseBlocks; j++)
                {
                    short surfaceIndex = (short)loader.stream.readUnsignedByte();
                    short entityFlag = (short)loader.stream.readUnsignedByte();
                    short pitch = (short)swapShort(loader.stream.readShort());
                    int heading = swapInt(loader.stream.readInt());
                    short roll = (short)swapShort(loader.stream.readShort());
                    short ex = (short)swapShort(loader.stream.readShort());
                    short ey = (short)swapShort(loader.stream.readShort());
                    short ez = (short)swapShort(loader.stream.readShort());
                    // The entity comes from the cache under the id that stage 75 stored at that
                    // surface index.
                    tile.entities[j] = ResourceCache.get(loader.surfaceIds[surfaceIndex]);
                    tile.flags[j] = (byte)entityFlag;
                    if(entityFlag != 0)
                    {
                        // A nonzero flag activates the entity; the flag is also kept in
                        // tile.flags.
                        tile.entities[j].activate();
                    }
                    // Translation is applied before rotation on each entity.
                    tile.entities[j].translate(ex, ey, ez);
                    tile.entities[j].rotate(pitch, heading, roll);
                }

                tile.boneCount = (short)loader.stream.readUnsignedByte();
                tile.bones = new MapLevel.Bone[tile.boneCount];
                for(int j = 0; j < tile.boneCount; j++)
                {
                    tile.bones[j] = new MapLevel.Bone();
                    tile.bones[j].id = loader.stream.readByte();
                    short pitch = (short)swapShort(loader.stream.readShort());
                    int heading = swapInt(loader.stream.readInt());
                    short roll = (short)swapShort(loader.stream.readShort());
                    short ex = (short)swapShort(loader.stream.readShort());
                    short ey = (short)swapShort(loader.stream.readShort());
                    short ez = (short)swapShort(loader.stream.readShort());
                    // Each bone matrix is reset, then translated, then given its rotation, in that
                    // order.
                    tile.bones[j].transform = new Matrix();
                    tile.bones[j].transform.reset();
                    tile.bones[j].transform.translate(ex, ey, ez);
                    tile.bones[j].transform.setRotation(pitch, heading, roll);
                    // The 32-bit heading is also kept as the bone weight.
                    tile.bones[j].weight = heading;
                }

                // readByte is signed, so this count is read differently from the unsigned counts
                // above.
                tile.anchorCount = loader.stream.readByte();
                tile.anchors = new MapLevel.Anchor[tile.anchorCount];
                for(int j = 0; j < tile.anchorCount; j++)
                {
                    tile.anchors[j] = new MapLevel.Anchor();
                    tile.anchors[j].id = (short)loader.stream.readUnsignedByte();
                    tile.anchors[j].indexA = swapShort(loader.stream.readUnsignedShort());
                    tile.anchors[j].indexB = swapShort(loader.stream.readUnsignedShort());
                    short pitch = (short)swapShort(loader.stream.readShort());
                    int heading = swapInt(loader.stream.readInt());
                    short roll = (short)swapShort(loader.stream.readShort());
                    short ex = (short)swapShort(loader.stream.readShort());
                    short ey = (short)swapShort(loader.stream.readShort());
                    short ez = (short)swapShort(loader.stream.readShort());
                    tile.anchors[j].transform = new Matrix();
                    tile.anchors[j].transform.reset();
                    tile.anchors[j].transform.translate(ex, ey, ez);
                    tile.anchors[j].transform.setRotation(pitch, heading, roll);
                }

                // Tiles are stored row-major. Example: with width 8, tile (3, 2) goes to slot 3 +
                // 2*8 = 19.
                loader.model.tiles[tileX + tileY * width] = tile;
                loader.index++;
                if(loader.index < loader.count)
                {
                    // Here index - 1 is the tile just stored. Example: with count 10, after tile 3
                    // the value is (20*7 + 3*10)/10 = 17.
                    return (20 * (loader.count - (loader.index - 1)) + (loader.index - 1) * 10) / loader.count;
                }
                // All surface lookups are finished at this point, so the id tables are released.
                loader.surfaceIds = null;
                loader.resourceIds = null;
                // The marker count is stored in model.turn. It sizes both the markers and the
                // temporary coordinate arrays that stage 10 fills.
                loader.model.turn = swapShort(loader.stream.readUnsignedShort());
                loader.model.markers = new MapLevel.Marker[loader.model.turn];
                loader.entryCounts = new long[loader.model.turn];
                loader.vertexIndices = new int[loader.model.turn][];
                loader.secondIndices = new int[loader.model.turn][];
                loader.state = 10;
                loader.index = 0;
            }
            catch(Exception error)
            {
                error.printStackTrace();
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 10)
        {
            try
            {
                short width = loader.model.width;
                short height = loader.model.height;
                int i = loader.index;
                // Reads one marker per call. The marker gives a list of tile coordinate pairs, and
                // then pointCount triples of 32-bit ints.
                loader.entryCounts[i] = swapInt(loader.stream.readInt());
                loader.vertexIndices[i] = new int[(int)loader.entryCounts[i]];
                loader.secondIndices[i] = new int[(int)loader.entryCounts[i]];
                for(int j = 0; j < loader.entryCounts[i]; j++)
                {
                    loader.vertexIndices[i][j] = swapShort(loader.stream.readUnsignedShort());
                    loader.secondIndices[i][j] = swapShort(loader.stream.readUnsignedShort());
                    // This is the first of two passes. It counts how many markers refer to each
                    // tile. tileAt must return a tile here, or the exception resets the loader.
                    loader.model.tileAt(loader.vertexIndices[i][j], loader.secondIndices[i][j]).sectorCount++;
                }

                loader.model.markers[i] = new MapLevel.Marker();
                loader.model.markers[i].pointCount = swapShort(loader.stream.readUnsignedShort());
                loader.model.markers[i].points = new int[loader.model.markers[i].pointCount * 3];
                for(int j = 0; j < loader.model.markers[i].pointCount * 3; j++)
                {
                    loader.model.markers[i].points[j] = swapInt(loader.stream.readInt());
                }

                loader.index++;
                if(loader.index < loader.model.turn)
                {
                    // Progress falls from 10 toward 5 over the markers.
                    return (10 * (loader.model.turn - (loader.index - 1)) + (loader.index - 1) * 5) / loader.model.turn;
                }
                for(int x = 0; x < width; x++)
                {
                    for(int y = 0; y < height; y++)
                    {
                        if(loader.model.tileAt(x, y) != null)
                        {
                            // Each tile's sectorIds array is sized to its final count. The count
                            // is then set back to 0 so it can serve as the write cursor in the
                            // second pass.
                            loader.model.tileAt(x, y).sectorIds = new short[loader.model.tileAt(x, y).sectorCount];
                            loader.model.tileAt(x, y).sectorCount = 0;
                        }
                    }

                }

                // This is the second pass. It writes each marker number into every tile it lists.
                // Example: if markers 0 and 2 both list one tile, that tile ends with sectorIds
                // [0, 2]. A pair repeated within one marker adds that marker twice.
                for(int k = 0; k < loader.model.turn; k++)
                {
                    for(int j = 0; j < loader.entryCounts[k]; j++)
                    {
                        MapLevel.Tile tile = loader.model.tileAt(loader.vertexIndices[k][j], loader.secondIndices[k][j]);
                        tile.sectorIds[tile.sectorCount] = (short)k;
                        tile.sectorCount++;
                    }

                }

                // The coordinate tables are only needed to build the sector lists, so they are
                // released here.
                loader.entryCounts = null;
                for(int k = 0; k < loader.model.turn; k++)
                {
                    loader.vertexIndices[k] = null;
                    loader.secondIndices[k] = null;
                }

                loader.vertexIndices = null;
                loader.secondIndices = null;
                loader.state = 5;
                // The group count is read as stage 10 ends, so stage 5 can index groups straight
                // away.
                loader.groupCount = swapShort(loader.stream.readUnsignedShort());
                loader.index = 0;
                loader.count = loader.groupCount;
                loader.groups = new Item[loader.groupCount];
            }
            catch(Exception error)
            {
                error.printStackTrace();
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 5)
        {
            try
            {
                // Each group gives three 32-bit position values, two 16-bit sizes, and a one-byte
                // count of 16-bit indices.
                int i = loader.index;
                loader.groups[i] = new Item();
                loader.groups[i].posX = swapInt(loader.stream.readInt());
                loader.groups[i].posY = swapInt(loader.stream.readInt());
                loader.groups[i].posZ = swapInt(loader.stream.readInt());
                loader.groups[i].sizeX = (short)swapShort(loader.stream.readUnsignedShort());
                loader.groups[i].sizeY = (short)swapShort(loader.stream.readUnsignedShort());
                loader.groups[i].indexCount = (short)loader.stream.readUnsignedByte();
                loader.groups[i].indices = new int[loader.groups[i].indexCount];
                for(short j = 0; j < loader.groups[i].indexCount; j++)
                {
                    loader.groups[i].indices[j] = swapShort(loader.stream.readUnsignedShort());
                }

                loader.index++;
                if(loader.index < loader.count)
                {
                    // Progress falls from 5 toward 1 over the groups.
                    return (5 * (loader.count - (loader.index - 1)) + (loader.index - 1) * 1) / loader.count;
                }
                // The table is built only after every group has been read.
                loader.model.overlay = new WeightedTable((short)loader.count, loader.groups);
                loader.state = 1;
            }
            catch(Exception e)
            {
                reset(loader);
                return 0;
            }
        } else
        if(loader.state == 1)
        {
            try
            {
                // Close errors are ignored. The state still becomes 0, so this call and any later
                // call return 0.
                if(loader.stream != null)
                {
                    loader.stream.close();
                }
            }
            catch(Exception e) { }
            loader.stream = null;
            loader.state = 0;
        }
        return loader.state;
    }

    /**
     * Puts the loader back to state 100 after a failed stage. It drops the temporary arrays, the
     * spawn, the revealed list and the group indices, and it closes the stream. The model object
     * stays in place, and the next step call replaces it.
     */
    private static void reset(ModelLoader loader)
    {
        if(loader != null)
        {
            loader.surfaceIds = null;
            loader.resourceIds = null;
            loader.entryCounts = null;
            if(loader.model != null)
            {
                loader.model.spawn = null;
                if(loader.model.revealed != null)
                {
                    loader.model.revealed.removeAllElements();
                }
                loader.model.revealed = null;
                // Runs only while model.turn is positive, so it has no effect before stage 20 has
                // set the marker count.
                for(int i = 0; i < loader.model.turn; i++)
                {
                    if(loader.vertexIndices != null)
                    {
                        loader.vertexIndices[i] = null;
                    }
                    if(loader.secondIndices != null)
                    {
                        loader.secondIndices[i] = null;
                    }
                }

            }
            loader.vertexIndices = null;
            loader.secondIndices = null;
            if(loader.groups != null)
            {
                // Stops at the first null slot, because stage 5 fills groups in order.
                for(int i = 0; i < loader.groupCount && loader.groups[i] != null; i++)
                {
                    for(int j = 0; j < loader.groups[i].indexCount; j++)
                    {
                        loader.groups[i].indices = null;
                    }

                }

            }
            loader.groups = null;
        }
        try
        {
            if(loader.stream != null)
            {
                loader.stream.close();
            }
        }
        catch(Exception e) { }
        loader.stream = null;
        loader.state = 100;
    }

    /**
     * The model is created by the first step call, so this method and the other delegating methods
     * below need step to have run first.
     */
    public final void flush()
    {
        model.update();
    }

    /**
     * Passes the time to the model's focus sync.
     */
    public final void advance(long time)
    {
        model.syncFocus(time);
    }

    /**
     * Sets the character that the model stores as its skater.
     */
    public final void setObserver(Character character)
    {
        model.skater = character;
    }

    /**
     * Resets the model but keeps it, unlike dispose.
     */
    public final void finish()
    {
        if(model != null)
        {
            model.reset();
        }
    }

    /**
     * Releases the model and the groups and closes any open stream. The loader must then go
     * through step again before it is used.
     */
    public final void dispose()
    {
        if(model != null)
        {
            model.dispose();
        }
        model = null;
        groups = null;
        try
        {
            if(stream != null)
            {
                stream.close();
            }
        }
        catch(Exception e) { }
        stream = null;
    }

    /**
     * Collects bytes up to a NUL terminator and adds the suffix and the "/data/3d/" root. Any read
     * error, including end of stream before the terminator, gives "".
     */
    private static String readPath(DataInputStream stream, String suffix)
    {
        String root = "/data/3d/";
        String path = "";
        try
        {
            byte ch;
            while((ch = stream.readByte()) != 0) 
            {
                // Each byte is cast straight to a char, so names are expected to be single-byte
                // characters.
                path = new StringBuffer().append(path).append((char)ch).toString();
            }
            path = new StringBuffer().append(path).append(suffix).toString();
            return new StringBuffer().append(root).append(path).toString();
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    /**
     * Swaps the two low bytes. The masks drop any sign bits, so a negative short from readShort
     * still works. Example: 0x3412 becomes 0x1234, and callers cast to short when they need a
     * sign.
     */
    private static int swapShort(int value)
    {
        return (value & 0xff) << 8 | (value & 0xff00) >> 8;
    }

    /**
     * Reverses all four bytes. Example: 0x78563412 becomes 0x12345678.
     */
    private static int swapInt(int value)
    {
        return value >>> 24 | value << 24 | value << 8 & 0xff0000 | value >> 8 & 0xff00;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lazy classRef lookup can run
     * inside an expression.
     */
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public ModelLoader()
    {
        vertexIndices = null;
        secondIndices = null;
        entryCounts = null;
    }

    /**
     * One group record read in stage 5: a position, a two-part size and a list of 16-bit indices.
     */
    public static class Item
    {

        public int posX;
        public int posY;
        public int posZ;
        public short sizeX;
        public short sizeY;
        public short indexCount;
        public int indices[];

        /**
         * Clears the indices and sets the count to zero, so loops bounded by indexCount no longer
         * touch the array.
         */
        public final void dispose()
        {
            indexCount = 0;
            indices = null;
        }
    }
}
