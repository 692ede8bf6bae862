/*
 * Abstract base over ItemSource that adds enter, exit and update hooks, position accessors and a
 * draw that calls paint. Subclasses supply the three hooks.
 */
package unnamed;

public abstract class Handler
  extends ItemSource
{
  public Handler(Task task, int x, int y, int width)
  {
    super(task, x, y, width);
  }

  public abstract void onEnter();
  public abstract void onExit();
  public abstract void onUpdate();

  public void draw()
  {
    super.paint();
  }

  public boolean isVisible()
  {
    return true;
  }

  public boolean isFocusable()
  {
    return true;
  }

  public final void setX(int x)
  {
    this.x = x;
  }

  public final void setY(int y)
  {
    this.y = y;
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public final int getWidth()
  {
    return width;
  }

  /**
   * Height reports the width field, so height always equals width.
   */
  public final int getHeight()
  {
    return width;
  }
}
