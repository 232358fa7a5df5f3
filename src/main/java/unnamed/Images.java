package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads pictures from the jar root. Names with or without a leading '/' give the same picture;
 * a missing image gives a picture that is not loaded, with size 0, instead of an exception.
 * Loaded pictures are kept, so each image is read once.
 */
public final class Images {
    private static final Hashtable cache = new Hashtable();

    private Images() {
    }

    public static Picture load(String name) {
        return load(name, 0);
    }

    /** The flags are not used (every caller passes 0). */
    public static Picture load(String name, int flags) {
        String path = Resources.path(name);
        Picture p = (Picture) cache.get(path);
        if (p == null) {
            p = new Picture(Resources.getInstance().loadImage(path), path);
            if (p.isLoaded()) {
                cache.put(path, p);
            }
        }
        return p;
    }

    /** The picture scaled (nearest pixel) to width by height. */
    public static Picture loadScaled(String name, int width, int height) {
        Picture p = load(name, 0);
        if (!p.isLoaded() || width <= 0 || height <= 0 || (p.width == width && p.height == height)) {
            return p;
        }
        int sw = p.width, sh = p.height;
        int[] src = new int[sw * sh];
        p.image.getRGB(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (y * sh / height) * sw;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[row + x * sw / width];
            }
        }
        return new Picture(Image.createRGBImage(dst, width, height, true), p.getName());
    }
}
