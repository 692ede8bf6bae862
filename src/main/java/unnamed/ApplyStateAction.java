package unnamed;

public final class ApplyStateAction extends Task {
    private StateList target;
    private boolean value;

    public ApplyStateAction(Game game, StateList target, boolean value, Callback difficultyLabel) {
        this.target = target;
        this.value = value;
    }

    public final boolean canStart() {
        return false;
    }

    public final void run() {
        Game2.musicOn = this.value;
        OptionsStore.saveOptions();
        if (Game2.musicOn) {
            switch ((Game2.difficulty - 1) % 3) {
                case 0:
                    Game2.gameCanvas.playMusic(0);
                    break;
                case 1:
                    Game2.gameCanvas.playMusic(1);
                    break;
                case 2:
                    Game2.gameCanvas.playMusic(2);
            }
        } else {
            Game2.gameCanvas.stopMusic();
        }

        this.target.select(0);
        target.hideCurrent();
    }
}
