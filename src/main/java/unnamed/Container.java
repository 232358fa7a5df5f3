package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel of child views: lays them out (free, vertical stack or horizontal row, see Bounds),
 * paints them over an optional background picture, and routes keys and pointer events to them.
 * The focused child gets keys first; keys it leaves move the focus along the layout direction
 * ('U'/'D' in a stack, 'L'/'R' in a row, both in a free panel). A panel set not focusable is
 * never moved to, but is offered the keys its owner's focus leaves unused.
 */
public class Container extends Bounds {
    public static final int FREE = 0;
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    protected final Vector children = new Vector();
    protected Bounds focused;
    protected int layoutMode;
    /** Inner margins: vertical (margin) and horizontal (marginX). */
    protected int margin, marginX;
    protected Picture background;
    private int backgroundH, backgroundV;
    /** True between onEnter and onExit. */
    protected boolean active;
    private Bounds pressed;
    private int dragY;

    public Container() {
        focusable = true;
    }

    /** A vertical stack of this size with this margin round its children. */
    public Container(int margin, int w, int h) {
        this();
        this.margin = margin;
        marginX = margin;
        layoutMode = VERTICAL;
        setSize(w, h);
    }

    /** A vertical stack with this margin round its children, filling its owner. */
    public static Container create(int margin) {
        Container c = new Container();
        c.margin = margin;
        c.marginX = margin;
        c.layoutMode = VERTICAL;
        c.anchor = FILL;
        return c;
    }

    public void add(Bounds child) {
        if (child.owner != null && child.owner != this) {
            child.owner.remove(child);
        }
        children.removeElement(child);
        children.addElement(child);
        child.owner = this;
        if (prefWidth < 0 || prefHeight < 0) {
            resizeToContent();
        }
        dirty = true;
        invalidate();
        repaint();
    }

    /** Sets the background picture drawn at the top left; null clears it. */
    public void add(Picture picture) {
        setBackground(picture, 0, 0);
    }

    /**
     * Sets the background picture with its placement on each axis: 0 = left or top, 1 = centred,
     * 2 = right or bottom; null clears it.
     */
    public void setBackground(Picture picture, int horizontal, int vertical) {
        background = picture;
        backgroundH = horizontal;
        backgroundV = vertical;
        repaint();
    }

    public void remove(Bounds child) {
        if (children.removeElement(child)) {
            child.owner = null;
            if (focused == child) {
                focused = null;
            }
            if (pressed == child) {
                pressed = null;
            }
            if (prefWidth < 0 || prefHeight < 0) {
                resizeToContent();
            }
            dirty = true;
            invalidate();
            repaint();
        }
    }

    public boolean contains(Bounds child) {
        return children.contains(child);
    }

    /** The child at this index, or null. */
    public Bounds getChild(int index) {
        return index >= 0 && index < children.size() ? (Bounds) children.elementAt(index) : null;
    }

    /** Puts the new view in the old one's place. */
    public void replace(Bounds old, Bounds view) {
        int i = children.indexOf(old);
        if (i < 0) {
            add(view);
            return;
        }
        if (view.owner != null) {
            view.owner.remove(view);
            i = children.indexOf(old);
        }
        children.setElementAt(view, i);
        old.owner = null;
        view.owner = this;
        if (focused == old) {
            focused = null;
        }
        dirty = true;
        invalidate();
        repaint();
    }

    public void setFocus(Bounds view) {
        focused = view;
        repaint();
    }

    /** Focuses the child at this index. */
    public void setSelectedIndex(int index) {
        Bounds child = getChild(index);
        if (child != null) {
            setFocus(child);
        }
    }

