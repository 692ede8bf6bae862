/*
 * Abstract widget that word-wraps a string into lines no wider than maxWidth less padding on both
 * sides, and paints them stacked. Subclasses supply text measurement, line height and drawing.
 * wrap scans word by word and hands each finished line to addLine, which grows lines and
 * lineWidths by one and keeps the widest padded width in the inherited x. updateHeight then stores
 * the stacked height, without padding, in width.
 */
package unnamed;

public abstract class ItemSource extends Widget {
    public int padding;
    public int lineSpacing;
    public int lineCount;
    public String[] lines = null;
    public int[] lineWidths = null;
    public int maxWidth;

    public ItemSource(Task task, int maxWidth, int padding, int lineSpacing) {
        super(task);
        this.padding = padding;
        this.lineSpacing = lineSpacing;
        this.maxWidth = maxWidth;
    }

    private static boolean isSeparator(char c) {
        return c == ' ' || c == '\n';
    }

    // Breaks the text into lines that fit within maxWidth minus the padding on both sides.
    public final void wrap(String text) {
        // lines and lineCount are not cleared, so a second call appends below the existing lines,
        // and only x restarts at 0. lastBreak holds the length of the current line up to the last
        // word that fit, with 0 meaning none yet.
        int lineStart = 0;
        int pos = 0;
        int lastBreak = 0;
        int len = text.length();
        x = 0;
        while (pos < len) {
            while (pos <= len - 1 && !isSeparator(text.charAt(pos))) {
                pos++;
            }
            pos = Math.min(pos, len - 1);
            if (measureText(text.substring(lineStart, pos + 1)) > maxWidth - 2 * padding) {
                boolean needWrap;
                if (lastBreak == 0) {
                    needWrap = true;
                } else {
                    // Emits the words that fit, then checks whether the current word alone still
                    // overflows.
                    lineStart = addLine(text, lineStart, lastBreak);
                    needWrap = measureText(text.substring(lineStart, pos + 1)) > maxWidth - 2 * padding;
                }
                if (needWrap) {
                    pos = lineStart;
                    while (pos <= len - 1 && !isSeparator(text.charAt(pos))) {
                        // Splits a word too long for any line by growing segment one character at
                        // a time until it exceeds the limit.
                        for (String segment = ""; pos <= len - 1 && !isSeparator(text.charAt(pos)) &&
                            measureText(segment) <= maxWidth - 2 * padding; segment = text.substring(lineStart, Math.min(pos, len - 1) + 1)) {
                            pos++;
                        }
                        lineStart = addLine(text, lineStart, pos - lineStart + 1);
                        lastBreak = 0;
                    }
                }
            } else {
                lastBreak = pos - lineStart + 1;
            }
            // The end of the text or an explicit newline closes the line even if more would fit.
            if (pos >= len - 1 || text.charAt(pos) == '\n') {
                lineStart = addLine(text, lineStart, pos - lineStart + 1);
                lastBreak = 0;
            }
            pos++;
        }
        updateHeight();
    }

    /**
     * Returns start + length as the next line start, even when length is 0 and nothing is added. A
     * range that ends on a space or newline, or runs past the text, drops its last character: for
     * "ab cd", start 0 with length 3 stores "ab".
     */
    private int addLine(String text, int start, int length) {
        int offset = start + length;
        if (length > 0) {
            int lineLen = length;
            if (text.length() < start + length || isSeparator(text.charAt(start + length - 1))) {
                lineLen--;
            }
            String lineText = text.substring(start, start + lineLen);
            lineCount++;
            String[] oldLines = lines;
            lines = new String[lineCount];
            if (oldLines != null) {
                System.arraycopy(oldLines, 0, lines, 0, lineCount - 1);
            }
            int[] oldWidths = lineWidths;
            lineWidths = new int[lineCount];
            if (oldWidths != null) {
                System.arraycopy(oldWidths, 0, lineWidths, 0, lineCount - 1);
            }
            lines[lineCount - 1] = lineText;
            lineWidths[lineCount - 1] = measureText(lines[lineCount - 1]) + 2 * padding;
            x = Math.max(x, lineWidths[lineCount - 1]);
        }
        return offset;
    }

    public void paint() {
        for (int i = 0; i < lineCount; i++) {
            drawLine(lines[i], index + padding, y + i * (getLineHeight() + lineSpacing), lineWidths[i]);
        }
    }

    public void updateHeight() {
        // Example: 3 lines of height 10 with spacing 2 give 3 × 12 − 2 = 34. With no lines the
        // result is −lineSpacing.
        width = lineCount * (getLineHeight() + lineSpacing) - lineSpacing;
    }

    public final int getTotalHeight() {
        return 2 * padding + lineCount * (getLineHeight() + lineSpacing) - lineSpacing;
    }

    public abstract int measureText(String text);

    public abstract int getLineHeight();

    public abstract void drawLine(String line, int x, int y, int width);
}
