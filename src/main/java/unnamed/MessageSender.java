package unnamed;

/**
 * Sends a text message on a thread of its own and reports the outcome to the listener on the
 * engine's worker thread.
 */
public final class MessageSender implements Runnable {

    private final Connection connection;

    private final String[] message;

    private final GuideApp listener;

    private boolean done;

    private Exception error;

    private MessageSender(Connection connection, String[] message, GuideApp listener) {
        this.connection = connection;
        this.message = message;
        this.listener = listener;
    }

    /**
     * Sends message[1] to the number message[0]. The listener hears onMessageSent or
     * onMessageFailed with the same array as the action.
     */
    public static void send(Connection connection, String[] message, GuideApp listener) {
        new Thread(new MessageSender(connection, message, listener)).start();
    }

    /**
     * First on the sender's thread: sends, then posts itself to the worker; there: reports.
     */
    public void run() {
        if (!done) {
            try {
                connection.send(message[0], message[1]);
            } catch (Exception e) {
                error = e;
            }
            done = true;
            EffectHandle.post(this);
        } else if (error != null) {
            listener.onMessageFailed(connection, message, error);
        } else {
            listener.onMessageSent(connection, message, message[1]);
        }
    }
}
