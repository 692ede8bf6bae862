/*
 * Places strings and images on a fixed-size target by alignment code, turning an inset or offset
 * measured from an edge or the centre into a top-left position. setTarget stores the Graphics, the
 * target size and the mask in static fields that every later call shares, so it must run before
 * either draw method; until then the mask is 0 and graphics is null. drawAlignedString measures
 * text with Clock and draws through Clock.drawText, while drawAlignedImage measures the image
 * itself and draws through the stored Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AlignDraw {

    /**
     * Receives every image drawn here; it is null until setTarget runs, so an image call made
     * before that throws NullPointerException.
     */
    private static Graphics graphics;
    /**
     * Target width and height, used to turn insets from the right and bottom edges and offsets
     * from the centre into coordinates.
     */
    private static int WIDTH;
    private static int HEIGHT;
    /**
     * Mask applied to each alignment code; 0xf00f keeps bits 12 to 15 and 0 to 3, so a caller's
     * 0x777000 reduces to 0x7000 and 0xbbb000 to 0xB000.
     */
    private static int RIGHT;

    /**
     * Replaces all four shared fields at once, so one call retargets every later draw.
     */
    public static void setTarget(Graphics targetGraphics, int width, int height) {
        graphics = targetGraphics;
        WIDTH = width;
        HEIGHT = height;
        RIGHT = 0xf00f;
    }

    // Alignment codes: 0x1000/0x2000/0x3000 = left/right/horizontal centre, 0x4000/0x8000/0xC000 = top/bottom/vertical centre.
    // The same pattern shifted by 4 or 8 bits selects output rotated by 90 or 270 degrees.
    public static void drawAlignedString(String text, int x, int y, int alignment) {
        // The masked code alone picks the branch; a code with any of bits 0 to 3 set, or one such
        // as 0x1000 with no vertical bit, matches no case and the string is not drawn at all.
        switch (alignment & RIGHT) {
            case 0x5000:
                // Top-left: x and y pass through unchanged.
                Clock.drawText(text, x, y);
                break;
            case 0x6000:
                // Right: x is an inset from the right edge; with WIDTH 240, a text 50 wide and x
                // 2, the text starts at 188.
                Clock.drawText(text, WIDTH - Clock.getTextWidth(text) - x, y);
                break;
            case 0x7000:
                // Horizontal centre: x shifts the centred text; WIDTH 240 and text width 50 give
                // 120 - 25 + x = 95 + x, each half rounded down by its own >> 1.
                Clock.drawText(text, (WIDTH >> 1) - (Clock.getTextWidth(text) >> 1) + x, y);
                break;
            case 0x9000:
                // Bottom: y is an inset from the bottom edge; HEIGHT 320, font height 16 and y 2
                // put the text top at 302.
                Clock.drawText(text, x, HEIGHT - y - Clock.getFontHeight());
                break;
            case 0xA000:
                Clock.drawText(text, WIDTH - Clock.getTextWidth(text) - x, HEIGHT - Clock.getFontHeight() - y);
                break;
            case 0xB000:
                Clock.drawText(text, (WIDTH >> 1) - (Clock.getTextWidth(text) >> 1) + x, HEIGHT - y - Clock.getFontHeight());
                break;
            case 0xD000:
                // Vertical centre: y shifts the text from the middle; HEIGHT 320 and font height
                // 16 give 160 - 8 + y = 152 + y.
                Clock.drawText(text, x, (HEIGHT >> 1) - (Clock.getFontHeight() >> 1) + y);
                break;
            case 0xE000:
                Clock.drawText(text, WIDTH - Clock.getTextWidth(text) - x, (HEIGHT >> 1) - (Clock.getFontHeight() >> 1) + y);
                break;
            case 0xF000:
                // Both sums combined, so x 0 and y 0 put the text's middle on the target's middle,
                // within rounding.
                Clock.drawText(text, (WIDTH >> 1) - (Clock.getTextWidth(text) >> 1) + x,
                        (HEIGHT >> 1) - (Clock.getFontHeight() >> 1) + y);
                break;
            case 0x50000:
                Clock.drawTextOutlined(text, WIDTH - y, x);
                break;
            case 0x60000:
                Clock.drawTextOutlined(text, WIDTH - y, HEIGHT - Clock.getTextWidth(text) - x);
                break;
            case 0x70000:
                Clock.drawTextOutlined(text, WIDTH - y, (HEIGHT >> 1) - (Clock.getTextWidth(text) >> 1) + x);
                break;
            case 0x90000:
                Clock.drawTextOutlined(text, y + Clock.getFontHeight(), x);
                break;
            case 0xA0000:
                Clock.drawTextOutlined(text, y + Clock.getFontHeight(), HEIGHT - Clock.getTextWidth(text) - x);
                break;
            case 0xB0000:
                Clock.drawTextOutlined(text, y + Clock.getFontHeight(), (HEIGHT >> 1) - (Clock.getTextWidth(text) >> 1) + x);
                break;
            case 0xD0000:
                Clock.drawTextOutlined(text, (WIDTH >> 1) + (Clock.getFontHeight() >> 1) - y, x);
                break;
            case 0xE0000:
                Clock.drawTextOutlined(text, (WIDTH >> 1) + (Clock.getFontHeight() >> 1) - y, HEIGHT - Clock.getTextWidth(text) - x);
                break;
            case 0xF0000:
                Clock.drawTextOutlined(text, (WIDTH >> 1) + (Clock.getFontHeight() >> 1) - y, (HEIGHT >> 1) - (Clock.getTextWidth(text) >> 1) + x);
                break;
            case 0x500000:
                Clock.drawTextAlt(text, y, HEIGHT - x);
                break;
            case 0x600000:
                Clock.drawTextAlt(text, y, x + Clock.getTextWidth(text));
                break;
            case 0x700000:
                Clock.drawTextAlt(text, y, (HEIGHT >> 1) + (Clock.getTextWidth(text) >> 1) - x);
                break;
            case 0x900000:
                Clock.drawTextAlt(text, WIDTH - y - Clock.getFontHeight(), HEIGHT - x);
                break;
            case 0xA00000:
                Clock.drawTextAlt(text, WIDTH - y - Clock.getFontHeight(), x + Clock.getTextWidth(text));
                break;
            case 0xB00000:
                Clock.drawTextAlt(text, WIDTH - y - Clock.getFontHeight(), (HEIGHT >> 1) + (Clock.getTextWidth(text) >> 1) - x);
                break;
            case 0xD00000:
                Clock.drawTextAlt(text, (WIDTH >> 1) - (Clock.getFontHeight() >> 1) + y, HEIGHT - x);
                break;
            case 0xE00000:
                Clock.drawTextAlt(text, (WIDTH >> 1) - (Clock.getFontHeight() >> 1) + y, x + Clock.getTextWidth(text));
                break;
            case 0xF00000:
                Clock.drawTextAlt(text, (WIDTH >> 1) - (Clock.getFontHeight() >> 1) + y, (HEIGHT >> 1) + (Clock.getTextWidth(text) >> 1) - x);
                break;
        }
    }

    /**
     * Uses the same codes and mask as drawAlignedString but measures the image with getWidth and
     * getHeight; MIDP treats anchor 0 as TOP|LEFT, so each computed point is the image's top-left
     * corner. There is no 0x5000 branch: top-left falls to default, which gives the same result.
     */
    public static void drawAlignedImage(Image img, int x, int y, int alignment) {
        switch (alignment & RIGHT) {
            case 0x6000:
                // Right: with WIDTH 240, an image 40 wide and x 2, the image's left edge lands at
                // 198.
                graphics.drawImage(img, WIDTH - img.getWidth() - x, y, 0);
                break;
            case 0x7000:
                graphics.drawImage(img, (WIDTH >> 1) - (img.getWidth() >> 1) + x, y, 0);
                break;
            case 0x9000:
                // Bottom: y runs from the bottom edge to the image's bottom, so HEIGHT 320, image
                // height 30 and y 5 give 285.
                graphics.drawImage(img, x, HEIGHT - img.getHeight() - y, 0);
                break;
            case 0xA000:
                graphics.drawImage(img, WIDTH - img.getWidth() - x, HEIGHT - img.getHeight() - y, 0);
                break;
            case 0xB000:
                graphics.drawImage(img, (WIDTH >> 1) - (img.getWidth() >> 1) + x, HEIGHT - img.getHeight() - y, 0);
                break;
            case 0xD000:
                graphics.drawImage(img, x, (HEIGHT >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 0xE000:
                graphics.drawImage(img, WIDTH - img.getWidth() - x, (HEIGHT >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 0xF000:
                // Centred: a 40 by 30 image on a 240 by 320 target with zero offsets lands at 100,
                // 145.
                graphics.drawImage(img, (WIDTH >> 1) - (img.getWidth() >> 1) + x, (HEIGHT >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 0x50000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, WIDTH - y - img.getHeight(), x, 0);
                break;
            case 0x60000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, WIDTH - y - img.getHeight(), HEIGHT - img.getWidth() - x, 0);
                break;
            case 0x70000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, WIDTH - y - img.getHeight(), (HEIGHT >> 1) - (img.getWidth() >> 1) + x, 0);
                break;
            case 0x90000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y, x, 0);
                break;
            case 0xA0000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y, HEIGHT - img.getWidth() - x, 0);
                break;
            case 0xB0000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, y, (HEIGHT >> 1) - (img.getWidth() >> 1) + x, 0);
                break;
            case 0xD0000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, (WIDTH >> 1) - (img.getHeight() >> 1) - y, x, 0);
                break;
            case 0xE0000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, (WIDTH >> 1) - (img.getHeight() >> 1) - y, HEIGHT - img.getWidth() - x, 0);
                break;
            case 0xF0000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, (WIDTH >> 1) - (img.getHeight() >> 1) - y, (HEIGHT >> 1) - (img.getWidth() >> 1) + x, 0);
                break;
            case 0x500000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y, HEIGHT - x - img.getWidth(), 0);
                break;
            case 0x600000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y, x, 0);
                break;
            case 0x700000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, y, (HEIGHT >> 1) - (img.getWidth() >> 1) - x, 0);
                break;
            case 0x900000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, WIDTH - img.getHeight() - y, HEIGHT - x - img.getWidth(), 0);
                break;
            case 0xA00000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, WIDTH - img.getHeight() - y, x, 0);
                break;
            case 0xB00000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, WIDTH - img.getHeight() - y, (HEIGHT >> 1) - (img.getWidth() >> 1) - x, 0);
                break;
            case 0xD00000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, (WIDTH >> 1) - (img.getHeight() >> 1) + y, HEIGHT - x - img.getWidth(), 0);
                break;
            case 0xE00000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, (WIDTH >> 1) - (img.getHeight() >> 1) + y, x, 0);
                break;
            case 0xF00000:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, (WIDTH >> 1) - (img.getHeight() >> 1) + y, (HEIGHT >> 1) - (img.getWidth() >> 1) - x, 0);
                break;
            default:
                // Also reached by any masked code with no branch, such as one with bits 0 to 3
                // set, so an image is drawn at x, y rather than skipped as a string would be.
                graphics.drawImage(img, x, y, 0);
        }
    }
}
