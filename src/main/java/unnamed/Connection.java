package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A connection that sends text messages (SMS) through the phone's messaging API (JSR-120).
 */
public class Connection {

    /**
     * Sends the text to the number over a messaging connection to "sms://<number>", and closes
     * that connection again.
     */
    public void send(String number, String text) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            connection.close();
        }
    }
}
