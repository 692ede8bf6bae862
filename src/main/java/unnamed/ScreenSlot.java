/*
 * Holds at most one StateListener and passes the host Event to it on each tick; installing a
 * listener calls its onEnter, and the listener it displaces gets no call.
 */
package unnamed;

public final class ScreenSlot {

    public Event event;
    public StateListener current;

    public ScreenSlot(Event host) {
        current = null;
        event = host;
    }

    public final void tick() {
        if (current != null) {
            current.onTick(event);
            return;
        } else {
            return;
        }
    }

    /**
     * Does nothing while the slot is empty, so only activate can fill an empty slot.
     */
    public final void replace(StateListener next) {
        if (current != null) {
            current = next;
            current.onEnter(event);
            return;
        } else {
            return;
        }
    }

    public final void activate(StateListener next) {
        if (current == null) {
            current = next;
            current.onEnter(event);
            return;
        } else {
            replace(next);
            return;
        }
    }

    public final void clear() {
        event = null;
        current = null;
    }
}
