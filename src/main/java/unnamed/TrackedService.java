package unnamed;

/**
 * The service used while statistics are on. It wraps the Backend; recording the requests for the
 * statistics belongs to the statistics work.
 */
public class TrackedService implements Cancellable {

    private final Backend backend;

    public TrackedService(Backend backend) {
        this.backend = backend;
    }

    public final void cancelRequests(Object listener, Object state) {
        backend.cancelRequests(listener, state);
    }
}
