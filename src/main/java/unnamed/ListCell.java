package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of a list row: a background picture (the focus picture while the cell is the selected
 * one) with a content view inside it. A cell with a listener can be selected; '+' fires
 * onEvent(cell, data) with the data given (public field button).
 */
public class ListCell extends Container {
    public Object button;
    private final Picture normal;
    private Picture focusImage;
    private final Bounds content;
    private int insetLeft, insetTop, insetRight;

    public ListCell(Picture background, Bounds content, Object data) {
        this.normal = background;
        this.content = content;
        this.button = data;
        add(content);
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public void setFocusImage(Picture picture) {
        focusImage = picture;
        repaint();
    }

    /** Space kept round the content: at the left, at the top and at the right. */
    public void setInsets(int left, int top, int right) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        invalidate();
    }

    public boolean handleKey(int code) {
        if (code == '+' && (interactive != null || actionListener != null)) {
            fire(button);
            return true;
        }
        return content.handleKey(code);
    }

    public void pointerReleased(int px, int py) {
        if (canFocus()) {
            handleKey('+');
        }
    }

    public void paint(Graphics g) {
        if (dirty) {
            layoutChildren();
            dirty = false;
        }
        boolean lit = hasFocus() && (!(owner instanceof Row) || owner.hasFocus());
        Picture p = lit && focusImage != null ? focusImage : normal;
        if (p != null) {
            p.draw(g, x, y);
        }
        g.translate(x, y);
        content.paint(g);
        g.translate(-x, -y);
    }

    protected boolean canFocus() {
        return interactive != null || actionListener != null;
    }

    protected void layoutChildren() {
        int w = Math.max(0, width - insetLeft - insetRight);
        int h = Math.max(0, height - insetTop);
        int ch = content.prefHeight >= 0 ? Math.min(content.prefHeight, h) : Math.min(content.naturalHeight(w), h);
        place(content, insetLeft, insetTop + (h - ch) / 2, w, ch);
    }

    protected int naturalWidth(int available) {
        if (normal != null && normal.isLoaded()) {
            return normal.width;
        }
        return content.naturalWidth(available) + insetLeft + insetRight;
    }

    protected int naturalHeight(int w) {
        if (normal != null && normal.isLoaded()) {
            return normal.height;
        }
        return content.naturalHeight(w - insetLeft - insetRight) + insetTop;
    }
}
