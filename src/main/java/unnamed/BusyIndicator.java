package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated busy sign, drawn centred in its box while it is on a panel: style 0 is a ring of
 * dots going round, any other style a block running along a bar. A side of 0 takes two lines of
 * the default font.
 */
public class BusyIndicator extends Bounds implements Runnable {
    private int style;
    private int frame;
    private boolean scheduled;

    public BusyIndicator(int width, int height) {
        prefWidth = width > 0 ? width : -1;
        prefHeight = height > 0 ? height : -1;
        this.width = width > 0 ? width : naturalWidth(-1);
        this.height = height > 0 ? height : naturalHeight(this.width);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void paint(Graphics g) {
        int size = Math.min(Math.min(width, height), 2 * Font.getDefault().getLineHeight());
        int cx = x + width / 2, cy = y + height / 2;
        if (style == 0) {
            // eight dots on a circle; the lit one goes round
            int[] dx = {0, 7, 10, 7, 0, -7, -10, -7};
            int[] dy = {-10, -7, 0, 7, 10, 7, 0, -7};
            int dot = Math.max(2, size / 6);
            for (int i = 0; i < 8; i++) {
                int px = cx + dx[i] * (size - dot) / 20;
                int py = cy + dy[i] * (size - dot) / 20;
                g.setColor((i == frame % 8) ? ListScreen.highlightColor : ListScreen.foregroundColor);
                g.fillArc(px - dot / 2, py - dot / 2, dot, dot, 0, 360);
            }
        } else {
            int w = Math.max(size * 2, 8), h = Math.max(size / 4, 3);
            int bx = cx - w / 2, by = cy - h / 2;
            g.setColor(ListScreen.foregroundColor);
            g.drawRect(bx, by, w - 1, h - 1);
            int block = w / 4;
            int span = w - block - 2;
            int step = frame % 16;
            int pos = step < 8 ? step * span / 8 : (16 - step) * span / 8;
            g.setColor(ListScreen.highlightColor);
            g.fillRect(bx + 1 + pos, by + 1, block, h - 2);
        }
        if (!scheduled) {
            scheduled = true;
            EffectHandle.schedule(this, 100L);
        }
    }

    /** Next frame, while the indicator is on a panel. */
    public void run() {
        scheduled = false;
        if (owner != null) {
            frame++;
            repaint();
        }
    }

    protected int naturalWidth(int available) {
        return 2 * Font.getDefault().getLineHeight();
    }

    protected int naturalHeight(int w) {
        return 2 * Font.getDefault().getLineHeight();
    }
}
