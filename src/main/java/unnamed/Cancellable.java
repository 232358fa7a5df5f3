package unnamed;

/**
 * A service whose open requests can be withdrawn: the Backend itself, or the TrackedService that
 * wraps it.
 */
public interface Cancellable {

    /**
     * Withdraws the requests made for this listener. A null state withdraws all of them, otherwise
     * only those made with this state.
     */
    public void cancelRequests(Object listener, Object state);
}
