/*
 * Task that stores a fixed music choice and saves the options before selecting or resuming on
 * Game.sound, then selects entry 1 of its StateList and calls hideCurrent on it; canStart returns
 * false.
 */
package unnamed;

public final class SoundToggleAction extends Task {

    private StateList stateList;
    private boolean enabled;

    public SoundToggleAction(StateList stateList, boolean enabled) {
        this.stateList = stateList;
        this.enabled = enabled;
    }

    public final boolean canStart() {
        return false;
    }

    public final void run() {
        Game.musicOn = enabled;
        OptionsStore.saveOptions();
        if (Game.musicOn) {
            Game.sound.select(0);
        } else {
            Game.sound.resumeCurrent();
        }
        stateList.select(1);
        stateList.hideCurrent();
    }
}
