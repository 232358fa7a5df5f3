/*
 * Holds up to maxLength digits in a public StringBuffer that handleKey edits and paint draws, with
 * the icon and a focus caret. Digit keys, -8 on a non-empty buffer and '+' are consumed, and any
 * other key returns false and is left to the caller. The natural size depends on the font,
 * padding, maxLength and a loaded icon, so setIcon sizes the field again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A digit entry box with an icon at the left: digit keys add a digit (up to the maximum length),
 * -8 takes the last one back, '+' fires the entered text.
 */
public class ZipField extends Bounds {
    public StringBuffer buffer;
    private final int maxLength;
    private Picture icon;
    private final Font font = Font.getDefault();

    /** A field holding initial (may be null) that takes at most maxLength digits. */
    public ZipField(String initial, int maxLength) {
        this.maxLength = maxLength;
        // A null initial starts empty. A longer initial is kept whole, and digits are then refused
        // until deletions bring it below maxLength.
        buffer = new StringBuffer(initial != null ? initial : "");
        focusable = true;
        // Passing -1 means no width limit; the height is then taken for that width.
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public void setIcon(Picture icon) {
        this.icon = icon;
        // The icon enters both natural sizes, so the box is sized again before the layout is
        // marked stale.
        resizeToContent();
        invalidate();
    }

    public boolean handleKey(int code) {
        if (code >= '0' && code <= '9') {
            // A digit is consumed even when the buffer is full, so it never reaches another
            // handler.
            if (buffer.length() < maxLength) {
                buffer.append((char) code);
                repaint();
            }
            return true;
        }
        // On an empty buffer -8 falls through and returns false.
        if (code == -8 && buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
            repaint();
            return true;
        }
        if (code == '+') {
            // The listener gets a String copy, so later edits do not change what was fired.
            fire(buffer.toString());
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        boolean lit = hasFocus();
        int ix = x + padding;
        if (icon != null && icon.isLoaded()) {
            icon.draw(g, ix, y + (height - icon.height) / 2);
            ix += icon.width + 2;
        }
        g.setColor(lit ? ListScreen.highlightColor : ListScreen.foregroundColor);
        // The box runs from just right of the icon to the right padding; drawRect covers width+1
        // pixels, hence the -1.
        g.drawRect(ix, y + padding, x + width - padding - ix - 1, height - 2 * padding - 1);
        String s = buffer.toString();
        g.setColor(ListScreen.foregroundColor);
        int ty = y + (height - font.getHeight()) / 2;
        font.drawString(g, s, 0, s.length(), ix + 3, ty);
        // The caret shows only with focus and room for one more digit, just after the last one.
        if (lit && buffer.length() < maxLength) {
            int cx = ix + 3 + font.getStringWidth(s);
            g.drawLine(cx, ty, cx, ty + font.getHeight() - 1);
        }
    }

    protected int naturalWidth(int available) {
        // For example, padding 2, maxLength 5 and a '0' 8 wide give 4 + 6 + 48 = 58, plus
        // icon.width + 2 once the icon is loaded.
        int w = 2 * padding + 6 + (maxLength + 1) * font.getCharWidth('0');
        if (icon != null && icon.isLoaded()) {
            w += icon.width + 2;
        }
        return available >= 0 && w > available ? available : w;
    }

    protected int naturalHeight(int w) {
        int h = font.getHeight() + 4;
        // The icon's height counts even before it loads, whereas its width counts only once
        // loaded.
        if (icon != null && icon.height > h) {
            h = icon.height;
        }
        return h + 2 * padding;
    }
}
