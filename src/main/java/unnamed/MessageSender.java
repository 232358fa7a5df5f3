package unnamed;

import java.io.IOException;

/**
 * Sends a text message and reports the outcome to the listener.
 */
public final class MessageSender {

    private MessageSender() {
    }

    /**
     * Sends message[1] to the number message[0]. The listener hears onMessageSent or
     * onMessageFailed with the same array as the action.
     */
    public static void send(Connection connection, String[] message, GuideApp listener) {
        try {
            connection.send(message[0], message[1]);
        } catch (IOException e) {
            listener.onMessageFailed(connection, message, e);
            return;
        }
        listener.onMessageSent(connection, message, message[1]);
    }
}
