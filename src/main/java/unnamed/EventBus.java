package unnamed;

import java.util.Vector;

/**
 * The statistics queue. While started it keeps the posted events in memory, up to the capacity;
 * events beyond it are dropped and counted. Sending the queue to the server belongs to the
 * statistics work, so nothing is sent or failed yet.
 */
public final class EventBus {

    private static EventBus instance;

    private static int capacity;

    private static Class[] eventTypes;

    private final Vector queue = new Vector();

    private boolean started;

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
     * The event classes the statistics are stored as.
     */
    public static synchronized void registerEventTypes(Class[] types) {
        eventTypes = types;
    }

    public final synchronized void start() throws StoreException {
        started = true;
        StatsLogger.startTime = System.currentTimeMillis();
    }

    public final synchronized void stop() throws StoreException {
        started = false;
    }

    /**
     * Sends the queued events; callback, which may be null, hears about each stored record. The
     * queue has nowhere to go before the statistics work, so it is kept as it is.
     */
    public final void flush(ErrorCallback callback) {
    }

    /**
     * Queues an event while started. A full queue drops it.
     */
    final synchronized void post(Object event) {
        if (!started) {
            return;
        }
        if (queue.size() >= capacity) {
            droppedEvents++;
            return;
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
