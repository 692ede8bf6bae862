/*
 * Keeps an ordered list of Sequencer2 entries and one current index, forwarding control calls to
 * the current entry; with nothing added, getIndex returns -1 and every other call except add and
 * isCurrentDone does nothing.
 */
package unnamed;

public final class StateList {

    private Sequencer2[] items;
    private int index = 0;

    /**
     * Grows by exactly one slot per add, copying all existing entries each time.
     */
    public final void add(Sequencer2 state) {
        if (items == null) {
            items = new Sequencer2[1];
            items[0] = state;
        } else {
            Sequencer2[] newItems = new Sequencer2[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[items.length] = state;
            items = newItems;
        }
    }

    public final void select(int index) {
        // Only the upper bound is checked; an accepted index becomes current and its entry is
        // reset.
        if (items == null || index >= items.length)
            return;
        this.index = index;
        items[index].reset();
    }

    public final int getIndex() {
        if (items == null)
            return -1;
        return index;
    }

    public final void update(long dt) {
        if (items == null)
            return;
        items[index].update(dt);
    }

    /**
     * The names differ from the calls: start runs stepPrimary, pause stepSecondary, resume
     * startPrimary, stop startSecondary, hide forceFinish.
     */
    public final void startCurrent() {
        if (items == null)
            return;
        items[index].stepPrimary();
    }

    public final void pauseCurrent() {
        if (items == null)
            return;
        items[index].stepSecondary();
    }

    public final void resumeCurrent() {
        if (items == null)
            return;
        items[index].startPrimary();
    }

    public final void stopCurrent() {
        if (items == null)
            return;
        items[index].startSecondary();
    }

    public final void hideCurrent() {
        if (items == null)
            return;
        items[index].forceFinish();
    }

    public final void goTo(int index) {
        select(index);
    }

    /**
     * Needs at least one add first, since items is not checked here.
     */
    public final boolean isCurrentDone() {
        return items[index].isPrimaryDone();
    }
}
