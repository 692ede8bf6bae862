/*
 * Tracks a character following segments picked from a WeightedTable. It computes the offset and
 * squared distance from the body to the current segment, ticks a ScreenSlot controller, and places
 * the body's model. setup must run before update, because update reads body, track, segment and
 * target. Positions use 12 fractional bits, one tile being 4096 units.
 */
package unnamed;

public final class Event
{
  public ScreenSlot                   controller;
  public Character                    body;
  public HandlerTable                 source;
  public short                        stateIndex;
  public boolean                      active;

  public Character                    target;
  public short                        lastX;
  public short                        lastZ;

  public WeightedTable                track;
  public ModelLoader.Item             segment;

  public int                          dx, dy, dz;
  public int                          distanceSq;
  public int                          pendingCommand;
  public boolean                      firstFrame;

  public Event()
  {
    super();
    body = null;
    source = null;

    controller = new ScreenSlot(this);
    target = null;
    track = null;
    segment = null;

    dx = dy = dz = distanceSq = 0;
    // -100 marks "no pending command", and ChaseController tests against this value.
    pendingCommand = -100;
  }

  public final void reset()
  {
    body = null;
    source = null;

    target = null;
    track = null;
    segment = null;

    dx = dy = dz = distanceSq = 0;
    pendingCommand = -100;

    controller.clear();
    // After reset the controller is null.
    controller = null;
  }

  public final void setup(Character who,
      HandlerTable handlers, Character target,
      WeightedTable track)
  {
    this.body = who;
    this.source = handlers;
    this.target = target;
    this.track = track;

    // Handler 0 is the starting handler, and following starts from the last item of the track.
    controller.activate(source.getHandler((byte) 0));
    this.segment = this.track
        .getItem((short) (this.track.count - 1));

    this.pendingCommand = -100;
  }

  /**
   * updateSegment runs first so that dx, dz and distanceSq are current before the controller test
   * uses them.
   */
  public final void update()
  {
    // Get next segment if applicable
    updateSegment();

    // Notify controller when the segment has a timer or is out of range
    if (segment.indexCount > 0
        || distanceSq > (segment.sizeX
            * segment.sizeX >> 12))
    {
      controller.tick();
    }
      
    // The tile difference from the target's tile stored in lastX and lastZ becomes units; for
    // example, 2 tiles give 8192.
    int ox = (body.body.actTileX - lastX) << 12;
    int oz = (body.body.actTileZ - lastZ) << 12;

    body.model.rotate(
      0,
      body.body.angle,
      0);

    body.model.skew(
        body.body.cx + ox,
        body.body.cy,
        body.body.cz + oz);
  }

  public final void setMode(int mode)
  {

    // Set mode
    body.tick(mode);
  }

  /**
   * Each squared difference is shifted right by 12 before summing. A component difference above
   * 46340 overflows int before the shift.
   */
  private static int distanceSquared(
      int x1,
      int y1,
      int z1,
      int x2,
      int y2,
      int z2)
  {
    return ((x1 - x2) * (x1 - x2) >> 12)
        + ((y1 - y2) * (y1 - y2) >> 12)
        + ((z1 - z2) * (z1 - z2) >> 12);
  }

  private void updateSegment()
  {
    // The segment position becomes relative to the body's tile origin, minus 2048, half a tile.
    // For example, posX 10240 on tile 2 gives 10240-8192-2048 = 0.
    dx = (segment.posX - (body.body.actTileX << 12))
        - (2048);
    dy = segment.posY;
    dz = (segment.posZ - (body.body.actTileZ << 12))
        - (2048);
    distanceSq = distanceSquared(
        body.body.cx,
        body.body.cy,
        body.body.cz,
        dx,
        dy,
        dz);

    // Inside a radius of sizeX, compared as sizeX²>>12, the track picks the next segment.
    if (distanceSq < (segment.sizeX
        * segment.sizeX
        >> 12))
    {
      segment = track.pick(segment);
    }
    // lastX and lastZ come from the target's tile, not the body's.
    lastX = target.body.actTileX;
    lastZ = target.body.actTileZ;
  }
}
