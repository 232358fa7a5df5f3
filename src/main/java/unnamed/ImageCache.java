package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The pictures the server serves by id, such as feature banners, price tickers and store-front
 * icons, loaded through the service. Once asked for, an id has its picture here: not loaded
 * until the server's image arrives, then loaded in place.
 */
public final class ImageCache {

    private static ImageCache instance;

    private Cancellable service;

    /** The pictures by Integer id */
    private final Hashtable pictures = new Hashtable();

    /** The Integer ids on their way from the server */
    private final Vector loading = new Vector();

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public final void setService(Cancellable service) {
        this.service = service;
    }

    /**
     * Asks the service for the picture with this id unless it is loaded or on its way.
     */
    public final synchronized void prefetch(int id, boolean urgent) {
        Integer key = new Integer(id);
        Picture picture = (Picture) pictures.get(key);
        if (picture == null) {
            picture = new Picture(null, "image" + id);
            pictures.put(key, picture);
        }
        if (!picture.isLoaded() && !loading.contains(key) && service != null) {
            loading.addElement(key);
            if (service instanceof TrackedService) {
                ((TrackedService) service).requestImage(id, this);
            } else {
                ((Backend) service).requestImage(id, this);
            }
        }
    }

    /**
     * The server's image for the id (null when it could not be had: the next prefetch asks
     * again).
     */
    final synchronized void onImage(int id, byte[] png) {
        Integer key = new Integer(id);
        loading.removeElement(key);
        try {
            ((Picture) pictures.get(key)).set(Image.createImage(png, 0, png.length));
            Resources.getInstance().repaint();
        } catch (RuntimeException e) {
            // no image
        }
    }

    /**
     * Returns the picture with this id once asked for (not loaded while on its way), or null.
     */
    public static Picture get(int id) {
        ImageCache cache = getInstance();
        synchronized (cache) {
            return (Picture) cache.pictures.get(new Integer(id));
        }
    }
}
