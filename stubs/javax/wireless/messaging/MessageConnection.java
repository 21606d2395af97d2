// A stand-in for the JSR-120 (Wireless Messaging API) MessageConnection interface: only what the
// app calls.
package javax.wireless.messaging;

import java.io.IOException;

/**
 * JSR-120's version also declares receive, a message listener and segment counting.
 */
public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
