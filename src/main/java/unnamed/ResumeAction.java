/*
 * Task whose canStart clears Game.exitLocked and always reports true. Its run calls setState(4, 8)
 * on the target.
 */
package unnamed;

public final class ResumeAction extends Task {
    private TimedState target;

    public ResumeAction(TimedState target) {
        this.target = target;
    }

    public final boolean canStart() {
        Game.exitLocked = false;
        return true;
    }

    public final void run() {
        this.target.setState(4L, 8L);
    }
}
