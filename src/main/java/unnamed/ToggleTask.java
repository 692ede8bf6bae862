/*
 * Task that always allows starting, clearing Game.exitLocked when asked, and when run picks the
 * next screen from enabled and Game.stageLevel.
 */
package unnamed;

public final class ToggleTask extends Task {
    private boolean enabled;

    public ToggleTask(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean canStart() {
        Game.exitLocked = false;
        return true;
    }

    /**
     * Stage levels 1 and 2 select screens 3 and 4 only while enabled, and every other case goes to
     * screen 0.
     */
    public final void run() {
        if (enabled) {
            switch (Game.stageLevel) {
                case 1:
                    Game.screenManager.setNextScreen(Game.screens[3]);
                    return;
                case 2:
                    Game.screenManager.setNextScreen(Game.screens[4]);
                    return;
            }
        }
        Game.screenManager.setNextScreen(Game.screens[0]);
    }
}
