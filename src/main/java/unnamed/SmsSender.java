package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// the simple way to send an sms
public final class SmsSender {
  /**
   * The SMS is sent to the number, on Config.smsPort when set.
   */
  public static void send(String phoneNumber, String payload) throws Exception {
    MessageConnection connection = null;

    // format the address of the message
    String addressString = "sms://" + phoneNumber;

    // append the configured port, if any
    if (Config.smsPort != null) {
      // A port makes it a message to an application listening on that port rather than to the
      // inbox.
      addressString += (":" + Config.smsPort);
    }

    try {
      // a message connection is used for the SMS messages
      connection = (MessageConnection) Connector.open(addressString);

      // create a text message
      TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);

      // set the destination address
      message.setAddress(addressString);

      // choose our payload
      message.setPayloadText(payload);

      // send it
      connection.send(message);

    } catch (Exception e) {
      // Any failure is thrown again as a plain Exception with the same message.
      throw new Exception(e.getMessage());
    } finally {
      if (connection != null) {
        try {
          // A failure on close is ignored so it cannot hide the result of the send.
          connection.close();
        } catch (Exception ignore) {
        }
      }
    }
  }
}
