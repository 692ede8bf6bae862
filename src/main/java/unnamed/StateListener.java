/*
 * Abstract pair of callbacks, onEnter and onTick, each given an Event.
 */
package unnamed;

public abstract class StateListener
{
    public abstract void onEnter(final Event event);
    
    public abstract void onTick(final Event event);
}
