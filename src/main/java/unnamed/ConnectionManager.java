package unnamed;

/**
 * Gives out the connection used to send text messages.
 */
public final class ConnectionManager {

    private ConnectionManager() {
    }

    /**
     * Returns the messaging connection, or null when messaging is not available, as it is not
     * yet on this device build.
     */
    public static Connection getConnection() {
        return null;
    }
}
