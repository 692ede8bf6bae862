/*
 * Task that, when run, selects the stored index on its target StateList.
 */
package unnamed;

public final class CommandTask extends Task
{

  public final void run()
  {
    this.target.select(index);
  }

  public StateList target;

  public int index;

  public CommandTask(StateList target, int x)
  {
    this.target = target;
    index = x;
  }
}
