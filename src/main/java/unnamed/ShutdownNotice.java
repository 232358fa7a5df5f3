package unnamed;

/**
 * The service status: whether the service is shutting down.
 */
public class ShutdownNotice {

    public boolean shutdown;
}
