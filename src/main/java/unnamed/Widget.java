/*
 * Base of on-screen menu items. It holds position fields, an enabled flag and an optional Task,
 * which activate runs and canActivate consults, while subclasses supply paint and update.
 */
package unnamed;

public abstract class Widget {
	public int index;
	public int y;
	public int x;
	public int width;
	public Task command;
	public boolean enabled;

	public Widget(Task task) {
		command = task;
	}

	public final void activate() {
		if (command != null)
			command.run();
	}

	public final void enable() {
		enabled = true;
	}

	public final void disable() {
		enabled = false;
	}

	/**
	 * With no command the widget can't activate; otherwise the task's isInterruptible answer
	 * decides.
	 */
	public final boolean canActivate() {
		if (command == null)
			return false;
		else
			return command.isInterruptible();
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean isInteractive() {
		return true;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setY(int value) {
		y = value;
	}

	public int getIndex() {
		return index;
	}

	public int getY() {
		return y;
	}

	public int getX() {
		return x;
	}

	public int getWidth() {
		return width;
	}

	public abstract void paint();

	public abstract void update();
}
