/*
 * Stub of the phone's messaging API (JSR-120, javax.wireless.messaging), which no registry serves
 * and MicroEmulator does not ship: only the members this program calls. On a phone the device's
 * own classes take its place.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
