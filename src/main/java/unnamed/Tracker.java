package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the offer buttons that have been shown, grouped by label.
 */
public final class Tracker {
    private static Tracker instance;

    /** Label to Vector of ButtonItem, in the order they were tracked */
    private final Hashtable buttons = new Hashtable();

    private int interval;

    private Tracker() {
    }

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * Returns the name a button is listed by: the label of its first store item (the artist), or
     * its own label; "" when it has none.
     */
    public static String keyFor(ButtonItem item) {
        String key = item.storeItems != null && item.storeItems.length > 0 ? item.storeItems[0].label : null;
        key = key != null ? key : item.label;
        return key == null ? "" : key;
    }

    /**
     * Sets the reporting interval of the tracked impressions.
     */
    public final void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Registers the button under the label. A button is kept once per label.
     */
    public final synchronized void track(String label, ButtonItem item) {
        String key = label == null ? "" : label;
        Vector list = (Vector) buttons.get(key);
        if (list == null) {
            list = new Vector();
            buttons.put(key, list);
        }
        if (!list.contains(item)) {
            list.addElement(item);
        }
    }

    /**
     * Returns the buttons registered under the label, or null when there are none.
     */
    public final synchronized Vector findAll(String label) {
        return (Vector) buttons.get(label == null ? "" : label);
    }
}
