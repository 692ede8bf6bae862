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
  public TrackSegment                 segment;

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

    controller.activate(source.getHandler((byte) 0));
    this.segment = this.track
        .getItem((short) (this.track.count - 1));

    this.pendingCommand = -100;
  }

  public final void update()
  {
    // Get next segment if applicable
    updateSegment();

    // Notify controller when the segment has a timer or is out of range
    if (segment.timer > 0
        || distanceSq > (segment.radius
            * segment.radius >> 12))
    {
      controller.show();
    }
      
    int ox = (body.body.tileX - lastX) << 12;
    int oz = (body.body.tileZ - lastZ) << 12;

    body.model.setRotation(
      0,
      body.body.yaw,
      0);

    body.model.setPosition(
        body.body.x + ox,
        body.body.y,
        body.body.z + oz);
  }

  public final void setMode(int mode)
  {

    // Set mode
    body.tick(mode);
  }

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
    dx = (segment.x - (body.body.tileX << 12))
        - (2048);
    dy = segment.y;
    dz = (segment.z - (body.body.tileZ << 12))
        - (2048);
    distanceSq = distanceSquared(
        body.body.x,
        body.body.y,
        body.body.z,
        dx,
        dy,
        dz);

    if (distanceSq < (segment.radius
        * segment.radius
        >> 12))
    {
      segment = track.pick(segment);
    }
    lastX = target.body.tileX;
    lastZ = target.body.tileZ;
  }
}
