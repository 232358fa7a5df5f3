package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store of key/value pairs, one pair per record. Opening it hands every saved pair to
 * Settings; changed pairs are written on flush.
 */
public final class RecordStores {

    private RecordStore store;
    /** key -> Integer record id of the pairs in the store */
    private final Hashtable ids = new Hashtable();
    /** key -> value of the pairs not yet written */
    private final Hashtable changed = new Hashtable();

    private RecordStores(RecordStore store) {
        this.store = store;
    }

    /**
     * Opens (or creates) the named store and reads every saved pair into Settings.
     */
    public static RecordStores open(String name) throws RecordStoreException, IOException {
        RecordStores records = new RecordStores(RecordStore.openRecordStore(name, true));
        RecordEnumeration e = records.store.enumerateRecords(null, null, false);
        try {
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.store.getRecord(id)));
                String key = in.readUTF();
                String value = in.readUTF();
                records.ids.put(key, new Integer(id));
                Settings.setStored(key, value);
            }
        } finally {
            e.destroy();
        }
        return records;
    }

    public boolean isOpen() {
        return store != null;
    }

    /**
     * Keeps a pair until the next flush.
     */
    void put(String key, String value) {
        changed.put(key, value);
    }

    /**
     * Writes the changed pairs, replacing the records of keys already saved.
     */
    public void flush() throws RecordStoreException, IOException {
        for (Enumeration keys = changed.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF((String) changed.get(key));
            byte[] data = bytes.toByteArray();
            Integer id = (Integer) ids.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), data, 0, data.length);
            } else {
                ids.put(key, new Integer(store.addRecord(data, 0, data.length)));
            }
        }
        changed.clear();
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }
}
