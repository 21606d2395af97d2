// A stand-in for the phone's SMS device: the emulator's Connector opens "sms://" addresses
// through this class (org.microemu.cldc.<protocol>.Connection). It sends nothing anywhere; each
// message is recorded in sent and printed.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    /** Every sent message as String[3] {number, port or null, text}, oldest first. */
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (name == null || !name.startsWith("sms://")) {
            throw new IOException("Not an sms address: " + name);
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    /**
     * The type argument is ignored and every message is a text message. The JSR-120
     * MessageConnection creates the requested type and throws IllegalArgumentException for an
     * unknown one.
     */
    public Message newMessage(String type) {
        Text m = new Text();
        m.address = address;
        return m;
    }

    public void send(Message msg) throws IOException {
        if (address == null) {
            throw new IOException("Connection closed");
        }
        String to = msg.getAddress() != null ? msg.getAddress() : address;
        String text = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
        String number = to.startsWith("sms://") ? to.substring(6) : to;
        String port = null;
        int colon = number.indexOf(':');
        if (colon >= 0) {
            port = number.substring(colon + 1);
            number = number.substring(0, colon);
        }
        sent.addElement(new String[] {number, port, text});
        System.out.println("SMS to " + number + (port != null ? ":" + port : "") + ": " + text);
    }

    public void close() {
        address = null;
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
