/*
 * Puts the device's default font behind the engine's Font methods: each size comes straight from
 * it, and drawString draws part of a string from its top left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The device's default font.
 */
public class DefaultFont extends Font {
    private final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();

    public DefaultFont() {
    }

    public int getLineHeight() {
        return font.getHeight();
    }

    public int getAscent() {
        return font.getBaselinePosition();
    }

    public int getStringWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }

    public int getCharWidth(char c) {
        return font.charWidth(c);
    }

    public void drawString(Graphics g, String s, int from, int to, int x, int y) {
        // The end is cut back to the string's length and an empty or reversed range draws nothing,
        // so drawSubstring never gets a negative length.
        if (to > s.length()) {
            to = s.length();
        }
        if (from >= to) {
            return;
        }
        g.setFont(font);
        g.drawSubstring(s, from, to - from, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
