/*
 * Renders text with a bitmap font cut from one image laid out as a 16-by-9 grid of glyph cells.
 * The constructor loads the image, records where each cell sits and measures each glyph's inked
 * width from pixel alpha. charIndex maps a character to a cell index, which the measuring and
 * drawing methods use to look up the glyph rectangle to copy. All drawing goes through one
 * Graphics shared by every instance and set by the public constructor. Recoloring swaps in a new
 * image of the same size, so the glyph tables stay valid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {

    /**
     * Holds the glyph sheet; stays null if anything in the constructor's loading or measuring
     * throws.
     */
    private Image image;

    /**
     * Top-left corner of each glyph cell in the image, indexed by the result of charIndex (0 to
     * 143).
     */
    private short[] glyphX;
    private short[] glyphY;

    /**
     * Drawn width of each glyph in pixels, taken from measureGlyph; it is also the advance before
     * spacing is added.
     */
    private byte[] glyphWidth;

    /**
     * Height of one grid row, the image height divided by 9; used to place cells and to bound the
     * measuring scan.
     */
    public byte rowHeight;

    /**
     * Height of the region copied per glyph; it starts equal to rowHeight.
     */
    public byte glyphHeight;

    /**
     * Width of one grid cell, the image width divided by 16.
     */
    private byte cellWidth;
    /**
     * Static, so every font draws to whichever Graphics the most recent public constructor call
     * supplied.
     */
    private static Graphics graphics;

    /**
     * Extra pixels added after each glyph's width when advancing to the next one.
     */
    private byte spacing;

    /**
     * Loads and measures the sheet at path; any exception is swallowed and leaves image null
     * rather than reaching the caller.
     */
    public BitmapFont(String path, Graphics graphics)
    {
        BitmapFont.graphics = graphics;

        try
        {
            image = Image.createImage(path);

            // the font image is a grid of 16 columns by 9 rows of glyphs
            glyphX = new short[144]; // 9 * 16
            glyphY = new short[glyphX.length];

            glyphWidth = new byte[glyphX.length];

            // Example: a 144 by 108 sheet gives rowHeight 12 and cellWidth 9.
            glyphHeight = rowHeight = (byte)(image.getHeight()/9);

            cellWidth = (byte)(image.getWidth()/16);

            // Reads the whole image once in row-major order with a stride equal to its width, so
            // measureGlyph can find pixel (x, y) at x + y * width.
            int[] pixels = new int [image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 9; j++) {
                    // Index i + 16 * j lists cells in reading order; index 33 is column 1 of row
                    // 2, at (cellWidth, 2 * rowHeight).
                    glyphX[(i + 16 * j)] = (short)(i * cellWidth);  // 16 * j recalculates the position for the next row
                    glyphY[(i + 16 * j)] = (short)(j * rowHeight);
                    glyphWidth[(i + 16 * j)] = measureGlyph(i * cellWidth, j * rowHeight, pixels);
                }
            }

            spacing = 1;
            // Cell 0 serves space and every unmapped character; it gets a fixed width of 3 because
            // a blank cell would measure as the full cell width.
            glyphWidth[0] = 3;
        }
        catch (Exception e) {
            image = null;
        }
        // Requests a garbage collection once the temporary pixel array is no longer referenced.
        Runtime.getRuntime().gc();
    }

    @SuppressWarnings("hiding")
    private BitmapFont(BitmapFont font)
    {
        image = Image.createImage(
                font.image, 0, 0, font.image.getWidth(),
                font.image.getHeight(), Sprite.TRANS_NONE);
        glyphX = new short[font.glyphX.length];
        glyphY = new short[font.glyphY.length];
        glyphWidth = new byte[font.glyphWidth.length];

        System.arraycopy(font.glyphX, 0, glyphX, 0, font.glyphX.length);
        System.arraycopy(font.glyphY, 0, glyphY, 0, font.glyphY.length);
        System.arraycopy(font.glyphWidth, 0, glyphWidth, 0, font.glyphWidth.length);

        rowHeight = font.rowHeight;
        glyphWidth = font.glyphWidth;
        glyphHeight = font.glyphHeight;
        graphics = BitmapFont.graphics;
        spacing = font.spacing;
    }

    public final BitmapFont copy()
    {
        // Lets a caller recolor the duplicate, since recolor replaces only this instance's image
        // reference.
        return new BitmapFont(this);
    }

    /**
     * Splits a 0xRRGGBB color into channels; 0xFF8000 gives red 255, green 128, blue 0. keepColor
     * is matched against each pixel's low 24 bits, and -1 turns that check off.
     */
    public final void recolor(int color, int keepColor)
    {
        recolorPixels(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, keepColor);
    }

    // replaces the RGB of every pixel, keeping alpha; pixels of keepColor stay unless keepColor is -1
    private void recolorPixels(int red, int green, int blue, int keepColor)
    {
        // -1 (0xffffffff) can never equal a pixel masked to 24 bits, so it is used to mean there
        // is no color to keep.
        boolean hasKeepColor = keepColor != 0xffffffff ? true : false;
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        int width = image.getWidth();
        // rowOffset always equals iY * width, so pixels[iX + rowOffset] is the pixel at (iX, iY).
        int rowOffset = 0;
        for (int iY = 0; iY < image.getHeight(); iY++) {
            for (int iX = 0; iX < image.getWidth(); iX++) {
                if (hasKeepColor) {
                    if ((pixels[iX + rowOffset] & 0xffffff) != keepColor) {
                        // Keeps the pixel's alpha byte and replaces its RGB; 0x80123456 recolored
                        // to 0xFF8000 becomes 0x80FF8000.
                        pixels[iX + rowOffset] = (pixels[iX + rowOffset] >> 24 & 0xff) << 24 | red << 16 | green << 8 | blue;
                    }
                } else {
                    pixels[iX + rowOffset] = (pixels[iX + rowOffset] >> 24 & 0xff) << 24 | red << 16 | green << 8 | blue;
                }
            }
            rowOffset += width;
        }

        // Passing true keeps the per-pixel alpha, so transparent areas around the glyphs stay
        // transparent.
        image = Image.createRGBImage(
                pixels, image.getWidth(), image.getHeight(), true);
    }

    public final void setSpacing(int value)
    {
        // The value is truncated to a byte; a negative spacing pulls glyphs closer than their
        // widths.
        spacing = (byte)value;
    }

    // glyph width: the last column of the cell holding a non-transparent pixel, plus one
    private byte measureGlyph(int x, int y, int[] pixels)
    {
        byte lastColumn = (byte)(cellWidth - 1);

        for (byte column = 0; column < cellWidth; column++) {
            for (byte row = 0; row < rowHeight; row++) {
                // Alpha is the top byte of each ARGB value.
                if ((pixels[x + column + (y + row) * image.getWidth()] >> 24 & 0xff) > 0) {
                    lastColumn = column;
                    break;
                }
            }
        }

        return (byte)(lastColumn + 1);
    }

    /**
     * Adds width plus spacing for every character, so the total includes one trailing spacing;
     * widths 5 and 4 with spacing 1 give 11, and an empty string gives 0.
     */
    public final int stringWidth(String text)
    {
        int width = 0;

        for (int i = 0; i < text.length(); i++) {
            int index = charIndex(text.charAt(i));
            width += glyphWidth[index] + spacing;
        }

        return width;
    }

    /**
     * Returns a glyph cell for a character. Upper and lower case share a cell, numeric cases are
     * Unicode code points, and Cyrillic letters shaped like Latin ones reuse the Latin cell (1040
     * shares 'A'). Any other character falls back to 0, the space cell.
     */
    private static int charIndex(char c)
    {
        switch (c) {
        case ' ': return 0;
        case '!': return 1;
        case '\"': return 2;
        case '#': return 3;
        case '$': return 4;
        case '%': return 5;
        case '&': return 6;
        case '\'':
        case 8217: return 7;
        case '(':
        case '{': return 8;
        case ')':
        case '}': return 9;
        case '*': return 10;
        case '+': return 11;
        case ',': return 12;
        case '-': return 13;
        case '.': return 14;
        case '/': return 15;
        case '0': return 16;
        case '1': return 17;
        case '2': return 18;
        case '3': return 19;
        case '4': return 20;
        case '5': return 21;
        case '6': return 22;
        case '7': return 23;
        case '8': return 24;
        case '9': return 25;
        case ':': return 26;
        case ';': return 27;
        case '<': return 28;
        case '=': return 29;
        case '>': return 30;
        case '?': return 31;
        case '@': return 32;
        case 'A':
        case 'a':
        case 1040:
        case 1072: return 33;
        case 'B':
        case 'b':
        case 1042:
        case 1074: return 34;
        case 'C':
        case 'c':
        case 1057:
        case 1089: return 35;
        case 'D':
        case 'd': return 36;
        case 'E':
        case 'e':
        case 1045:
        case 1077: return 37;
        case 'F':
        case 'f': return 38;
        case 'G':
        case 'g': return 39;
        case 'H':
        case 'h':
        case 1053:
        case 1085: return 40;
        case 'I':
        case 'i': return 41;
        case 'J':
        case 'j': return 42;
        case 'K':
        case 'k':
        case 1050:
        case 1082: return 43;
        case 'L':
        case 'l': return 44;
        case 'M':
        case 'm':
        case 1052:
        case 1084: return 45;
        case 'N':
        case 'n': return 46;
        case 'O':
        case 'o': return 47;
        case 'P':
        case 'p':
        case 1056:
        case 1088: return 48;
        case 'Q':
        case 'q': return 49;
        case 'R':
        case 'r': return 50;
        case 'S':
        case 's': return 51;
        case 'T':
        case 't':
        case 1058:
        case 1090: return 52;
        case 'U':
        case 'u': return 53;
        case 'V':
        case 'v': return 54;
        case 'W':
        case 'w': return 55;
        case 'X':
        case 'x':
        case 1061:
        case 1093: return 56;
        case 'Y':
        case 'y': return 57;
        case 'Z':
        case 'z': return 58;
        case '[': return 59;
        case '\\': return 60;
        case ']': return 61;
        case '^': return 62;
        case '_': return 63;
        case '`': return 64;
        case '|': return 65;
        case '~': return 66;
        case '¡': return 67;
        case '«': return 68;
        case '»': return 69;
        case '¿': return 70;
        case 'À':
        case 'à': return 71;
        case 'Á':
        case 'á': return 72;
        case 'Â':
        case 'â': return 73;
        case 'Ã':
        case 'ã': return 101;
        case 'Ä':
        case 'ä': return 74;
        case 'Ç':
        case 'ç': return 75;
        case 'È':
        case 'è': return 76;
        case 'É':
        case 'é': return 77;
        case 'Ê':
        case 'ê': return 78;
        case 'Ë':
        case 'ë': return 79;
        case 'Ì':
        case 'ì': return 80;
        case 'Í':
        case 'í': return 81;
        case 'Î':
        case 'î': return 82;
        case 'Ï':
        case 'ï': return 83;
        case 'Ñ':
        case 'ñ': return 84;
        case 'Ò':
        case 'ò': return 85;
        case 'Ó':
        case 'ó': return 86;
        case 'Ô':
        case 'ô': return 87;
        case 'Õ':
        case 'õ': return 102;
        case 'Ö':
        case 'ö': return 88;
        case 'Ù':
        case 'ù': return 89;
        case 'Ú':
        case 'ú': return 90;
        case 'Û':
        case 'û': return 91;
        case 'Ü':
        case 'ü': return 92;
        case 'Ý':
        case 'ý': return 103;
        case '\u00df': return 93;
        case 260:
        case 261: return 104;
        case 262:
        case 263: return 105;
        case 268:
        case 269: return 106;
        case 270:
        case 271: return 107;
        case 280:
        case 281: return 108;
        case 282:
        case 283: return 109;
        case 286:
        case 287: return 95;
        case 304:
        case 305: return 97;
        case 321:
        case 322: return 110;
        case 323:
        case 324: return 111;
        case 327:
        case 328: return 112;
        case 338:
        case 339: return 94;
        case 344:
        case 345: return 113;
        case 346:
        case 347: return 114;
        case 350:
        case 351: return 96;
        case 352:
        case 353: return 115;
        case 356:
        case 357: return 116;
        case 366:
        case 367: return 117;
        case 377:
        case 378: return 118;
        case 379:
        case 380: return 119;
        case 381:
        case 382: return 120;
        case 1041:
        case 1073: return 121;
        case 1043:
        case 1075: return 122;
        case 1044:
        case 1076: return 123;
        case 1046:
        case 1078: return 124;
        case 1047:
        case 1079: return 125;
        case 1048:
        case 1080: return 126;
        case 1049:
        case 1081: return 127;
        case 1051:
        case 1083: return 128;
        case 1054:
        case 1086: return 129;
        case 1055:
        case 1087: return 130;
        case 1059:
        case 1091: return 131;
        case 1060:
        case 1092: return 132;
        case 1062:
        case 1094: return 133;
        case 1063:
        case 1095: return 134;
        case 1064:
        case 1096: return 135;
        case 1065:
        case 1097: return 136;
        case 1066:
        case 1098: return 137;
        case 1067:
        case 1099: return 138;
        case 1068:
        case 1100: return 139;
        case 1069:
        case 1101: return 140;
        case 1070:
        case 1102: return 141;
        case 1071:
        case 1103: return 142;
        case 153:
        case 8482: return 100;
        case 169: return 99;
        case 174: return 98;
        default: return 0;
        }
    }

    /**
     * Places each glyph with its top-left at (x + offset, y), the anchor 0 meaning top-left, and
     * advances by width plus spacing, so the drawn length matches stringWidth.
     */
    public final void drawString(String text, int x, int y) // print from left to right
    {
        int offset = 0;

        for (int i = 0; i < text.length(); i++) {
            int index = charIndex(text.charAt(i));

            graphics.drawRegion(image,
                                glyphX[index], glyphY[index],
                                glyphWidth[index], glyphHeight,
                                Sprite.TRANS_NONE,
                                x + offset, y, 0);
            offset += glyphWidth[index] + spacing;
        }
    }

    /**
     * Walks from the last character back and adds a glyph's width before drawing it, so the last
     * character's right edge lands on x. Example: "ab" with widths 5 and 4, spacing 1, x = 100
     * puts 'b' at 96 and 'a' at 90.
     */
    public final void drawStringRight(String text, int x, int y) // print from right to left
    {
        int offset = 0;

        for (int i = text.length() - 1; i >= 0; i--) {
            int index = charIndex(text.charAt(i));
            offset += glyphWidth[index];

            graphics.drawRegion(image,
                                glyphX[index], glyphY[index],
                                glyphWidth[index], glyphHeight,
                                Sprite.TRANS_NONE,
                                x - offset, y, 0);

            offset += spacing;
        }
    }

    public final void drawStringBottom(String text, int x, int y) // glyphs rotated by 90 degrees, advancing downwards
    {
        // Equals x while glyphHeight matches rowHeight; a larger public glyphHeight shifts the
        // column left by the difference.
        int left = x - (glyphHeight - rowHeight);
        int offset = 0;

        for (int i = 0; i < text.length(); i++) {
            int index = charIndex(text.charAt(i));
            // Rotated, the region is glyphHeight wide and glyphWidth tall, and drawing at left -
            // glyphHeight puts its right edge on left.
            graphics.drawRegion(image,
                                glyphX[index], glyphY[index],
                                glyphWidth[index], glyphHeight,
                                Sprite.TRANS_ROT90,
                                left - glyphHeight, y + offset, 0);
            offset += glyphWidth[index] + spacing;
        }
    }

    public final void drawStringUp(String text, int x, int y) // glyphs rotated by 270 degrees, advancing upwards
    {
        // offset grows before each draw, so each rotated glyph, glyphWidth tall, ends spacing
        // pixels above the previous one's top, and the first ends at y - spacing.
        int offset = 0;

        for (int i = 0; i < text.length(); i++) {
            int index = charIndex(text.charAt(i));
            offset += glyphWidth[index] + spacing;

            graphics.drawRegion(image,
                                glyphX[index], glyphY[index],
                                glyphWidth[index], glyphHeight,
                                Sprite.TRANS_ROT270,
                                x, y - offset, 0);
        }
    }
}
