/*
 * Task that, when run, sets Game.stageLevel to its level and makes Game.screens[index] the next
 * screen; canStart also clears Game.exitLocked.
 */
package unnamed;

public final class MenuAction2
  extends Task
{
  private int index;
  private int level;
  
  public MenuAction2(int index, int level)
  {
    this.level = level;
    this.index = index;
  }
  
  public final boolean canStart()
  {
    Game.exitLocked = false;
    
    return true;
  }
  
  public final void run()
  {
    Game.stageLevel = level;
    if (index == 5) {}
    Game.screenManager.setNextScreen(Game.screens[index]);
  }
  
  public final boolean isInterruptible()
  {
    return true;
  }
}
