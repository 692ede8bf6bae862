/*
 * Chooses a movement mode for an Event's Character on each tick and passes it to body.tick. Mode 3
 * runs on a first frame, modes 1 or 2 run when the body roughly faces the target point, and mode 0
 * runs otherwise or while grinding. The tick also swaps the Event's controller to handler 1 when
 * the target is more than 500 above the body, and to handler 2 when a command is pending.
 */
package unnamed;

public final class ChaseController
  extends StateListener
{
  /**
   * Vector math uses 12 fractional bits, so each product is shifted right by 12. The result is the
   * sign of forward·(dir×(dir×forward)), where the y of the inner cross product is made
   * non-negative first.
   */
  private static boolean facesAway(
      Vector3D dir,
      Vector3D forward)
  {
    // Cross product of both vectors
    int cx = (dir.y * forward.z >> 12)
        - (dir.z * forward.y >> 12);
    int cy = Math.abs((dir.z * forward.x >> 12)
        - (dir.x * forward.z >> 12));
    int cz = (dir.x * forward.y >> 12)
        - (dir.y * forward.x >> 12);

    // Cross dir with that result
    int tx = (dir.y * cz >> 12)
        - (dir.z * cy >> 12);
    int ty = (dir.z * cx >> 12)
        - (dir.x * cz >> 12);
    int tz = (dir.x * cy >> 12)
        - (dir.y * cx >> 12);

    // Calc dot
    int dot = (forward.x * tx >> 12)
        + (forward.y * ty >> 12) + (forward.z * tz >> 12);

    // Test dot
    if (dot < 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  public final void onTick(Event actor)
  {
    int dot;
    final Character body = actor.body;
    final Vector3D v1 = Game.scratchA, v2 = Game.scratchB;

    if (!body.isGrinding())
    {
      // Calc horizontal vector from body to the target point
      v1.x = (actor.dx - body.body.cx);
      // y is zeroed so the facing test compares only horizontal direction.
      v1.y = 0;
      v1.z = (actor.dz - body.body.cz);
      v1.normalize();

      body.getFacing(v2);
      v2.normalize();

      dot = v1.dot(v2);

      // The first-frame mode runs once, and clearing the flag sends later ticks to the dot test.
      if (actor.firstFrame)
      {
        body.tick(3);
        actor.firstFrame = false;
      } else if (dot > 100)
      {
        // This branch is reached only when the dot of the two normalized vectors exceeds 100;
        // lower values fall through to mode 0.
        if (facesAway(v2, v1) == true)
        {
          body.tick(1);
        } else
        {
          body.tick(2);
        }
      } else
      {
        body.tick(0);
      }

      // Height difference to the target point
      if (actor.dy - body.body.cy > 500)
      {
        actor.controller.replace(actor.source.getHandler((byte) 1));
      }

      // -100 is the "no command" value that Event sets. This check runs after the height check, so
      // both replacements can happen in one tick.
      if (actor.pendingCommand != -100)
      {
        actor.controller.replace(actor.source.getHandler((byte) 2));
      }
    } else
    {
      // While grinding, the steering and handler checks are skipped.
      body.tick(0);
    }
  }

  public final void onEnter(Event actor)
  {
    actor.firstFrame = false;
  }
}
