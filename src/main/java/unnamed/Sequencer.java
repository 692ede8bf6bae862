/*
 * The item list of one menu page (Sequencer2.primary). Items whose command can run are the
 * selectable ones; the selected item is the enabled one, which paints itself highlighted. advance
 * and retreat move the selection to the next or previous selectable item, wrapping round only when
 * looping is set. A page with a controller (a ScrollPanel) shows that panel instead, and advance and
 * retreat scroll it. Subclasses lay the items out in layoutAll and may animate them through
 * allReady (slide in), allLoaded (slide out) and onIdle (skip to the end of the slide).
 */
package unnamed;

public abstract class Sequencer {
    public Widget[] states;
    public ScrollPanel controller;
    public boolean looping;
    private int current = -1;

    public final void addState(Widget state) {
        if (states == null) {
            states = new Widget[1];
            states[0] = state;
        } else {
            Widget[] newStates = new Widget[states.length + 1];
            System.arraycopy(states, 0, newStates, 0, states.length);
            newStates[states.length] = state;
            states = newStates;
        }
    }

    /**
     * Called when the page is shown. The first selectable item is selected only if nothing is
     * selected yet, so a page keeps its selection between visits.
     */
    public void startAll() {
        if (controller != null) {
            controller.update();
        }
        if (states == null) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            states[i].update();
        }
        if (current < 0) {
            move(1);
        }
    }

    public abstract void layoutAll();

    public boolean allReady(long elapsed) {
        return true;
    }

    public void onIdle() {
    }

    public boolean allLoaded(long elapsed) {
        return true;
    }

    public final void advance() {
        if (controller != null) {
            controller.scrollDown();
        } else {
            move(1);
        }
    }

    public final void retreat() {
        if (controller != null) {
            controller.scrollUp();
        } else {
            move(-1);
        }
    }

    public final Widget currentState() {
        if (states == null || current < 0) {
            return null;
        }
        return states[current];
    }

    // Runs the selected item's command.
    public final void exitCurrent() {
        if (states != null && current >= 0) {
            states[current].activate();
        }
    }

    public final boolean hasController() {
        return controller != null;
    }

    private void move(int step) {
        if (states == null) {
            return;
        }
        int i = current;
        for (int n = 0; n < states.length; n++) {
            i += step;
            if (i < 0 || i >= states.length) {
                if (!looping && current >= 0) {
                    return;
                }
                i = i < 0 ? states.length - 1 : 0;
            }
            if (states[i].canActivate()) {
                if (current >= 0) {
                    states[current].disable();
                }
                current = i;
                states[i].enable();
                return;
            }
        }
    }
}
