/*
 * Runs a timed state: entry sets countdown 100 and a one-shot flag; ticks call tick(5) once, then
 * tick(0), and on the eleventh tick handler 0 replaces it.
 */
package unnamed;

public final class Dash
  extends StateListener
{
  public final void onTick(Event event)
  {
    Character character = event.body;
    if (event.active)
    {
      character.tick(5);
      event.active = false;
    }
    else
    {
      character.tick(0);
    }
    event.stateIndex -= 10;
    if (event.stateIndex < 0) {
      event.controller.replace(event.source.getHandler((byte)0));
    }
  }
  
  public final void onEnter(Event event)
  {
    event.stateIndex = 100;
    event.active = true;
  }
}
