package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The images the server serves by id, such as feature banners. Loading them through the service
 * belongs to the server work; until then the wanted ids wait and get returns null.
 */
public final class ImageCache {

    private static ImageCache instance;

    private Cancellable service;

    /** The loaded pictures by Integer id */
    private final Hashtable pictures = new Hashtable();

    /** The Integer ids asked for and not loaded yet */
    private final Vector wanted = new Vector();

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
     * Asks for the image with this id unless it is loaded or already asked for.
     */
    public final synchronized void prefetch(int id, boolean urgent) {
        Integer key = new Integer(id);
        if (!pictures.containsKey(key) && !wanted.contains(key)) {
            wanted.addElement(key);
        }
    }

    /**
     * Returns the loaded image with this id, or null.
     */
    public static Picture get(int id) {
        ImageCache cache = getInstance();
        synchronized (cache) {
            return (Picture) cache.pictures.get(new Integer(id));
        }
    }
}
