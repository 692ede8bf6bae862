/*
 * A one-line text widget whose text is looked up by id; it keeps the font height in the inherited
 * width field as its row height and the text width in x.
 */
package unnamed;

public final class MenuLabel extends Widget {

    public String text;

    public MenuLabel(Task t, int nid) {
        super(t);
        enabled = false;
        text = Strings.getString(nid);
        measure();
        x = Clock.getTextWidth(text);
    }

    public final void update() {
    }

    /**
     * When enabled, selects font 1 and fills a bar of row height across the screen with black
     * lines along both edges, since drawRect with height 0 draws a line.
     */
    public final void paint() {
        boolean isEnabled = false;

        if (enabled) {
            isEnabled = true;
            Game.graphics.setColor(0xa50102);
            Game.graphics.fillRect(0, y, Game.screenWidth, width);
            Game.graphics.setColor(0);
            Game.graphics.drawRect(0, y, Game.screenWidth, 0);
            Game.graphics.drawRect(0, y + width, Game.screenWidth, 0);
        }

        Clock.setFont(isEnabled ? 1 : 0);
        Clock.drawText(text, index, y);
    }

    private void measure() {
        width = Clock.getFontHeight();
    }

    public final boolean isFocusable() {
        return true;
    }

    public final boolean isInteractive() {
        return true;
    }
}
