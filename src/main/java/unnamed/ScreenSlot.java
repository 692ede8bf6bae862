package unnamed;

public final class ScreenSlot {

    public Event screen;
    public StateListener current;

    public ScreenSlot(Event host) {
        current = null;
        screen = host;
    }

    public final void show() {
        if (current != null) {
            current.onEnter(screen);
            return;
        } else {
            return;
        }
    }

    public final void replace(StateListener next) {
        if (current != null) {
            current = next;
            current.onExit(screen);
            return;
        } else {
            return;
        }
    }

    public final void activate(StateListener next) {
        if (current == null) {
            current = next;
            current.onExit(screen);
            return;
        } else {
            replace(next);
            return;
        }
    }

    public final void clear() {
        screen = null;
        current = null;
    }
}
