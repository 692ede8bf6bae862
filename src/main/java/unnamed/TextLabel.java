/*
 * Non-interactive label that draws a string looked up by id along the bottom of the screen. It
 * aligns left or right with a 2-pixel margin and sets its width to the font height.
 */
package unnamed;

public final class TextLabel
  extends Widget
{
  private String      content;
  private boolean     leftAligned;

  public TextLabel(Task parent, int name, int alignment)
  {
    super(parent);

    // Labels are not interactive
    enabled = false;

    // Set properties
    content = Strings.getString(name);
    // The width depends only on the font height, not on the text.
    computeWidth();

    // Only alignment 0 aligns left; any other value aligns right.
    leftAligned = alignment == 0;
  }

  public final void paint()
  {
    Clock.setFont(0);

    String text;
    int x;

    if(leftAligned)
    {
      text = content;
      x = 2;
    } else
    {
      text = content;
      // Right alignment ends the text 2 pixels from the screen edge; for example, screen 240 and
      // text width 50 give x 188.
      x = Game.screenWidth - Clock.getTextWidth(content) - 2;
    }

    Clock.drawText(
        text,
        x,
        Game.screenHeight - Clock.getFontHeight() - 2);
  }

  public final void update()
  {
    // Each update forces the label back to disabled.
    enabled = false;
  }

  private void computeWidth()
  {
    width = Clock.getFontHeight();
  }
}
