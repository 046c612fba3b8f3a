/*
 * Stand-in for the phone's SMS service: the "sms" connection that MicroEmulator looks up for
 * Connector.open("sms://..."). Its SMS centre appends each sent message to a log, one line per
 * message ("number<TAB>text"), at the path of the system property sms.log (default sms.log).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        if (!MessageConnection.TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        if (address == null || !address.startsWith("sms://") || address.length() == 6) {
            throw new IllegalArgumentException("address " + address);
        }
        String line = address.substring(6) + "\t" + ((TextMessage) message).getPayloadText() + "\n";
        synchronized (Connection.class) {
            FileOutputStream log = new FileOutputStream(System.getProperty("sms.log", "sms.log"), true);
            log.write(line.getBytes("UTF-8"));
            log.close();
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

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
