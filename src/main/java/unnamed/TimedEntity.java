/*
 * Scene entity that wraps a micro3d Figure and the ActionTable for its action 0, loaded from
 * name.mbac and name.mtra. advance maps elapsed time to a frame within a range, either looping or
 * stopping at the end. apply and undo compute transform2 from the parent's bounds, queue the
 * entity in a render list and cache the parent's layout. tick then loads that transform into the
 * layout and renders the posed figure. tick needs a layout, so apply or undo must run first.
 * Copies share the Figure and ActionTable.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class TimedEntity
  extends SceneEntity
{
  private Figure          figure;
  private ActionTable     actionTable;

  private int             duration;
  private int             startFrame;
  private int             endFrame;
  private int             currentFrame;
  private long            startTime;
  private boolean         playing;
  private byte            loopMode;

  private FigureLayout    layout;

  /**
   * sharedEffect is used when visible2 is false and alternateEffect when it is true.
   */
  public static Effect3D  sharedEffect = new Effect3D(
      null,
      0,
      true,
      null);
  
  public static Effect3D alternateEffect;

  /**
   * Static scratch objects shared by all instances and rewritten on every tick.
   */
  private static AffineTrans tempAffine = new AffineTrans();
  private static int[]       affineBuffer = new int[12];

  public TimedEntity(String name, int scale)
  {
    super();
    super.scale = scale;

    // Load figure
    try
    {
      if (ResourceCache.enabled)
      {
        System.out.println("loading V3-Mesh start: " + name + ".mbac  : "
            + Runtime.getRuntime().freeMemory());
      }

      figure = new Figure(name + ".mbac");

      if (ResourceCache.enabled)
        System.out.println("loading V3-mesh: " + name + ".mbac  : "
            + Runtime.getRuntime().freeMemory());
    } catch (Exception e)
    {
      if(ResourceCache.enabled) System.out.println("(" + Runtime.getRuntime().freeMemory()
          + ") : could not create V3Mesh (Figure) : " + name + "  : "
          + e);
      // A failed load leaves figure null and is reported only when logging is on.
      figure = null;
    }

    // Load animation
    try
    {
      if (ResourceCache.enabled)
      {
        System.out.println("loading V3-Action start: " + name + ".mtra  : "
            + Runtime.getRuntime().freeMemory());
      }

      actionTable = new ActionTable(name + ".mtra");

      if (ResourceCache.enabled)
      {
        System.out.println("loading V3-Action end: " + name + ".mtra  : "
            + Runtime.getRuntime().freeMemory());
      }

      playing = true;
      // 0x02 is the looping mode in advance; any other value stops at the end frame.
      loopMode = (byte) 0x02;
      // micro3d frame counts are 16.16 fixed point, so shifting right by 16 gives whole frames.
      duration = actionTable.getNumFrames(0) >> 16;
      currentFrame = 0;
      startFrame = 0;
      endFrame = duration;
      // -1 means the start time is not set; the next advance records it.
      startTime = -1;

      if (ResourceCache.enabled)
      {
        System.out.println("anim_duration: " + duration);
      }
    } catch (Exception e)
    {
      if(ResourceCache.enabled) System.out.println("("
          + Runtime.getRuntime().freeMemory()
          + ") : could not create V3Mesh (ActionTable) : " + name + "  : "
          + e);
      actionTable = null;
      // Without an action table, playing stays false and advance does nothing.
      playing = false;
    }

    // Init
    layout = null;
  }

  /**
   * currentFrame is not copied, so a copy starts at frame 0. Its layout stays null until apply or
   * undo runs.
   */
  private TimedEntity(TimedEntity inst)
  {
    super(inst);

    scale = inst.scale;
    figure = inst.figure;
    actionTable = inst.actionTable;

    slot = inst.slot;
    visible = inst.visible;
    layout = null;

    playing = inst.playing;
    loopMode = inst.loopMode;
    duration = inst.duration;
    startTime = inst.startTime;
    startFrame = inst.startFrame;
    endFrame = inst.endFrame;
  }

  public final SceneNode copy()
  {
    return new TimedEntity(this);
  }

  public void apply(
      CullableNode ent,
      SceneManager2 listener)
  {
    if (visible)
    {
      // Only classify results 1 and 2 queue the entity for rendering; any other result leaves the
      // layout and transform unchanged.
      final byte result = ent.classify(style);
        
      if (result == 2 || result == 1)
      {
        // Get world transform data
        transform2= ent.bounds.invertTo(transform2); 
        // The inverse of the parent's bounds is applied before this entity's bounds, so the order
        // of the multiply matters.
        transform2.multiply(bounds);

        // Add to render list
        listener.addItem(slot, this);

        // Cache layout for rendering
        layout = ((FigureSprite)ent).layout;
      }
    }
  }

  /**
   * Performs the same steps as apply but without the classify test.
   */
  public void undo(
      CullableNode ent,
      SceneManager2 listener)
  {
    if (visible)
    {
      // Get world transform data
      transform2= ent.bounds.invertTo(transform2); 
      transform2.multiply(bounds);

      // Add to render list
      listener.addItem(slot, this);

      // Cache layout for rendering
      layout = ((FigureSprite)ent).layout;
    }
  }

  public void tick()
  {
    // Load transform
    transform2.toIntArray(affineBuffer);
    // The affine goes through an int array of 12 values, which tempAffine reads with set.
    tempAffine.set(affineBuffer);

    // Set local transform (to layout)
    layout.setAffineTrans(tempAffine);

    // Set animated frame
    if (actionTable != null)
    {
      // currentFrame is shifted left by 16 back into micro3d's fixed-point frame units.
      figure.setPosture(
          actionTable,
          0,
          currentFrame << 16);
    }
    // Render figure
    if (visible2)
    {
      Renderer.graphics3D.renderFigure(
        figure,
        0,
        0,
        layout,
        alternateEffect);
    } else
    {
      Renderer.graphics3D.renderFigure(
        figure,
        0,
        0,
        layout,
        sharedEffect);
    }
  }

  public void advance(long time)
  {
    if (playing)
    {
      if (startTime == -1)
      {
        startTime = time;
      }

      // The frame is elapsed time divided by kind, added to startFrame. For example, startFrame 0,
      // elapsed 500 and kind 100 give frame 5.
      currentFrame = startFrame + (int) ((time - startTime) / kind);

      if (currentFrame > endFrame)
      {
        if (loopMode == 0x02)
        {
          currentFrame = startFrame;
          // Because currentFrame equals startFrame here, startTime becomes the current time and
          // the loop restarts from startFrame.
          startTime = time - (currentFrame - startFrame)
              * kind;
        } else
        {
          // In a non-looping mode, playback stops on endFrame, and startTime is cleared so a later
          // restart takes a fresh start time.
          playing = false;
          currentFrame = endFrame;
          startTime = -1;
        }
      }
    }
  }

  public void setFrameRange(int start, int end)
  {
    // An out-of-range start becomes 0 and an out-of-range end becomes duration. For example, with
    // duration 30, the range (-5, 50) becomes 0 to 30. currentFrame is then clamped to start and
    // end as passed.
    startFrame = (start < 0) || (start > duration) ? 0
        : start;
    endFrame = (end < 0) || (end > duration) ? duration
        : end;

    currentFrame = currentFrame < start ? start
        : currentFrame > end ? end : currentFrame;
    startTime = -1;
  }

  public void setLoopMode(byte loopMode)
  {
    this.loopMode = loopMode;
    startTime = -1;
    // Playback restarts only when the action has at least one whole frame; a failed load leaves
    // duration 0.
    playing = duration > 0;
  }

  public void stop()
  {
    playing = false;
  }

  public boolean isPlaying()
  {
    return playing;
  }

  public void draw(Disposable tex)
  {
    // tex must be a TextureSet, or the cast throws.
    this.figure.setTexture(((TextureSet)tex).textures);
  }
  
  public void dispose()
  {
    // Clear members
    if(figure!=null) figure.dispose();
    // Only the figure is disposed, and copies share that same Figure.
    figure = null;
  }
}
