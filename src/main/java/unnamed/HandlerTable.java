/*
 * Builds three StateListener handlers once and hands them out by byte index.
 */
package unnamed;

public final class HandlerTable
{

  public final StateListener getHandler(byte i)
  {
    // Index must be 0 to 2.
    return handlers[i];
  }

  public HandlerTable()
  {
    handlers = new StateListener[3];
    handlers[0] = new ChaseController();
    handlers[1] = new Dash();
    handlers[2] = new MotionHandler();
  }

  private StateListener handlers[];
}
