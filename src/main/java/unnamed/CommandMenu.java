package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar at the bottom of a screen: a left, a centre and a right soft key. A key with
 * one command fires it; a key with several (or with a title) opens a pop-up menu above the bar.
 * Keys: -6 (left) and -7 (right) open or fire; in an open menu 'U'/'D' move, '+' or the same soft
 * key fires the highlighted command, the other soft key or -8 closes it; '+' fires the centre
 * command when no menu is open. Commands go to the Interactive when one is set, else to the
 * ActionListener, as the very instance the bar was given.
 * Sides for addCommand/removeCommand: 0 centre, 1 left, 2 right.
 */
public class CommandMenu extends Bounds {
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /** The font of the key labels. */
    public Font font;
    public final SoftKey leftSoftKey = new SoftKey();
    public final SoftKey centerSoftKey = new SoftKey();
    public final SoftKey rightSoftKey = new SoftKey();

    private final String menuLabel;
    private Font itemFont, selectedFont;
    private Picture leftButton, centerButton, rightButton;
    private int color = -1;
    private Picture menuBackground, menuHighlight;
    private Picture upArrow, downArrow;
    /** The key whose menu is open, or null. */
    private SoftKey open;
    private int selected;
    private int menuScroll;
    private int pressX, pressY;

    /** A bar whose menus show "Menu" when no title is given. */
    public CommandMenu() {
        this(null);
    }

    public CommandMenu(String menuLabel) {
        this.menuLabel = menuLabel;
        height = naturalHeight(0);
    }

    public void setLeft(String label, String[] options) {
        leftSoftKey.set(label, options);
        changed();
    }

    public void setRight(String label, String[] options) {
        rightSoftKey.set(label, options);
        changed();
    }

    /** Inserts a command at pos (clamped) on that side's key (0 centre, 1 left, 2 right). */
    public void addCommand(int side, String label, int pos, Object action) {
        SoftKey key = key(side);
        if (pos < 0 || pos > key.actions.size()) {
            pos = key.actions.size();
        }
        key.labels.insertElementAt(label, pos);
        key.actions.insertElementAt(action, pos);
        changed();
    }

    /** Removes the command from that side's key. */
    public void removeCommand(int side, String command) {
        SoftKey key = key(side);
        int i = key.indexOf(command);
        if (i >= 0) {
            key.labels.removeElementAt(i);
            key.actions.removeElementAt(i);
            if (open == key && key.isEmpty()) {
                open = null;
            }
            changed();
        }
    }

    /** Puts the new command (label and action) wherever the old one is. */
    public void replaceCommand(String old, String command) {
        SoftKey[] keys = {leftSoftKey, centerSoftKey, rightSoftKey};
        for (int k = 0; k < keys.length; k++) {
            int i;
            // the same command in place of itself changes nothing (and would never stop)
            while (old != command && (i = keys[k].indexOf(old)) >= 0) {
                keys[k].labels.setElementAt(command, i);
                keys[k].actions.setElementAt(command, i);
            }
        }
        changed();
    }

