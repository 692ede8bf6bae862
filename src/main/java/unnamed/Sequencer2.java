/*
 * Coordinates up to three UI parts (a Sequencer and two Widgets) through a small state machine.
 * State 0 starts the parts and state 1 waits until they are all ready. State 3 accepts input, and
 * state 2 waits for the parts to finish before running the chosen phase action and going back to
 * 0. update must be called every frame. It advances the state and then lays out or paints each
 * part that is present.
 */
package unnamed;

public final class Sequencer2 {
    private byte state;
    private byte phase;
    public Sequencer primary;
    public Widget secondary;
    public Widget tertiary;
    private FeatureFlags effect;

    /**
     * Input is accepted in states 1 and 3, so stepping and starting work even while the parts are
     * still settling.
     */
    private boolean isRunning() {
        if (this.state != 1 && this.state != 3) {
            return false;
        } else {
            return true;
        }
    }

    public Sequencer2() {
        this.reset();
    }

    public final void reset() {
        this.state = 0;
        this.phase = 0;
    }

    public final void stepPrimary() {
        if (this.primary != null && this.isRunning()) {
            this.primary.advance();
        }

    }

    public final void stepSecondary() {
        if (this.primary != null && this.isRunning()) {
            this.primary.retreat();
        }

    }

    /**
     * If the current command refuses to start, the current entry is exited at once. Otherwise the
     * exit is deferred through state 2 and phase 1 until canFinish holds.
     */
    public final void startPrimary() {
        if (this.primary != null && this.primary.currentState() != null && this.primary.currentState().command != null && this.isRunning()) {
            if (this.primary.currentState().command.canStart()) {
                this.state = 2;
                this.phase = 1;
            } else {
                this.primary.exitCurrent();
            }
        }

    }

    /**
     * This mirrors startPrimary for the tertiary widget, using phase 3.
     */
    public final void startSecondary() {
        if (this.tertiary != null && this.tertiary.command != null && this.isRunning()) {
            if (this.tertiary.command.canStart()) {
                this.state = 2;
                this.phase = 3;
            } else {
                this.tertiary.activate();
            }
        }

    }

    /**
     * Each part that is present must report ready, and the results are AND-combined. With no parts
     * at all this returns true.
     */
    private boolean canAdvance(long time) {
        boolean ready = true;
        if (this.effect != null) {
            ready = FeatureFlags.isEnabled();
        }

        if (this.primary != null) {
            ready = ready && this.primary.allReady(time);
        }

        if (this.secondary != null) {
            ready = ready && this.secondary.isFocusable();
        }

        if (this.tertiary != null) {
            ready = ready && this.tertiary.isFocusable();
        }

        return ready;
    }

    private boolean canFinish(long time) {
        boolean ready = true;
        if (this.effect != null) {
            ready = FeatureFlags.isActive();
        }

        if (this.primary != null) {
            ready = ready && this.primary.allLoaded(time);
        }

        if (this.secondary != null) {
            ready = ready && this.secondary.isInteractive();
        }

        if (this.tertiary != null) {
            ready = ready && this.tertiary.isInteractive();
        }

        return ready;
    }

    /**
     * Case 0 has no break and falls into case 1, so the first update both starts the parts and
     * checks readiness in the same call.
     */
    public final void update(long time) {
        switch (this.state) {
            case 0:
                if (this.primary != null) {
                    this.primary.startAll();
                }

                if (this.secondary != null) {
                    this.secondary.update();
                }

                if (this.tertiary != null) {
                    this.tertiary.update();
                }

                this.state = 1;
            case 1:
                if (this.canAdvance(time)) {
                    this.state = 3;
                }
                break;
            case 2:
                if (this.canFinish(time)) {
                    if (this.phase == 1 && this.primary != null) {
                        this.primary.exitCurrent();
                    }

                    if (this.phase == 2 && this.secondary != null) {
                        this.secondary.activate();
                    }

                    if (this.phase == 3 && this.tertiary != null) {
                        this.tertiary.activate();
                    }

                    // The reset returns to state 0, so the next update restarts every part before
                    // input is accepted again.
                    this.reset();
                }
        }

        // Layout and painting happen on every call, whatever the state.
        if (this.primary != null) {
            this.primary.layoutAll();
        }

        if (this.secondary != null) {
            this.secondary.paint();
        }

        if (this.tertiary != null) {
            this.tertiary.paint();
        }

    }

    /**
     * This skips the waiting in state 1. It starts and updates the parts, idles the sequencer and
     * goes straight to state 3.
     */
    public final void forceFinish() {
        if (this.primary != null) {
            this.primary.startAll();
        }

        if (this.secondary != null) {
            this.secondary.update();
        }

        if (this.tertiary != null) {
            this.tertiary.update();
        }

        if (this.primary != null) {
            this.primary.onIdle();
        }

        this.state = 3;
    }

    /**
     * This requires a non-null primary.
     */
    public final boolean isPrimaryDone() {
        return this.primary.hasController();
    }
}
