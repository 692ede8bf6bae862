package unnamed;

public abstract class StateListener
{
    public abstract void onExit(final Event event);
    
    public abstract void onEnter(final Event event);
}
