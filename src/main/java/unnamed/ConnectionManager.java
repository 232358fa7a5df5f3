package unnamed;

/**
 * Gives out the connection used to send text messages.
 */
public final class ConnectionManager {

    private static final Connection connection = new Connection();

    private ConnectionManager() {
    }

    /**
     * Returns the messaging connection, or null when the phone has no messaging API (JSR-120).
     */
    public static Connection getConnection() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
        } catch (ClassNotFoundException e) {
            return null;
        }
        return connection;
    }
}