    public boolean hasCommand(String command) {
        return leftSoftKey.indexOf(command) >= 0 || centerSoftKey.indexOf(command) >= 0
                || rightSoftKey.indexOf(command) >= 0;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setInteractive(Interactive listener) {
        this.interactive = listener;
    }

    /** Fonts of the menu items and of the highlighted item. */
    public void setFonts(Font normal, Font highlighted) {
        itemFont = normal;
        selectedFont = highlighted;
        changed();
    }

    /** Backgrounds of the left, centre and right key. */
    public void setButtonImages(Picture left, Picture center, Picture right) {
        leftButton = left;
        centerButton = center;
        rightButton = right;
        changed();
    }

    /** The colour of the bar and of its menus where no picture is drawn. */
    public void setColor(int color) {
        this.color = color;
        repaint();
    }

    /** The menu background and the highlighted item's background. */
    public void setBackground(Picture background, Picture highlight) {
        menuBackground = background;
        menuHighlight = highlight;
        repaint();
    }

    /** The arrows of a menu with more items than fit. */
    public void setArrows(Picture up, Picture down) {
        upArrow = up;
        downArrow = down;
        repaint();
    }

    /** True while a pop-up menu is open (its items are showing). */
    public boolean hasItems() {
        return open != null;
    }

    public void pack() {
        height = naturalHeight(width);
        layout();
        repaint();
    }

    public boolean handleKey(int code) {
        if (open != null) {
            int n = open.actions.size();
            if (code == 'U' || code == 'D') {
                selected = (selected + (code == 'D' ? 1 : n - 1)) % n;
                int rows = visibleRows();
                if (selected < menuScroll) {
                    menuScroll = selected;
                } else if (selected >= menuScroll + rows) {
                    menuScroll = selected - rows + 1;
                }
                repaint();
            } else if (code == '+' || code == -6 && open == leftSoftKey || code == -7 && open == rightSoftKey) {
                fireItem(open, selected);
            } else if (code == -6 || code == -7 || code == -8) {
                close();
            }
            // an open menu takes every key
            return true;
        }
        if (code == -6) {
            return press(leftSoftKey);
        }
        if (code == -7) {
            return press(rightSoftKey);
        }
        if (code == '+' && !centerSoftKey.isEmpty()) {
            return press(centerSoftKey);
        }
        return false;
    }

    public void paint(Graphics g) {
        int bg = color != -1 ? color : ListScreen.backgroundColor;
        g.setColor(bg);
        g.fillRect(x, y, width, height);
        drawButton(g, leftButton, x, leftSoftKey);
        drawButton(g, rightButton, x + width - (rightButton != null ? rightButton.width : 0), rightSoftKey);
        drawButton(g, centerButton, x + (width - (centerButton != null ? centerButton.width : 0)) / 2,
                centerSoftKey);
        drawLabel(g, leftSoftKey, 0);
        drawLabel(g, centerSoftKey, 1);
        drawLabel(g, rightSoftKey, 2);
        if (open != null) {
            paintMenu(g);
        }
    }

    public void pointerPressed(int px, int py) {
        pressX = px;
        pressY = py;
    }

    public void pointerReleased(int px, int py) {
        if (open != null) {
            int[] box = menuBox();
            if (px >= box[0] && px < box[0] + box[2] && py >= box[1] && py < box[1] + box[3]) {
                int i = menuScroll + (py - box[1]) / itemHeight();
                if (i < open.actions.size()) {
                    fireItem(open, i);
                }
                return;
            }
        }
        if (!containsPoint(pressX, pressY)) {
            close();
            return;
        }
        int third = width / 3;
        if (px < x + third) {
            handleKey(-6);
        } else if (px >= x + width - third) {
            handleKey(-7);
        } else if (open == null) {
            handleKey('+');
        } else {
            close();
        }
    }

    protected int naturalHeight(int w) {
        int h = labelFont().getHeight() + 4;
        if (leftButton != null) {
            h = Math.max(h, leftButton.height);
        }
        if (centerButton != null) {
            h = Math.max(h, centerButton.height);
        }
        if (rightButton != null) {
            h = Math.max(h, rightButton.height);
        }
        return h;
    }

    private SoftKey key(int side) {
        return side == LEFT ? leftSoftKey : side == RIGHT ? rightSoftKey : centerSoftKey;
    }

    private void changed() {
        if (open != null) {
            selected = Math.min(selected, Math.max(0, open.actions.size() - 1));
        }
        height = naturalHeight(width);
        invalidate();
        repaint();
    }

    private boolean press(SoftKey key) {
        if (key.isEmpty()) {
            return false;
        }
        if (key.isMenu()) {
            open = key;
            selected = 0;
            menuScroll = 0;
            repaint();
        } else {
            fireItem(key, 0);
        }
        return true;
    }

    private void close() {
        open = null;
        repaint();
    }

    private void fireItem(SoftKey key, int index) {
        Object action = key.actions.elementAt(index);
        close();
        fire(action);
    }

    private Font labelFont() {
        return font != null ? font : Font.getDefault();
    }

    private Font itemFont(boolean highlighted) {
        Font f = highlighted ? selectedFont : itemFont;
        return f != null ? f : labelFont();
    }

    private void drawButton(Graphics g, Picture p, int bx, SoftKey key) {
        if (p != null && p.isLoaded() && !key.isEmpty()) {
            p.draw(g, bx, y + height - p.height);
        }
    }

    /** Draws a key label at the left (0), centre (1) or right (2). */
    private void drawLabel(Graphics g, SoftKey key, int place) {
        String label = key.label(menuLabel);
        if (label == null) {
            return;
        }
        Font f = key.font != null ? key.font : labelFont();
        int w = f.getStringWidth(label);
        int lx = place == 0 ? x + 3 : place == 2 ? x + width - w - 3 : x + (width - w) / 2;
        g.setColor(key.emphasized ? ListScreen.highlightColor : ListScreen.foregroundColor);
        f.drawString(g, label, 0, label.length(), lx, y + (height - f.getHeight()) / 2);
    }

    private int itemHeight() {
        int h = Math.max(itemFont(false).getHeight(), itemFont(true).getHeight()) + 4;
        if (menuHighlight != null && menuHighlight.height > h) {
            h = menuHighlight.height;
        }
        return h;
    }

    /** How many items fit above the bar. */
    private int visibleRows() {
        int rows = y / itemHeight();
        return Math.max(1, Math.min(rows, open.actions.size()));
    }

    /** x, y, width and height of the open menu, in the owner's coordinates. */
    private int[] menuBox() {
        int w = 0;
        for (int i = 0; i < open.labels.size(); i++) {
            String s = (String) open.labels.elementAt(i);
            w = Math.max(w, Math.max(itemFont(false).getStringWidth(s), itemFont(true).getStringWidth(s)));
        }
        w += 16;
        if (visibleRows() < open.actions.size()) {
            w += 10;
        }
        w = Math.min(w, width);
        int h = visibleRows() * itemHeight() + 2;
        int mx = open == rightSoftKey ? x + width - w : open == leftSoftKey ? x : x + (width - w) / 2;
        return new int[]{mx, y - h, w, h};
    }

    private void paintMenu(Graphics g) {
        int[] box = menuBox();
        int mx = box[0], my = box[1], mw = box[2], mh = box[3];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(mx, my, mw, mh);
        g.setColor(color != -1 ? color : ListScreen.backgroundColor);
        g.fillRect(mx, my, mw, mh);
        if (menuBackground != null && menuBackground.isLoaded()) {
            for (int ty = my; ty < my + mh; ty += menuBackground.height) {
                menuBackground.draw(g, mx, ty);
            }
        }
        int ih = itemHeight();
        int rows = visibleRows();
        for (int r = 0; r < rows; r++) {
            int i = menuScroll + r;
            if (i >= open.labels.size()) {
                break;
            }
            int iy = my + 1 + r * ih;
            boolean hl = i == selected;
            if (hl) {
                if (menuHighlight != null && menuHighlight.isLoaded()) {
                    menuHighlight.draw(g, mx, iy);
                } else {
                    g.setColor(ListScreen.highlightColor);
                    g.fillRect(mx + 1, iy, mw - 2, ih);
                }
            }
            Font f = itemFont(hl);
            String s = (String) open.labels.elementAt(i);
            g.setColor(ListScreen.foregroundColor);
            f.drawString(g, s, 0, s.length(), mx + 8, iy + (ih - f.getHeight()) / 2);
        }
        if (upArrow != null && menuScroll > 0) {
            TextItem.drawArrow(g, upArrow, mx + mw - 9, my + 2, true);
        }
        if (downArrow != null && menuScroll + rows < open.actions.size()) {
            TextItem.drawArrow(g, downArrow, mx + mw - 9, my + mh - 2 - TextItem.arrowHeight(downArrow), false);
        }
        g.setColor(ListScreen.foregroundColor);
        g.drawRect(mx, my, mw - 1, mh - 1);
        g.setClip(cx, cy, cw, ch);
    }
}
