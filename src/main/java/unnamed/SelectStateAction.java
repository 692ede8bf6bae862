/*
 * Task that sets Game.exitLocked and then selects, and so resets, one fixed entry of a StateList.
 */
package unnamed;

public final class SelectStateAction extends Task {

    private StateList stateList;
    private int stateIndex;

    public SelectStateAction(StateList stateList, int stateIndex) {
        this.stateList = stateList;
        this.stateIndex = stateIndex;
    }

    public final void run() {
        Game.exitLocked = true;
        stateList.select(stateIndex);
    }
}
