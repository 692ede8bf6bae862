/*
 * Menu action that selects a fixed entry of a StateList; its start check clears Game.exitLocked
 * and always allows starting.
 */
package unnamed;

public final class SelectCommand extends Task {
	private StateList screen;
	private int index;

	public SelectCommand(StateList screen, int index) {
		this.screen = screen;
		this.index = index;
	}

	public final boolean canStart() {
		Game.exitLocked = false;
		return true;
	}

	public final void run() {
		screen.select(index);
	}
}
