package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A view showing a picture, centred in the view; its natural size is the picture's.
 */
public class IconView extends Bounds {
    public Picture image;

    /** A view of this picture; null shows nothing. */
    public IconView(Picture picture) {
        this.image = picture;
        width = naturalWidth(-1);
        height = naturalHeight(width);
    }

    public void paint(Graphics g) {
        if (image != null) {
            image.draw(g, x + (width - image.width) / 2, y + (height - image.height) / 2);
        }
    }

    protected int naturalWidth(int available) {
        return image != null ? image.width : 0;
    }

    protected int naturalHeight(int w) {
        return image != null ? image.height : 0;
    }
}
