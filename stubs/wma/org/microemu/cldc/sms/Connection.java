/*
 * Stand-in for the phone's SMS service, which MicroEmulator does not have. MicroEmulator's
 * Connector.open resolves the scheme "sms" to the class org.microemu.cldc.sms.Connection and, as
 * for its own http connection, calls openConnection on a new instance. Nothing is sent anywhere:
 * each message is printed as "SMS to <number>: <text>" on System.out and kept in the list sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** Every message given to the stand-in, in order, each as String[] {number, text}. */
    public static final Vector sent = new Vector();

    private String number;

    /** Refuses, as a phone does, an address that holds no phone number ("sms://null", say). */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring("sms://".length());
        if (!number.matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("not a phone number: " + name);
        }
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    /** Shows and keeps the message. */
    public void send(Message message) throws IOException {
        String text = ((Text) message).text;
        System.out.println("SMS to " + number + ": " + text);
        sent.addElement(new String[] {number, text});
    }

    public void close() {
    }

    /** The stand-in's text message. */
    static final class Text implements TextMessage {

        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
