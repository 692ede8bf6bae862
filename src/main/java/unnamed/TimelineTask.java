/*
 * Task that clears Game.exitLocked when asked to start and, when run, calls setState(4, 8) on its
 * TimedState.
 */
package unnamed;

public final class TimelineTask extends Task {
    private TimedState timeline;

    public TimelineTask(TimedState timeline) {
        this.timeline = timeline;
    }

    public final boolean canStart() {
        Game.exitLocked = false;
        return true;
    }

    public final void run() {
        timeline.setState(4L, 8L);
    }
}
