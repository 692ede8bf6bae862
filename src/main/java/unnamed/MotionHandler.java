package unnamed;

public final class MotionHandler
extends StateListener
{

  public final void onEnter(Event e)
  {
    if(e.timer == 20)
    {
      e.character.tick(5);
    }

    switch(e.action)
    {
    case 196:
      if(e.timer == 18)
      {
        e.character.tick(3);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 226:
      if(e.timer == 18)
      {
        e.character.tick(3);
      } else if(e.timer == 16)
      {
        e.character.tick(3);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 271:
      if(e.timer == 18)
      {
        e.character.tick(3);
      } else if(e.timer == 16)
      {
        e.character.tick(5);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 331:
      if(e.timer == 18)
      {
        e.character.tick(5);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 361:
      if(e.timer == 18)
      {
        e.character.tick(5);
      } else if(e.timer == 16)
      {
        e.character.tick(5);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 391:
      if(e.timer == 18)
      {
        e.character.tick(5);
      } else if(e.timer == 16)
      {
        e.character.tick(4);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 571:
      if(e.timer == 18)
      {
        e.character.tick(4);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 621:
      if(e.timer == 18)
      {
        e.character.tick(4);
      } else if(e.timer == 16)
      {
        e.character.tick(4);
      } else
      {
        e.character.tick(0);
      }
      break;

    case 671:
      if(e.timer == 18)
      {
        e.character.tick(4);
      } else if(e.timer == 16)
      {
        e.character.tick(5);
      } else
      {
        e.character.tick(0);
      }
      break;

    default:
      break;
    }

    e.timer--;

    // once the timer runs out, fall back to the default handler
    if(e.timer == 0){
      e.action = -100;
      e.owner.handle(e.table.getHandler((byte)0));
    }

    return;
  }
  public final void onExit(Event e){
    e.timer = 20;
  }
}
