/*
 * Task that, when run, selects its stored item index in the menu and then hides the current entry;
 * canStart always returns false.
 */
package unnamed;

public final class MenuAction extends Task
{
    public StateList menu;
	public int itemIndex;
    
    public MenuAction(final StateList menu, final int itemIndex) {
        this.menu = menu;
        this.itemIndex = itemIndex;
    }
    
    public final boolean canStart() {
        return false;
    }
    
    public final void run() {
        this.menu.select(this.itemIndex);
        this.menu.hideCurrent();
    }
}
