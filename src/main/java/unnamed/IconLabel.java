/*
 * A full-width text row that can't take part in input. It wraps a localized string and, once
 * enabled, draws it on a filled highlight band in font 1, with an optional icon left of the text.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class IconLabel extends ItemSource {
	private Image icon;

	public IconLabel(Task task, int header) {
		super(task, Game.screenWidth, 6, 0);
		this.enabled = false;
		wrap(Strings.getString(header));
		icon = null;
	}

	public IconLabel(Task task, int header, Image image) {
		super(task, Game.screenWidth, 6, 0);
		this.enabled = false;
		wrap(Strings.getString(header));
		icon = image;
	}

	/**
	 * When enabled, fills a band across the screen and draws lines along its top and bottom edges;
	 * the width field serves as the row's height here.
	 */
	public void paint() {
		if (enabled) {
			Game.graphics.setColor(0xa50102);
			Game.graphics.fillRect(0, y, Game.screenWidth, width);
			Game.graphics.setColor(0);
			Game.graphics.drawRect(0, y, Game.screenWidth, 0);
			Game.graphics.drawRect(0, y + width, Game.screenWidth, 0);
		}
		super.paint();
	}

	public final void drawLine(String row, int offset, int line, int width) {
		// Shifts the line by half the difference between x and the line's width, centring it
		// within x.
		offset = offset + (x - width >> 1);
		int format = 0;
		if (enabled) {
			// The icon sits one pixel left of the text and is vertically centred on the line
			// height.
			if (icon != null)
				AlignDraw.drawAlignedImage(icon, offset - icon.getWidth() - 1, line + (getLineHeight() - icon.getHeight() >> 1) + 1, 0x555000);
			format = 1;
		}
		Clock.setFont(format);
		Clock.drawText(row, offset, line);
	}

	public final int getLineHeight() {
		return Clock.getFontHeight();
	}

	public final int measureText(String row) {
		return Clock.getTextWidth(row);
	}

	/**
	 * Total height of the wrapped lines with spacing only between them, e.g. 3 lines of 10 with
	 * spacing 2 give 34, stored in width.
	 */
	public final void updateHeight() {
		width = lineCount * (getLineHeight() + lineSpacing) - lineSpacing;
	}

	public final void update() {}
}
