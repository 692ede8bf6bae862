/*
 * Task that sets the music flag to its stored value, saves options, then either plays the track
 * chosen by difficulty or stops music, and finally selects entry 0 of the target list and hides
 * its current entry.
 */
package unnamed;

public final class ApplyStateAction extends Task {
    private StateList target;
    private boolean value;

    public ApplyStateAction(TimedState game, StateList target, boolean value, Character difficultyLabel) {
        this.target = target;
        this.value = value;
    }

    public final boolean canStart() {
        return false;
    }

    public final void run() {
        Game.musicOn = this.value;
        OptionsStore.saveOptions();
        if (Game.musicOn) {
            // Difficulties cycle over three tracks: 1 gives track 0, 2 gives 1, 3 gives 2, 4 gives
            // 0 again. A difficulty of 0 gives -1 in Java, so no track starts.
            switch ((Game.difficulty - 1) % 3) {
                case 0:
                    Game.sound.playMusic(0);
                    break;
                case 1:
                    Game.sound.playMusic(1);
                    break;
                case 2:
                    Game.sound.playMusic(2);
            }
        } else {
            Game.sound.stopMusic();
        }

        this.target.select(0);
        target.hideCurrent();
    }
}
