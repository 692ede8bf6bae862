/*
 * Static holder of BitmapFont instances with one selected as current, used for all text drawing
 * and measuring. setGraphics must come first, since loadFont and duplicateFont do nothing without
 * a Graphics. Both append, so a font's id is its position in load order. The drawing and measuring
 * calls index the current font directly and throw if no font has been loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Clock {
    private static BitmapFont[] fonts;
    private static int currentFont;
    private static Graphics graphics;

    /**
     * Appends a copy of font src and recolours only the copy, whose id is the previous font count.
     * It does nothing when src is past the end.
     */
    public static void duplicateFont(int src, int color1, int color2) {
        if (graphics != null && fonts != null && src < fonts.length) {
            BitmapFont[] newFonts = new BitmapFont[fonts.length + 1];
            System.arraycopy(fonts, 0, newFonts, 0, fonts.length);
            newFonts[fonts.length] = fonts[src].copy();
            fonts = newFonts;
            fonts[fonts.length - 1].recolor(color1, color2);
        }
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void loadFont(String name) {
        if (graphics != null) {
            if (fonts == null) {
                fonts = new BitmapFont[1];
                fonts[0] = new BitmapFont(name, graphics);
            } else {
                BitmapFont[] newFonts = new BitmapFont[fonts.length + 1];
                System.arraycopy(fonts, 0, newFonts, 0, fonts.length);
                newFonts[fonts.length] = new BitmapFont(name, graphics);
                fonts = newFonts;
            }
        }
    }

    public static void setFont(int id) {
        if (id >= 0 && id < fonts.length) {
            currentFont = id;
        }
    }

    /**
     * Bit 0x8 shifts x left by half the text width, and bit 0x4 shifts y up by half the row
     * height; without it, bit 0x20 shifts y up by a whole row. Bit 0x2 draws right-aligned from x.
     * Example: text 40 wide at x 100 with 0x8 starts at 80.
     */
    public static void drawAligned(String text, int x, int y, int flags) {
        if ((flags & 0x8) != 0) {
            x -= fonts[currentFont].stringWidth(text) >> 1;
        }
        if ((flags & 0x4) != 0) {
            y -= fonts[currentFont].rowHeight >> 1;
        } else if ((flags & 0x20) != 0) {
            y -= fonts[currentFont].rowHeight;
        }
        if ((flags & 0x2) != 0) {
            fonts[currentFont].drawStringRight(text, x, y);
        } else {
            fonts[currentFont].drawString(text, x, y);
        }
    }

    public static void drawText(String text, int x, int y) {
        fonts[currentFont].drawString(text, x, y);
    }
    
    public static void drawTextOutlined(String text, int x, int y) {
        fonts[currentFont].drawStringBottom(text, x, y);
    }

    public static void drawTextAlt(String text, int x, int y) {
        fonts[currentFont].drawStringUp(text, x, y);
    }

    public static int getTextWidth(String text) {
        return fonts[currentFont].stringWidth(text);
    }

    /**
     * An out-of-range id gives 0 instead of throwing, as in getFontHeightAt.
     */
    public static int getTextWidthIn(String text, int fontId) {
        return (fontId >= 0 && fontId < fonts.length) ? fonts[fontId].stringWidth(text) : 0;
    }

    public static void setFontStyle(int style, int fontId) {
        if (fontId >= 0 && fontId < fonts.length) {
            fonts[fontId].setSpacing(style);
        }
    }

    public static int getFontHeightAt(int fontId) {
        return (fontId >= 0 && fontId < fonts.length) ? fonts[fontId].rowHeight : 0;
    }

    public static int getFontHeight() {
        return fonts[currentFont].rowHeight;
    }

    public static int getFontBaseline() {
        return fonts[currentFont].glyphHeight;
    }
}
