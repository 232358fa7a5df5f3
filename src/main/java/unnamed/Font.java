package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A font that measures and draws text. Text is drawn in the Graphics colour current when
 * drawString is called, with the top left of the line at x, y.
 */
public abstract class Font {
    private static Font defaultFont;

    protected Font() {
    }

    /** The default font; the device font until one is set. */
    public static Font getDefault() {
        if (defaultFont == null) {
            defaultFont = new DefaultFont();
        }
        return defaultFont;
    }

    public static void setDefault(Font font) {
        defaultFont = font;
    }

    /** The height of a line, the same as getLineHeight(). */
    public int getHeight() {
        return getLineHeight();
    }

    public abstract int getLineHeight();

    public abstract int getAscent();

    public abstract int getStringWidth(String s);

    public abstract int getCharWidth(char c);

    /** Draws the characters from (inclusive) to (exclusive) of s. */
    public abstract void drawString(Graphics g, String s, int from, int to, int x, int y);
}
