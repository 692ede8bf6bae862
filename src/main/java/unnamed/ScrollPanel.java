/*
 * Help text panel that can take focus. It wraps a localized body, draws a title with an outline,
 * and scrolls the body inside a clip whose bottom is the bottom argument, beside a scroll bar
 * whose thumb follows the offset. scrollUp and scrollDown move the offset, held in scrollVel, in
 * steps of 3 between 0 and the hidden height, and update resets it to 0.
 */
package unnamed;

public final class ScrollPanel extends ItemSource {
	private String helpText;
	private String title;
	private int titleX;
	private int initialY;
	private int visibleHeight;
	private int scrollVel;
	private int scrollStep;
	private int minScrollBarY;
	private int maxScrollBarY;
	private int maxScrollBarHeight;
	private int canvasX;
	private int canvasY;
	private int canvasWidth;
	private int canvasHeight;

	private static int getScrollBarWidth() {
		return ImageScaler.scaledX(5);
	}

	public ScrollPanel(Task task, int textId, int titleId, int bottom) {
		super(task, Game.screenWidth - 10, ImageScaler.scaledX(10), 0);
		this.index = ImageScaler.scaledX(0);
		this.y = ImageScaler.scaledY(0);
		initialY = bottom;
		// Height reserved for the title: one font line plus half the padding.
		visibleHeight = (this.padding >> 1) + Clock.getFontHeight();
		this.helpText = Strings.getString(textId);
		wrap(this.helpText);
		this.title = Strings.getString(titleId);
		titleX = this.maxWidth - Clock.getTextWidth(this.title) >> 1;
		scrollStep = 3;
		// minScrollBarY holds the track length (the space below the title) and maxScrollBarY the
		// thumb length, the track scaled by visible over total height. For example, a 100 track
		// with 50 of 200 pixels visible gives a 25 thumb.
		minScrollBarY = bottom - visibleHeight - 2 * this.padding;
		maxScrollBarHeight = getScrollBarWidth();
		maxScrollBarY = minScrollBarY * getWidth() / getTotalHeight();
		canvasX = 0;
		canvasY = -1;
		canvasWidth = Game.screenWidth;
		canvasHeight = -1;
	}

	public final void scrollUp() {
		scrollVel = Math.max(0, scrollVel - scrollStep);
	}

	public final void scrollDown() {
		// The largest offset is the hidden height, total minus visible.
		scrollVel = Math.min(getTotalHeight() - getWidth(), scrollVel + scrollStep);
	}

	public final void update() {
		scrollVel = 0;
	}

	public final boolean isFocusable() {
		return true;
	}

	public final boolean isInteractive() {
		return true;
	}

	public final void paint() {
		Clock.setFont(0);
		// Saves the caller's clip so it can be restored at the end, since two narrower clips are
		// set in between.
		int clipX = Game.graphics.getClipX();
		int clipY = Game.graphics.getClipY();
		int clipWidth = Game.graphics.getClipWidth();
		int clipHeight = Game.graphics.getClipHeight();
		int inset = this.y + (this.padding >> 1);
		canvasY = this.y;
		canvasHeight = initialY - canvasY;
		Game.graphics.setClip(canvasX, canvasY, canvasWidth, canvasHeight);
		Clock.setFont(2);
		// Six offset copies in font 2 surround the title before font 0 draws it on top.
		Clock.drawText(title, titleX + 1, inset - 1);
		Clock.drawText(title, titleX - 1, inset + 1);
		Clock.drawText(title, titleX - 1, inset - 1);
		Clock.drawText(title, titleX + 1, inset + 2);
		Clock.drawText(title, titleX + 2, inset + 1);
		Clock.drawText(title, titleX + 2, inset + 2);
		Clock.setFont(0);
		Clock.drawText(title, titleX, inset);
		// The second clip starts below the title, so scrolled body lines can't paint over it.
		canvasY = this.y + visibleHeight + this.padding;
		canvasHeight = initialY - canvasY;
		Game.graphics.setClip(canvasX, canvasY, canvasWidth, canvasHeight);
		int barX = Game.screenWidth - 7;
		int barWidth = maxScrollBarHeight;
		int barY = this.y + visibleHeight + this.padding;
		int trackHeight = minScrollBarY;
		Game.graphics.setColor(0xffffff);
		Game.graphics.drawRect(barX, barY, barWidth, trackHeight);
		int thumbHeight = maxScrollBarY;
		// The thumb moves in proportion to offset over hidden height; the step is skipped when
		// everything fits, which avoids a zero divisor.
		if (getTotalHeight() - getWidth() > 0)
			barY += (minScrollBarY - maxScrollBarY) * scrollVel / (getTotalHeight() - getWidth());
		Game.graphics.fillRect(barX, barY, barWidth, thumbHeight);
		super.paint();
		Game.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void drawLine(String row, int offset, int line, int width) {
		// Body lines are pushed below the title and shifted up by the scroll offset.
		Clock.drawText(row, offset, (line + visibleHeight + this.padding) - scrollVel);
	}

	public final int getLineHeight() {
		return Clock.getFontHeight();
	}

	public final void updateHeight() {
		// Visible height is the smaller of the space under the title and the full text height,
		// stored in width.
		width = Math.min(initialY - visibleHeight, getTotalHeight());
	}

	public final int measureText(String row) {
		return Clock.getTextWidth(row);
	}
}
