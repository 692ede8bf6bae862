package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemListView extends IconLabel
{
    public ItemListView(final Task task, final int n, final Image image) {
        super(task, n, image);
    }
    
    public final void paint() {
        for (int i = 0; i < super.itemCount; ++i) {
            super.drawText(super.items[i], super.originX + super.columnWidth, super.originY + i * (this.getFontHeight() + super.rowGap), super.values[i]);
        }
    }
}
