/*
 * A page whose items (or controller) slide in when it is shown and out when it is left: scroll
 * runs from 0 to 4096 in about 250 ms. target is the start offset, a scaled 176 to the left for
 * items or a scaled 220 down for a controller; subclasses read both in layoutAll.
 */
package unnamed;

public abstract class RowSequencer extends Sequencer {
    public int scroll;
    public int target;

    public void startAll() {
        super.startAll();
        scroll = 0;
        target = controller == null ? ImageScaler.scaledX(-176) : ImageScaler.scaledY(220);
    }

    public boolean allReady(long elapsed) {
        scroll += elapsed * 262L >> 4;
        if (scroll > 4096) {
            scroll = 4096;
            return true;
        }
        return false;
    }

    public void onIdle() {
        scroll = 4096;
    }

    public boolean allLoaded(long elapsed) {
        allReady(-elapsed);
        if (scroll <= 0) {
            scroll = 0;
            return true;
        }
        return false;
    }
}
