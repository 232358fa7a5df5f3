package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of child views with a selected child (the focused one). The selected child
 * gets keys first; 'U'/'D' left over move the selection to the previous or next selectable
 * child, or scroll a line when there is none, keeping the selection in view; '+' goes to the
 * selected child. Filling children share the visible height the others leave. Scroll arrows
 * show at the right edge where there is more content.
 */
public class ScrollList extends Container {
    private Picture upArrow, downArrow;

    public ScrollList() {
        this(0, 0);
    }

    /** A list with these margins left and right, and at the top and bottom. */
    public ScrollList(int marginX, int marginY) {
        this.marginX = marginX;
        this.margin = marginY;
        layoutMode = VERTICAL;
    }

    public void setArrows(Picture up, Picture down) {
        upArrow = up;
        downArrow = down;
        repaint();
    }

    /** The selected child, or null. */
    public Bounds getSelected() {
        return currentFocus();
    }

    public void setSelectedIndex(int index) {
        Bounds child = getChild(index);
        if (child != null) {
            focused = child;
            scrollToChild(child);
            repaint();
        }
    }

    public void setFocus(Bounds view) {
        super.setFocus(view);
        if (view != null && view.owner == this) {
            scrollToChild(view);
        }
    }

    protected void layoutChildren() {
        super.layoutChildren();
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
    }

    public void paint(Graphics g) {
        super.paint(g);
        int max = maxScroll();
        if (upArrow != null && scrollY > 0) {
            TextItem.drawArrow(g, upArrow, x + width - Math.max(upArrow.width, 7) - 1, y + 1, true);
        }
        if (downArrow != null && scrollY < max) {
            TextItem.drawArrow(g, downArrow, x + width - Math.max(downArrow.width, 7) - 1,
                    y + height - TextItem.arrowHeight(downArrow) - 1, false);
        }
    }

    public void pointerDragged(int px, int py) {
        int dy = py - lastPointerY();
        super.pointerDragged(px, py);
        scrollY = Math.max(0, Math.min(maxScroll(), scrollY - dy));
        repaint();
    }

    protected boolean moveFocus(int code) {
        if (code != 'U' && code != 'D') {
            return false;
        }
        if (super.moveFocus(code)) {
            return true;
        }
        return scroll(code, maxScroll(), Font.getDefault().getLineHeight());
    }

    protected void scrollToChild(Bounds c) {
        if (c.y - scrollY < margin) {
            scrollY = c.y - margin;
        } else if (c.y + c.height - scrollY > height - margin) {
            scrollY = c.y + c.height - height + margin;
        }
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
    }

    /** How far the content can scroll. */
    private int maxScroll() {
        int bottom = 0;
        for (int i = 0; i < children.size(); i++) {
            Bounds c = (Bounds) children.elementAt(i);
            bottom = Math.max(bottom, c.y + c.height);
        }
        return Math.max(0, bottom + margin - height);
    }
}
