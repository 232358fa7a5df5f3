package unnamed;

/**
 * The service used while statistics are on. It wraps the Backend, records each request that
 * passes through it as a statistics event, and is the way the EventBus uploads reach the
 * Backend.
 */
public class TrackedService implements Cancellable {

    private final Backend backend;

    public TrackedService(Backend backend) {
        this.backend = backend;
        EventBus.getInstance().setBackend(backend);
    }

    public final void cancelRequests(Object listener, Object state) {
        StatsLogger.post(new InteractionStatsEvent(), "service=cancel");
        backend.cancelRequests(listener, state);
    }

    /**
     * The picture with this id, for the ImageCache.
     */
    final void requestImage(int id, ImageCache cache) {
        StatsLogger.post(new InteractionStatsEvent(), "service=image,id=" + id);
        backend.requestImage(id, cache);
    }
}
