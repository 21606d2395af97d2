// A stand-in for the JSR-120 (Wireless Messaging API) TextMessage interface: only what the app calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
