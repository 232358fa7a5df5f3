package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A view showing a picture, centred in the view; its natural size is the picture's.
 */
public class IconView extends Bounds {
    protected Picture picture;

    /** A view of this picture; null shows nothing. */
    public IconView(Picture picture) {
        this.picture = picture;
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public void paint(Graphics g) {
        if (picture != null) {
            picture.draw(g, x + (width - picture.width) / 2, y + (height - picture.height) / 2);
        }
    }

    protected int naturalWidth(int available) {
        return picture != null ? picture.width : 0;
    }

    protected int naturalHeight(int w) {
        return picture != null ? picture.height : 0;
    }
}
