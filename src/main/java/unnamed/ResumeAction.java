package unnamed;

public final class ResumeAction extends Task {
    private Game target;

    public ResumeAction(Game target) {
        this.target = target;
    }

    public final boolean canStart() {
        Game2.exitLocked = false;
        return true;
    }

    public final void run() {
        this.target.setState(4L, 8L);
    }
}
