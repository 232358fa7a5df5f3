package unnamed;

/**
 * Receives the events a view fires; when a view has one, it gets the event instead of the
 * view's ActionListener.
 */
public interface Interactive {
    void onEvent(Bounds source, Object data);
}
