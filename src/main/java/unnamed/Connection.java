package unnamed;

import java.io.IOException;

/**
 * A connection that sends text messages (SMS).
 */
public class Connection {

    /**
     * Sends the text to the number. No messaging API is available yet, so this always fails.
     */
    public void send(String number, String text) throws IOException {
        throw new IOException("messaging not available");
    }
}
