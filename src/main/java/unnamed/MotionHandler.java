/*
 * Drives a timed motion: onEnter starts a 20-tick countdown in stateIndex, and each onTick picks a
 * body frame from the pending command and the current count. When the count reaches zero the
 * command is cleared to -100 and the controller switches to handler 0 from the event's source.
 */
package unnamed;

public final class MotionHandler
extends StateListener
{

  public final void onTick(Event e)
  {
    // Only the first tick after onEnter sees 20.
    if(e.stateIndex == 20)
    {
      e.body.tick(5);
    }

    // Each known command acts at count 18 and sometimes 16, ticking 0 at other counts; unknown
    // commands do nothing. With 391, count 20 ticks 5 then 0, 18 ticks 5, 16 ticks 4.
    switch(e.pendingCommand)
    {
    case 196:
      if(e.stateIndex == 18)
      {
        e.body.tick(3);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 226:
      if(e.stateIndex == 18)
      {
        e.body.tick(3);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(3);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 271:
      if(e.stateIndex == 18)
      {
        e.body.tick(3);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(5);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 331:
      if(e.stateIndex == 18)
      {
        e.body.tick(5);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 361:
      if(e.stateIndex == 18)
      {
        e.body.tick(5);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(5);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 391:
      if(e.stateIndex == 18)
      {
        e.body.tick(5);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(4);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 571:
      if(e.stateIndex == 18)
      {
        e.body.tick(4);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 621:
      if(e.stateIndex == 18)
      {
        e.body.tick(4);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(4);
      } else
      {
        e.body.tick(0);
      }
      break;

    case 671:
      if(e.stateIndex == 18)
      {
        e.body.tick(4);
      } else if(e.stateIndex == 16)
      {
        e.body.tick(5);
      } else
      {
        e.body.tick(0);
      }
      break;

    default:
      break;
    }

    // Decremented after the switch, so a countdown from 20 runs 20 ticks.
    e.stateIndex--;

    // once the timer runs out, fall back to the default handler
    if(e.stateIndex == 0){
      e.pendingCommand = -100;
      e.controller.replace(e.source.getHandler((byte)0));
    }

    return;
  }
  public final void onEnter(Event e){
    e.stateIndex = 20;
  }
}
