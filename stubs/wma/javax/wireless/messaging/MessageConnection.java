/*
 * Stub of the phone's messaging API (JSR-120, javax.wireless.messaging), which no registry serves
 * and MicroEmulator does not ship: only the members this program calls. On a phone the device's
 * own classes take its place.
 */
package javax.wireless.messaging;

import java.io.IOException;

/**
 * A connection opened with Connector.open("sms://<number>"); messages made by newMessage go to
 * that number. close() comes from javax.microedition.io.Connection.
 */
public interface MessageConnection extends javax.microedition.io.Connection {

    /** The type of a text message, for newMessage. */
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
