/* Stand-in for the JSR-120 (Wireless Messaging API) type SmsSender uses; no registry serves the API. */
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
