package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A picture shown centred across the width it is given, e.g. a footer or a feature banner.
 */
public class ImageBanner extends Bounds {
    public Picture image;

    public ImageBanner(Picture image) {
        setImage(image);
    }

    public void setImage(Picture image) {
        this.image = image;
        resizeToContent();
        invalidate();
        repaint();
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
