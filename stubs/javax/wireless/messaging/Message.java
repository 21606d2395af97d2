// A stand-in for the JSR-120 (Wireless Messaging API) Message interface: only what the app calls.
package javax.wireless.messaging;

/**
 * JSR-120's Message also has getTimestamp, which this one lacks.
 */
public interface Message {
    String getAddress();

    void setAddress(String address);
}
