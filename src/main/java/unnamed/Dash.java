package unnamed;

public final class Dash
  extends StateListener
{
  public final void onEnter(Event event)
  {
    Character character = event.character;
    if (event.pending)
    {
      character.tick(5);
      event.pending = false;
    }
    else
    {
      character.tick(0);
    }
    event.timer -= 10;
    if (event.timer < 0) {
      event.next.enter(event.source.stateFor((byte)0));
    }
  }
  
  public final void onExit(Event event)
  {
    event.timer = 100;
    event.pending = true;
  }
}
