/*
 * IconLabel variant that always paints its highlight band, whatever enabled is, and draws the
 * wrapped lines itself. Each line is offset by index plus padding and placed one line height plus
 * spacing below the last.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageRowLabel extends IconLabel {
	public ImageRowLabel(Task task, int header) {
		super(task, header);
	}

	public ImageRowLabel(Task task, int header, Image image) {
		super(task, header, image);
	}

	public final void paint() {
		Game.graphics.setColor(0xa50102);
		Game.graphics.fillRect(0, y, Game.screenWidth, width);
		Game.graphics.setColor(0);
		Game.graphics.drawRect(0, y, Game.screenWidth, 0);
		Game.graphics.drawRect(0, y + width, Game.screenWidth, 0);

		for (int i = 0; i < lineCount; i++)
			drawLine(lines[i], index + padding, y + i * (getLineHeight() + lineSpacing), lineWidths[i]);
	}
}
