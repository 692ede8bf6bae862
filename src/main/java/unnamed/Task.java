/*
 * Base for runnable actions; interruptible and startable unless a subclass overrides this.
 */
package unnamed;

public abstract class Task
{
    public abstract void run();
    
    public boolean isInterruptible() {
        return true;
    }
    
    public boolean canStart() {
        return true;
    }
}
