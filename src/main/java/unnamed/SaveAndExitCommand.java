/*
 * Menu action that, when built to save, clears flags, writes the options and selects entry 9 of
 * the given StateList; otherwise it only selects entry 1.
 */
package unnamed;

public final class SaveAndExitCommand extends Task {
	private StateList screen;
	private boolean saveOnExit;

	public SaveAndExitCommand(StateList screen, boolean saveOnExit) {
		this.screen = screen;
		this.saveOnExit = saveOnExit;
	}

	public final void run() {
		int index;
		StateList screen;
		if (saveOnExit) {
			Game.clearFlags();
			OptionsStore.saveOptions();
			screen = this.screen;
			index = 9;
		} else {
			screen = this.screen;
			index = 1;
		}
		screen.select(index);
	}
}
