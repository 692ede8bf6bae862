/*
 * Paints each inherited text line, indented by index plus padding and stepping down by line height
 * plus lineSpacing for each line.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemListView extends IconLabel
{
    public ItemListView(final Task task, final int n, final Image image) {
        super(task, n, image);
    }
    
    public final void paint() {
        for (int i = 0; i < super.lineCount; ++i) {
            super.drawLine(super.lines[i], super.index + super.padding, super.y + i * (this.getLineHeight() + super.lineSpacing), super.lineWidths[i]);
        }
    }
}
