/*
 * Draws a check box as a square, a mark over it while checked, and the label to its right, sized
 * from the box picture or, without one, from the font. While focused, a loaded highlighted picture
 * replaces the box picture, and a drawn outline turns the highlight colour. Only '+' is consumed:
 * it flips checked and repaints, and every other key returns false so it can go elsewhere.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A check box with a label: the box picture, the mark over it while checked, and the highlighted
 * box while focused (a drawn box where a picture is not loaded). '+' toggles it.
 */
public class CheckBox extends Bounds {
    public boolean checked;
    private final String label;
    private final Font font;
    private final Picture box, mark, highlighted;

    public CheckBox(String label, Font font, Picture box, Picture mark, Picture highlighted) {
        this.label = label != null ? label : "";
        this.font = font != null ? font : Font.getDefault();
        this.box = box;
        this.mark = mark;
        this.highlighted = highlighted;
        focusable = true;
        // Width is set before height because naturalHeight takes the width, though this class
        // ignores it.
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public boolean handleKey(int code) {
        if (code == '+') {
            checked = !checked;
            repaint();
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        boolean lit = hasFocus();
        // The box is a square of side s, centred vertically within the item's height.
        int s = boxSize();
        int by = y + (height - s) / 2;
        // The highlighted picture is used only when focused and loaded; otherwise the plain box
        // picture, and if that is missing or not loaded, an outlined square.
        Picture p = lit && highlighted != null && highlighted.isLoaded() ? highlighted : box;
        if (p != null && p.isLoaded()) {
            p.draw(g, x, by);
        } else {
            g.setColor(lit ? ListScreen.highlightColor : ListScreen.foregroundColor);
            g.drawRect(x, by, s - 1, s - 1);
        }
        if (checked) {
            if (mark != null && mark.isLoaded()) {
                // The mark is centred on the box, e.g. s=16 and a 10-pixel mark gives an offset of
                // 3.
                mark.draw(g, x + (s - mark.width) / 2, by + (s - mark.height) / 2);
            } else {
                g.setColor(ListScreen.foregroundColor);
                // With no loaded mark, two lines draw a tick; for s=16 they run from (x+2, by+8)
                // to (x+7, by+13) and on to (x+13, by+2).
                g.drawLine(x + 2, by + s / 2, x + s / 2 - 1, by + s - 3);
                g.drawLine(x + s / 2 - 1, by + s - 3, x + s - 3, by + 2);
            }
        }
        if (label.length() > 0) {
            g.setColor(ListScreen.foregroundColor);
            // The label starts 4 pixels right of the box, the same gap naturalWidth adds.
            font.drawString(g, label, 0, label.length(), x + s + 4, y + (height - font.getHeight()) / 2);
        }
    }

    private int boxSize() {
        // The larger side of the loaded box picture, so a non-square picture still gets a square
        // slot; without one, the font height.
        return box != null && box.isLoaded() ? Math.max(box.width, box.height) : font.getHeight();
    }

    protected int naturalWidth(int available) {
        return boxSize() + (label.length() > 0 ? 4 + font.getStringWidth(label) : 0);
    }

    protected int naturalHeight(int w) {
        return Math.max(boxSize(), font.getHeight());
    }
}
