package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A label: text wrapped to the label's width (at spaces, or inside a word too long for a line;
 * '\n' starts a new line). When the text is taller than the label, 'U' and 'D' scroll it a line
 * at a time and the scroll arrows show at the right edge where there is more text.
 */
public class TextItem extends Bounds {
    public Font font;
    protected String text = "";
    protected int alignment;
    protected Picture upArrow, downArrow;
    /** Start and end of each wrapped line, for the line width in wrapWidth. */
    private int[] lines = new int[0];
    private int lineCount;
    private int wrapWidth = -1;

    /** A label of this text; a null font means the default font. */
    public TextItem(String text, Font font) {
        this.font = font != null ? font : Font.getDefault();
        setText(text);
    }

    /** A label of this text at x, y; a null font means the default font. */
    public TextItem(int x, int y, String text, Font font) {
        this(text, font);
        setPosition(x, y);
    }

    /** An empty label in the default font with this alignment. */
    public TextItem(int style) {
        this(null, null);
        setAlignment(style);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        scrollY = 0;
        remeasure();
    }

    public void setFont(Font font) {
        this.font = font != null ? font : Font.getDefault();
        remeasure();
    }

    /** 1 centres each line, 16 centres the text vertically, 8 makes the label fill its owner. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        if ((alignment & FILL) != 0) {
            anchor |= FILL;
        }
        invalidate();
        repaint();
    }

    /**
     * The scroll arrows, drawn at the right edge (a space is kept for them there). A label with
     * arrows fills the height its owner leaves, so its text scrolls inside it.
     */
    public void setArrows(Picture up, Picture down) {
        upArrow = up;
        downArrow = down;
        anchor |= FILL;
        wrapWidth = -1;
        remeasure();
    }

    public void layout() {
        super.layout();
        wrap(width);
        int max = maxScroll();
        if (scrollY > max) {
            scrollY = max;
        }
    }

    public boolean handleKey(int code) {
        return scroll(code, maxScroll(), font.getLineHeight());
    }

    public void paint(Graphics g) {
        wrap(width);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int lh = font.getLineHeight();
        int textW = width - 2 * padding - arrowSpace();
        int top = y + padding - scrollY;
        int total = lineCount * lh;
        if ((alignment & VCENTER) != 0 && total < height - 2 * padding) {
            top += (height - 2 * padding - total) / 2;
        }
        g.setColor(ListScreen.foregroundColor);
        for (int i = 0; i < lineCount; i++) {
            int ly = top + i * lh;
            if (ly + lh <= y || ly >= y + height) {
                continue;
            }
            int from = lines[2 * i], to = lines[2 * i + 1];
            int lx = x + padding;
            if ((alignment & HCENTER) != 0) {
                lx += (textW - font.getStringWidth(text.substring(from, to))) / 2;
            }
            font.drawString(g, text, from, to, lx, ly);
        }
        int max = maxScroll();
        if (upArrow != null && scrollY > 0) {
            drawArrow(g, upArrow, x + width - arrowSpace() + 1, y, true);
        }
        if (downArrow != null && scrollY < max) {
            drawArrow(g, downArrow, x + width - arrowSpace() + 1, y + height - arrowHeight(downArrow), false);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Scrollable labels take the focus, so they get the scroll keys. */
    protected boolean canFocus() {
        return maxScroll() > 0;
    }

    protected int naturalWidth(int available) {
        int w = 0;
        int start = 0;
        int len = text.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || text.charAt(i) == '\n') {
                w = Math.max(w, font.getStringWidth(text.substring(start, i)));
                start = i + 1;
            }
        }
        w += 2 * padding + arrowSpace();
        return available >= 0 && w > available ? available : w;
    }

    protected int naturalHeight(int w) {
        wrap(w);
        return lineCount * font.getLineHeight() + 2 * padding;
    }

    /** How far the text can scroll. */
    protected final int maxScroll() {
        wrap(width);
        return Math.max(0, lineCount * font.getLineHeight() + 2 * padding - height);
    }

    /** Draws an arrow picture, or a small triangle when the picture is not loaded. */
    static void drawArrow(Graphics g, Picture p, int ax, int ay, boolean up) {
        if (p.isLoaded()) {
            p.draw(g, ax, ay);
            return;
        }
        g.setColor(ListScreen.foregroundColor);
        if (up) {
            g.fillTriangle(ax, ay + 5, ax + 6, ay + 5, ax + 3, ay);
        } else {
            g.fillTriangle(ax, ay, ax + 6, ay, ax + 3, ay + 5);
        }
    }

    static int arrowHeight(Picture p) {
        return p.isLoaded() ? p.height : 6;
    }

    /** The width kept at the right for the arrows. */
    private int arrowSpace() {
        if (upArrow == null && downArrow == null) {
            return 0;
        }
        int w = 7;
        if (upArrow != null) {
            w = Math.max(w, upArrow.width);
        }
        if (downArrow != null) {
            w = Math.max(w, downArrow.width);
        }
        return w + 2;
    }

    /** Measures again after a change of text, font or arrows. */
    private void remeasure() {
        wrapWidth = -1;
        if (prefWidth < 0 && owner == null) {
            width = naturalWidth(-1);
        }
        if (prefHeight < 0) {
            height = naturalHeight(width);
        }
        invalidate();
        repaint();
    }

    /** Breaks the text into lines for this view width. */
    private void wrap(int w) {
        int limit = Math.max(1, w - 2 * padding - arrowSpace());
        if (limit == wrapWidth) {
            return;
        }
        wrapWidth = limit;
        lineCount = 0;
        int len = text.length();
        int start = 0;
        while (start <= len) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = len;
            }
            wrapParagraph(start, end, limit);
            start = end + 1;
            if (end == len) {
                break;
            }
        }
    }

    private void wrapParagraph(int start, int end, int limit) {
        if (start == end) {
            addLine(start, end);
            return;
        }
        int lineStart = start;
        while (lineStart < end) {
            int lineW = 0;
            int lastSpace = -1;
            int i = lineStart;
            while (i < end) {
                char c = text.charAt(i);
                int cw = font.getCharWidth(c);
                if (lineW + cw > limit && i > lineStart) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                }
                lineW += cw;
                i++;
            }
            if (i < end && lastSpace > lineStart) {
                addLine(lineStart, lastSpace);
                lineStart = lastSpace + 1;
            } else {
                addLine(lineStart, i);
                lineStart = i;
                if (i < end) {
                    while (lineStart < end && text.charAt(lineStart) == ' ') {
                        lineStart++;
                    }
                }
            }
        }
    }

    private void addLine(int from, int to) {
        if (2 * lineCount + 2 > lines.length) {
            int[] grown = new int[lines.length * 2 + 8];
            System.arraycopy(lines, 0, grown, 0, lines.length);
            lines = grown;
        }
        lines[2 * lineCount] = from;
        lines[2 * lineCount + 1] = to;
        lineCount++;
    }
}
