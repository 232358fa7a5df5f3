package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every view: a box at x, y (relative to its owner's origin) of width by height, with an
 * anchor that tells the owner's layout where to put it, and listeners it fires to.
 * <p>
 * Layout numbers, used the same way everywhere:
 * <ul>
 * <li>Anchor bits ({@link #setAnchor}): 1 = centre horizontally in the owner, 8 = fill: take the
 * owner's inner width and the height the other children leave, 16 = centre vertically in the
 * owner. So 9 fills and 17 centres on both axes; 0 keeps the position set with setPosition in a
 * free panel, or the next place in a stack (where the position is an offset from that place).
 * Vertical centring has no effect inside a vertical stack, horizontal centring none inside a
 * horizontal row.</li>
 * <li>Label alignment (TextItem.setAlignment) uses the same bits for the label: 1 centres each
 * line, 16 centres the text block vertically in the label, 8 makes the label fill (as the
 * anchor). So 9 is a filling label with centred lines.</li>
 * <li>Panel layout (Container.setLayout): 0 = free (children keep their own positions), 1 =
 * vertical stack, 2 = horizontal row.</li>
 * </ul>
 * Sizes set with setSize are kept by every layout; a negative value leaves that side to the
 * view's content (its natural size).
 */
public class Bounds {
    public static final int HCENTER = 1;
    public static final int FILL = 8;
    public static final int VCENTER = 16;

    public int x, y, width, height;
    public Container owner;
    /** A pending cell that is refreshed even while it or its owner needs a layout. */
    public boolean forced;

    protected int anchor;
    /** The size set from outside; -1 leaves that side to the content. */
    protected int prefWidth = -1, prefHeight = -1;
    /** The position set from outside; in a stack it is an offset from the place in the flow. */
    protected int posX, posY;
    protected int padding;
    /** Vertical scroll offset of the content (panels and labels). */
    protected int scrollY;
    protected boolean focusable;
    protected boolean dirty;
    protected boolean fixed;
    protected ActionListener actionListener;
    protected Interactive interactive;

    /**
     * Draws the view at x, y in the owner's coordinates; the graphics origin is the owner's.
     */
    public void paint(Graphics g) {
    }

    /** Returns whether the key was used. */
    public boolean handleKey(int code) {
        return false;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        posX = x;
        posY = y;
        invalidate();
    }

    /** Sets the size; a negative side is left to the content. */
    public void setSize(int w, int h) {
        boolean same = w == prefWidth && h == prefHeight;
        prefWidth = w;
        prefHeight = h;
        width = w >= 0 ? w : naturalWidth(w);
        height = h >= 0 ? h : naturalHeight(width);
        if (!same) {
            dirty = true;
            invalidate();
        }
    }

    public void setWidth(int w) {
        setSize(w, prefHeight);
    }

    /** The size the view asks for: -1 lets its content decide that side. */
    public void setPreferredSize(int w, int h) {
        setSize(w, h);
    }

    /** A size no layout changes, kept until the next setSize. */
    public void setFixedSize(int w, int h) {
        setSize(w, h);
        fixed = true;
    }

    /** Keeps the present position and size through the owner's layouts. */
    public void fixLayout() {
        fixed = true;
        prefWidth = width;
        prefHeight = height;
        posX = x;
        posY = y;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
        invalidate();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        if (prefHeight < 0) {
            height = naturalHeight(width);
        }
        invalidate();
    }

    /** Scrolls the content to this vertical offset. */
    public void setOffset(int offset) {
        scrollY = offset;
        repaint();
    }

    public void resetScroll() {
        scrollY = 0;
    }

    public void setListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setListener(Interactive listener) {
        this.interactive = listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasFocus() {
        if (owner != null && owner.currentFocus() == this) {
            return true;
        }
        ListScreen screen = asScreen();
        return screen != null && screen.focused == this;
    }

    /** True while the view needs a layout. */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Takes in a change of the view's content: the owner lays out again before the next paint,
     * and the display is redrawn.
     */
    public void refresh() {
        if (prefHeight < 0 && prefWidth >= 0) {
            height = naturalHeight(width);
        }
        invalidate();
        repaint();
    }

    /** Lays the view out at its present size (panels place their children). */
    public void layout() {
        dirty = false;
    }

    /** Shrinks the view to its natural size. */
    public void pack() {
        width = prefWidth >= 0 ? prefWidth : naturalWidth(-1);
        height = prefHeight >= 0 ? prefHeight : naturalHeight(width);
        layout();
    }

    /** The screen this view is on, walking the owners; null when not on a screen. */
    public ListScreen asScreen() {
        return owner != null ? owner.asScreen() : null;
    }

    /** Asks the engine for a redraw. */
    /**
     * Moves the scroll offset a step down for 'D' or up for 'U', within 0 to max, and redraws;
     * false when it could not move.
     */
    protected final boolean scroll(int code, int max, int step) {
        int to = code == 'D' ? Math.min(max, scrollY + step) : code == 'U' ? Math.max(0, scrollY - step) : scrollY;
        if (to == scrollY) {
            return false;
        }
        scrollY = to;
        repaint();
        return true;
    }

    public void repaint() {
        Resources.getInstance().repaint();
    }

    /** Pointer coordinates are in the owner's coordinates, like x and y. */
    public void pointerPressed(int x, int y) {
        if (canFocus() && owner != null) {
            owner.setFocus(this);
            repaint();
        }
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        if (canFocus()) {
            handleKey('+');
        }
    }

    /** Whether key moves may put the focus on this view. */
    protected boolean canFocus() {
        return focusable;
    }

    /** Natural width for an available width (negative: unbounded). */
    protected int naturalWidth(int available) {
        return width;
    }

    /** Natural height at the given width. */
    protected int naturalHeight(int w) {
        return height;
    }

    /** Sets the sides not set from outside to the natural size of the content. */
    protected final void resizeToContent() {
        if (prefWidth < 0) {
            width = naturalWidth(-1);
        }
        if (prefHeight < 0) {
            height = naturalHeight(width);
        }
    }

    /** Marks the owner for a layout before its next paint. */
    protected final void invalidate() {
        Container o = owner;
        while (o != null) {
            o.dirty = true;
            o = o.owner;
        }
    }

    /** Fires the action to the listeners: the Interactive first, else the ActionListener. */
    protected void fire(Object action) {
        if (interactive != null) {
            interactive.onEvent(this, action);
        } else if (actionListener != null) {
            actionListener.commandAction(this, action);
        }
    }

    /** Whether a point in the owner's coordinates lies on this view. */
    protected final boolean containsPoint(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
