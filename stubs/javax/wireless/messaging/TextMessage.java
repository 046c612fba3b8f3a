/* Stand-in for the JSR-120 (Wireless Messaging API) type SmsSender uses; no registry serves the API. */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
