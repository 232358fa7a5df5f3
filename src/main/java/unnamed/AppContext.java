package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

/**
 * The application model: the settings record store and the key/value pairs waiting to be saved
 * in it.
 */
public class AppContext {

    public RecordStores records;
    private final Hashtable pending = new Hashtable();

    /**
     * Keeps a value until the next save.
     */
    public void put(String key, String value) {
        pending.put(key, value);
    }

    /**
     * Writes the pending values to the record store.
     */
    public void save() throws IOException {
        if (records == null) {
            throw new IOException("Settings store not open");
        }
        try {
            for (Enumeration keys = pending.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                records.put(key, (String) pending.get(key));
            }
            records.flush();
            pending.clear();
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }
}
