package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An on-screen digit keypad for touch phones: two rows of five digit buttons (1-5 and 6-9, 0).
 * Style 1 is built on its field: the field is shown above the buttons and a tapped digit goes
 * into it; keys typed while the keypad has the focus go to the field too. Style 2 has a third
 * row with a delete button; each tap fires onEvent(keypad, Integer index) to the listener, index
 * 0-9 for the digit and 10 for delete.
 */
public class ZipButtons extends Bounds {
    private static final int DELETE = 10;
    private final ZipField field;
    private final Picture normal, pressedImage, deleteNormal, deletePressed;
    private final Font font;
    private int pressedKey = -1;

    /** Style 1: the keypad of this field. */
    public ZipButtons(ZipField field, Picture normal, Picture pressed, Font font, Interactive listener) {
        this(field, normal, pressed, null, null, font, listener);
    }

    /** Style 2: a keypad with a delete button, firing the index of each tapped button. */
    public ZipButtons(Picture normal, Picture pressed, Picture deleteNormal, Picture deletePressed, Font font,
            Interactive listener) {
        this(null, normal, pressed, deleteNormal, deletePressed, font, listener);
    }

    private ZipButtons(ZipField field, Picture normal, Picture pressed, Picture deleteNormal,
            Picture deletePressed, Font font, Interactive listener) {
        this.field = field;
        this.normal = normal;
        this.pressedImage = pressed;
        this.deleteNormal = deleteNormal;
        this.deletePressed = deletePressed;
        this.font = font != null ? font : Font.getDefault();
        this.interactive = listener;
        focusable = field != null;
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public boolean handleKey(int code) {
        return field != null && field.handleKey(code);
    }

    public void layout() {
        super.layout();
        if (field != null) {
            // the field is drawn here but belongs to the same panel, so it is on the same screen
            field.owner = owner;
            field.x = x;
            field.y = y;
            field.width = width;
            field.height = field.naturalHeight(width);
        }
    }

    public void paint(Graphics g) {
        int top = y;
        if (field != null) {
            field.x = x;
            field.y = y;
            field.width = width;
            field.height = field.naturalHeight(width);
            field.paint(g);
            top += field.height;
        }
        int bw = buttonWidth(), bh = buttonHeight();
        int left = x + (width - 5 * bw) / 2;
        for (int i = 0; i < 10; i++) {
            int digit = i == 9 ? 0 : i + 1;
            drawButton(g, left + (i % 5) * bw, top + (i / 5) * bh, bw, bh, String.valueOf(digit),
                    pressedKey == digit ? pressedImage : normal);
        }
        if (field == null) {
            Picture p = pressedKey == DELETE ? deletePressed : deleteNormal;
            int dw = p != null && p.isLoaded() ? p.width : 2 * bw;
            drawButton(g, x + (width - dw) / 2, top + 2 * bh, dw, deleteHeight(), "<", p);
        }
    }

    public void pointerPressed(int px, int py) {
        pressedKey = keyAt(px, py);
        repaint();
    }

    public void pointerReleased(int px, int py) {
        int key = keyAt(px, py);
        boolean hit = key >= 0 && key == pressedKey;
        pressedKey = -1;
        repaint();
        if (!hit) {
            return;
        }
        if (field != null) {
            field.handleKey(key == DELETE ? -8 : '0' + key);
        } else {
            fire(new Integer(key));
        }
    }

    protected int naturalWidth(int available) {
        int w = 5 * buttonWidth();
        return available >= 0 && w > available ? available : w;
    }

    protected int naturalHeight(int w) {
        int h = 2 * buttonHeight();
        if (field != null) {
            h += field.naturalHeight(w);
        } else {
            h += deleteHeight();
        }
        return h;
    }

    /** The digit (0-9) or DELETE under a point in the owner's coordinates, or -1. */
    private int keyAt(int px, int py) {
        int top = y + (field != null ? field.height : 0);
        int bw = buttonWidth(), bh = buttonHeight();
        int left = x + (width - 5 * bw) / 2;
        if (py >= top && py < top + 2 * bh && px >= left && px < left + 5 * bw) {
            int i = (py - top) / bh * 5 + (px - left) / bw;
            return i == 9 ? 0 : i + 1;
        }
        if (field == null && py >= top + 2 * bh && py < top + 2 * bh + deleteHeight()) {
            return DELETE;
        }
        return -1;
    }

    private void drawButton(Graphics g, int bx, int by, int bw, int bh, String text, Picture p) {
        if (p != null && p.isLoaded()) {
            p.draw(g, bx + (bw - p.width) / 2, by + (bh - p.height) / 2);
        } else {
            g.setColor(ListScreen.foregroundColor);
            g.drawRect(bx, by, bw - 1, bh - 1);
        }
        g.setColor(ListScreen.foregroundColor);
        font.drawString(g, text, 0, text.length(), bx + (bw - font.getStringWidth(text)) / 2,
                by + (bh - font.getHeight()) / 2);
    }

    private int buttonWidth() {
        return normal != null && normal.isLoaded() ? normal.width : 2 * font.getHeight();
    }

    private int buttonHeight() {
        int h = normal != null && normal.isLoaded() ? normal.height : 2 * font.getHeight();
        if (pressedImage != null && pressedImage.height > h) {
            h = pressedImage.height;
        }
        return h;
    }

    private int deleteHeight() {
        return deleteNormal != null && deleteNormal.isLoaded() ? deleteNormal.height : buttonHeight();
    }
}
