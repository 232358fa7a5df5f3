package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with its name and size. A picture whose image could not be loaded is kept as a
 * picture that is not loaded, with size 0 and no name.
 */
public class Picture {
    public Image image;
    public int width, height;
    private String name;
    private String path;

    /** A picture of this image, or a picture that is not loaded when the image is null. */
    public Picture(Image image, String name) {
        this.path = name;
        set(image);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The resource name, or null while the picture is not loaded. */
    public String getName() {
        return image != null ? name : null;
    }

    public boolean isLoaded() {
        return image != null;
    }

    /** Tries to load the image again when it is not loaded. */
    public void load() {
        if (image == null && path != null) {
            set(Resources.getInstance().loadImage(path));
        }
    }

    /** Draws the picture with its top left corner at x, y; nothing when it is not loaded. */
    public void draw(Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Takes this image, with its size; null leaves the picture not loaded. */
    protected final void set(Image image) {
        this.image = image;
        this.name = image != null ? path : null;
        this.width = image != null ? image.getWidth() : 0;
        this.height = image != null ? image.getHeight() : 0;
    }
}
