/*
 * A wrapped text box of a tutorial panel, maxWidth wide (getX) and as high as its lines (getWidth);
 * each line is centred in the box.
 */
package unnamed;

public final class MenuItem extends ItemSource {
    public MenuItem(Task task, int width, String text) {
        super(task, width, 6, 0);
        wrap(text);
        x = maxWidth;
    }

    public final int measureText(String text) {
        return Clock.getTextWidth(text);
    }

    public final int getLineHeight() {
        return Clock.getFontHeight();
    }

    public final void drawLine(String line, int left, int top, int width) {
        Clock.drawText(line, left + (x - width >> 1), top);
    }

    public final void update() {
    }
}