    /** 0 free, 1 vertical stack, 2 horizontal row. */
    public void setLayout(int mode) {
        layoutMode = mode;
        dirty = true;
        invalidate();
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /** Lays the children out at the present size. */
    public void relayout() {
        layoutChildren();
        dirty = false;
        repaint();
    }

    public void layout() {
        relayout();
    }

    /**
     * Takes the x, y, width and height fields as they are now (after they were assigned directly)
     * as this panel's own bounds.
     */
    public void updateBounds() {
        prefWidth = width;
        prefHeight = height;
        posX = x;
        posY = y;
        dirty = true;
    }

    public void setOffset(int offset) {
        scrollY = offset;
        repaint();
    }

    public void resetScroll() {
        scrollY = 0;
        for (int i = 0; i < children.size(); i++) {
            ((Bounds) children.elementAt(i)).resetScroll();
        }
    }

    /** Lays out and redraws. */
    public void display() {
        relayout();
    }

    /** True while the panel is a shown screen (between onEnter and onExit) or is attached. */
    public boolean isActive() {
        return active || owner != null;
    }

    public void onResume() {
        for (int i = 0; i < children.size(); i++) {
            Object c = children.elementAt(i);
            if (c instanceof Container) {
                ((Container) c).onResume();
            }
        }
    }

    public void onPause() {
        for (int i = 0; i < children.size(); i++) {
            Object c = children.elementAt(i);
            if (c instanceof Container) {
                ((Container) c).onPause();
            }
        }
    }

    /** Called when the panel becomes the shown screen. */
    public void onEnter() {
        active = true;
        onResume();
        repaint();
    }

    /** Called when the panel stops being the shown screen. */
    public void onExit() {
        active = false;
        onPause();
    }

    /** The view a screen transition animates. */
    public Object transitionView() {
        return this;
    }

    public void paint(Graphics g) {
        if (dirty) {
            layoutChildren();
            dirty = false;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (background != null && background.isLoaded()) {
            int bx = x + (backgroundH == 1 ? (width - background.width) / 2
                    : backgroundH == 2 ? width - background.width : 0);
            int by = y + (backgroundV == 1 ? (height - background.height) / 2
                    : backgroundV == 2 ? height - background.height : 0);
            g.drawImage(background.image, bx, by, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(x, y - scrollY);
        paintChildren(g);
        g.translate(-x, scrollY - y);
        g.setClip(cx, cy, cw, ch);
    }

    protected void paintChildren(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            ((Bounds) children.elementAt(i)).paint(g);
        }
    }

    public boolean handleKey(int code) {
        Bounds f = currentFocus();
        if (f != null && f.handleKey(code)) {
            return true;
        }
        if (moveFocus(code)) {
            return true;
        }
        // panels set not focusable take the keys the focus leaves
        for (int i = 0; i < children.size(); i++) {
            Bounds c = (Bounds) children.elementAt(i);
            if (c != f && c instanceof Container && !c.focusable && c.handleKey(code)) {
                return true;
            }
        }
        return false;
    }

    /** The focused child, choosing the first focusable child when none is set. */
    protected Bounds currentFocus() {
        if (focused != null && focused.owner == this) {
            return focused;
        }
        if (focused == null) {
            for (int i = 0; i < children.size(); i++) {
                Bounds c = (Bounds) children.elementAt(i);
                if (c.canFocus()) {
                    focused = c;
                    return c;
                }
            }
        }
        return null;
    }

    /** Moves the focus to the next focusable child in the key's direction. */
    protected boolean moveFocus(int code) {
        int step;
        if (code == 'D' && layoutMode != HORIZONTAL || code == 'R' && layoutMode != VERTICAL) {
            step = 1;
        } else if (code == 'U' && layoutMode != HORIZONTAL || code == 'L' && layoutMode != VERTICAL) {
            step = -1;
        } else {
            return false;
        }
        Bounds f = currentFocus();
        int i = f == null ? (step > 0 ? -1 : children.size()) : children.indexOf(f);
        for (i += step; i >= 0 && i < children.size(); i += step) {
            Bounds c = (Bounds) children.elementAt(i);
            if (c.canFocus()) {
                focused = c;
                scrollToChild(c);
                repaint();
                return true;
            }
        }
        return false;
    }

    /** Scrolls so that the child is in view. */
    protected void scrollToChild(Bounds c) {
    }

    protected boolean canFocus() {
        if (!focusable) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            if (((Bounds) children.elementAt(i)).canFocus()) {
                return true;
            }
        }
        return false;
    }

    public void pointerPressed(int px, int py) {
        int lx = px - x, ly = py - y + scrollY;
        dragY = py;
        pressed = null;
        for (int i = children.size() - 1; i >= 0; i--) {
            Bounds c = (Bounds) children.elementAt(i);
            if (c.containsPoint(lx, ly)) {
                pressed = c;
                if (c.canFocus()) {
                    focused = c;
                }
                c.pointerPressed(lx, ly);
                return;
            }
        }
    }

    public void pointerDragged(int px, int py) {
        if (pressed != null) {
            pressed.pointerDragged(px - x, py - y + scrollY);
        }
        dragY = py;
    }

    public void pointerReleased(int px, int py) {
        Bounds c = pressed;
        pressed = null;
        if (c != null && c.owner == this) {
            c.pointerReleased(px - x, py - y + scrollY);
        }
    }

    /** The last vertical pointer position seen by this panel. */
    protected final int lastPointerY() {
        return dragY;
    }

    protected int naturalWidth(int available) {
        if (prefWidth >= 0) {
            return prefWidth;
        }
        int w = 0;
        for (int i = 0; i < children.size(); i++) {
            Bounds c = (Bounds) children.elementAt(i);
            int cw = c.prefWidth >= 0 ? c.prefWidth : c.naturalWidth(available < 0 ? -1 : available - 2 * marginX);
            if (layoutMode == HORIZONTAL) {
                w += cw + c.posX;
            } else {
                w = Math.max(w, cw + c.posX);
            }
        }
        return w + 2 * marginX;
    }

    protected int naturalHeight(int w) {
        if (prefHeight >= 0) {
            return prefHeight;
        }
        int inner = w < 0 ? -1 : w - 2 * marginX;
        int h = 0;
        for (int i = 0; i < children.size(); i++) {
            Bounds c = (Bounds) children.elementAt(i);
            int cw = c.prefWidth >= 0 ? c.prefWidth : c.naturalWidth(inner);
            if (inner >= 0 && (cw > inner || (c.anchor & FILL) != 0)) {
                cw = inner;
            }
            int ch = c.prefHeight >= 0 ? c.prefHeight : c.naturalHeight(cw);
            if (layoutMode == VERTICAL) {
                h += ch + c.posY;
            } else {
                h = Math.max(h, ch + c.posY);
            }
        }
        return h + 2 * margin;
    }

    /** Places the children in the inner area; subclasses with other layouts override this. */
    protected void layoutChildren() {
        int innerW = Math.max(0, width - 2 * marginX);
        int innerH = Math.max(0, height - 2 * margin);
        if (layoutMode == VERTICAL) {
            layoutStack(innerW, innerH, true);
            return;
        }
        if (layoutMode == HORIZONTAL) {
            layoutStack(innerW, innerH, false);
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            layoutFree((Bounds) children.elementAt(i), innerW, innerH);
        }
    }

    /** Places a child of a free panel by its position, size and anchor. */
    protected final void layoutFree(Bounds c, int innerW, int innerH) {
        int w, h;
        if ((c.anchor & FILL) != 0 && !c.fixed) {
            w = c.prefWidth >= 0 ? Math.min(c.prefWidth, innerW) : innerW;
            h = c.prefHeight >= 0 ? Math.min(c.prefHeight, innerH) : innerH;
        } else {
            w = c.prefWidth >= 0 ? c.prefWidth : Math.min(c.naturalWidth(innerW), innerW);
            h = c.prefHeight >= 0 ? c.prefHeight : c.naturalHeight(w);
        }
        int cx = marginX + c.posX, cy = margin + c.posY;
        if ((c.anchor & (HCENTER | FILL)) != 0) {
            cx = marginX + (innerW - w) / 2;
        }
        if ((c.anchor & (VCENTER | FILL)) != 0) {
            cy = margin + (innerH - h) / 2;
        }
        place(c, cx, cy, w, h);
    }

    /**
     * A stack: children follow each other along the axis at their natural sizes; filling
     * children share the length the others leave.
     */
    protected final void layoutStack(int innerW, int innerH, boolean vertical) {
        int n = children.size();
        int used = 0, fills = 0;
        int[] sizes = new int[n * 2];
        for (int i = 0; i < n; i++) {
            Bounds c = (Bounds) children.elementAt(i);
            boolean fill = (c.anchor & FILL) != 0 && !c.fixed;
            int w, h;
            if (vertical) {
                w = c.prefWidth >= 0 ? c.prefWidth : fill ? innerW : c.naturalWidth(innerW);
                if (w > innerW && !c.fixed) {
                    w = innerW;
                }
                h = c.prefHeight >= 0 ? c.prefHeight : fill ? -1 : c.naturalHeight(w);
            } else {
                w = c.prefWidth >= 0 ? c.prefWidth : fill ? -1 : Math.min(c.naturalWidth(innerW), innerW);
                h = c.prefHeight >= 0 ? c.prefHeight : fill ? innerH : c.naturalHeight(w);
            }
            sizes[2 * i] = w;
            sizes[2 * i + 1] = h;
            if (vertical ? h < 0 : w < 0) {
                fills++;
            } else {
                used += vertical ? h + c.posY : w + c.posX;
            }
        }
        int free = Math.max(0, (vertical ? innerH : innerW) - used);
        int pos = vertical ? margin : marginX;
        for (int i = 0; i < n; i++) {
            Bounds c = (Bounds) children.elementAt(i);
            int w = sizes[2 * i], h = sizes[2 * i + 1];
            if (vertical) {
                if (h < 0) {
                    h = free / fills;
                }
                int cx = marginX + c.posX;
                if ((c.anchor & HCENTER) != 0) {
                    cx = marginX + (innerW - w) / 2;
                }
                place(c, cx, pos + c.posY, w, h);
                pos += h + c.posY;
            } else {
                if (w < 0) {
                    w = free / fills;
                }
                int cy = margin + c.posY;
                if ((c.anchor & VCENTER) != 0) {
                    cy = margin + (innerH - h) / 2;
                }
                place(c, pos + c.posX, cy, w, h);
                pos += w + c.posX;
            }
        }
    }

    /** Gives a child its bounds and lays it out. */
    protected final void place(Bounds c, int cx, int cy, int w, int h) {
        c.x = cx;
        c.y = cy;
        c.width = w;
        c.height = h;
        c.layout();
    }
}
