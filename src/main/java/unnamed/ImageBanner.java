package unnamed;

/**
 * A picture shown centred across the width it is given, e.g. a footer or a feature banner.
 */
public class ImageBanner extends IconView {

    public ImageBanner(Picture image) {
        super(image);
    }

    public void setImage(Picture image) {
        this.image = image;
        resizeToContent();
        invalidate();
        repaint();
    }
}
