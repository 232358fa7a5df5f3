package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The statistics queue. While started it keeps up to the capacity of events of the registered
 * types, each also as a record of the record store "Mobi-Stats", so that the queue outlives the
 * program and is read back by the next start; events beyond the capacity are dropped. flush
 * uploads the queue to the server through the Backend and removes what the server took. It
 * counts the events sent, failed (an upload that did not get through; they stay queued) and
 * dropped.
 */
public final class EventBus {

    private static EventBus instance;

    private static int capacity;

    private static Class[] eventTypes;

    private final Vector queue = new Vector();

    private RecordStore store;

    /** The uploads go through it; TrackedService sets it */
    private Backend backend;

    /** The events on their way to the server; null while none are */
    private Vector sending;

    /** A flush was asked for before there was a backend */
    private boolean flushWanted;

    private int sentEvents;

    private int failedEvents;

    private int droppedEvents;

    private EventBus() {
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * The largest number of events kept in the queue.
     */
    public static synchronized void setCapacity(int capacity) {
        EventBus.capacity = capacity;
    }

    /**
     * The event classes (StoreRecord types) the bus takes; events of other classes are ignored.
     */
    public static synchronized void registerEventTypes(Class[] types) {
        eventTypes = types;
    }

    /**
     * Opens the statistics store and queues the events it holds, oldest first.
     */
    public final synchronized void start() throws StoreException {
        queue.removeAllElements();
        sending = null;
        try {
            store = RecordStore.openRecordStore("Mobi-Stats", true);
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                    StoreRecord event = (StoreRecord) Class.forName(in.readUTF()).newInstance();
                    event.data = in.readUTF();
                    event.id = id;
                    queue.addElement(event);
                } catch (Exception e) {
                    // a deleted or unreadable record
                }
            }
        } catch (Exception e) {
            store = null;
            throw new StoreException(e.toString());
        }
        StatsLogger.startTime = System.currentTimeMillis();
    }

    public final synchronized void stop() throws StoreException {
        RecordStore open = store;
        store = null;
        if (open != null) {
            try {
                open.closeRecordStore();
            } catch (Exception e) {
                throw new StoreException(e.toString());
            }
        }
    }

    /**
     * Sets the backend the uploads go through, and makes a flush asked for before.
     */
    final synchronized void setBackend(Backend backend) {
        this.backend = backend;
        if (flushWanted) {
            flush(null);
        }
    }

    /**
     * Uploads the queued events, unless an upload is on its way. The callback, which may be null,
     * hears of each event the server took (onRecordLoaded) or of the failure (onRecordError).
     * Before there is a backend the flush waits for it.
     */
    public final synchronized void flush(ErrorCallback callback) {
        if (backend == null) {
            flushWanted = true;
            return;
        }
        flushWanted = false;
        if (sending != null || queue.isEmpty()) {
            return;
        }
        sending = new Vector();
        String[] events = new String[queue.size()];
        for (int i = 0; i < events.length; i++) {
            StoreRecord event = (StoreRecord) queue.elementAt(i);
            String type = event.getClass().getName();
            events[i] = type.substring(type.lastIndexOf('.') + 1) + " " + event.data;
            sending.addElement(event);
        }
        backend.sendStats(events, this, callback);
    }

    /**
     * The answer to an upload: the events sent leave the queue and the store, or, on an error,
     * stay queued and count as failed.
     */
    final synchronized void onSent(ErrorCallback callback, Exception error) {
        Vector sent = sending;
        sending = null;
        if (sent == null) {
            return;
        }
        if (error != null) {
            failedEvents += sent.size();
            if (callback != null) {
                callback.onRecordError(new StoreException(error.toString()), null, null, null);
            }
            return;
        }
        sentEvents += sent.size();
        StatsLogger.lastFlushTime = System.currentTimeMillis();
        for (int i = 0; i < sent.size(); i++) {
            StoreRecord event = (StoreRecord) sent.elementAt(i);
            queue.removeElement(event);
            try {
                if (store != null && event.id != 0) {
                    store.deleteRecord(event.id);
                }
            } catch (Exception e) {
                // the record is gone already
            }
            if (callback != null) {
                callback.onRecordLoaded(event, event.getClass(), String.valueOf(event.id), null);
            }
        }
    }

    /**
     * Queues an event of a registered type while started, and keeps it in the store. A full queue
     * drops it.
     */
    final synchronized void post(StoreRecord event) {
        boolean registered = false;
        for (int i = 0; eventTypes != null && i < eventTypes.length; i++) {
            registered |= eventTypes[i] == event.getClass();
        }
        if (store == null || !registered) {
            return;
        }
        if (queue.size() >= capacity) {
            droppedEvents++;
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(event.getClass().getName());
            out.writeUTF(event.data);
            byte[] record = bytes.toByteArray();
            event.id = store.addRecord(record, 0, record.length);
        } catch (Exception e) {
            // kept in memory only
        }
        queue.addElement(event);
    }

    public final synchronized int getQueuedEvents() {
        return queue.size();
    }

    public final synchronized int getSentEvents() {
        return sentEvents;
    }

    public final synchronized int getFailedEvents() {
        return failedEvents;
    }

    public final synchronized int getDroppedEvents() {
        return droppedEvents;
    }
}
