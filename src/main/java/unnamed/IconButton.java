package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A button: its picture (or a framed box when the picture is not loaded) with the label centred
 * on it, framed in the highlight colour while focused. '+' fires its action.
 */
public class IconButton extends Bounds {
    protected final Picture picture;
    protected final String label;
    protected final Object action;
    protected final Font font;

    /** A button whose action is the label instance itself. */
    public IconButton(Picture picture, String label, Font font) {
        this(picture, label, label, font);
    }

    /** A button in the default font firing this action. */
    public IconButton(Picture picture, String label, Object action) {
        this(picture, label, action, null);
    }

    protected IconButton(Picture picture, String label, Object action, Font font) {
        this.picture = picture;
        this.label = label;
        this.action = action;
        this.font = font != null ? font : Font.getDefault();
        focusable = true;
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public boolean handleKey(int code) {
        if (code == '+') {
            fire(action);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        boolean lit = hasFocus();
        if (picture != null && picture.isLoaded()) {
            picture.draw(g, x + (width - picture.width) / 2, y + (height - picture.height) / 2);
        } else {
            g.setColor(lit ? ListScreen.highlightColor : ListScreen.backgroundColor);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        g.setColor(lit ? ListScreen.highlightColor : ListScreen.foregroundColor);
        g.drawRect(x, y, width - 1, height - 1);
        if (label != null) {
            g.setColor(ListScreen.foregroundColor);
            font.drawString(g, label, 0, label.length(), x + (width - font.getStringWidth(label)) / 2,
                    y + (height - font.getHeight()) / 2);
        }
    }

    protected int naturalWidth(int available) {
        if (picture != null && picture.isLoaded()) {
            return picture.width;
        }
        return (label != null ? font.getStringWidth(label) : 0) + 2 * font.getHeight();
    }

    protected int naturalHeight(int w) {
        if (picture != null && picture.isLoaded()) {
            return picture.height;
        }
        return font.getHeight() + 8;
    }
}
