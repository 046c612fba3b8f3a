/*
 * Sends one text SMS on a separate thread, since sending blocks. run passes the address and text
 * fixed at construction to sendSms, which reports success or failure through
 * CommandHandler.showAlert.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {

    public String address = "";
    public String payloadText = "";

    public SmsSender(String address, String payloadText) {
        this.address = address;
        this.payloadText = payloadText;
    }

    @Override
    public final void run() {
        sendSms(this.address, this.payloadText);
    }

    private static void sendSms(String address, String payloadText) {
        MessageConnection mc = null;
        try {
            // The URL carries a port but no number, so the connection is not bound to one
            // recipient and each message sets its own destination below.
            mc = (MessageConnection) Connector.open("sms://:50001");
            TextMessage msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(payloadText);
            msg.setAddress("sms://" + address);
            mc.send(msg);
            mc.close();
            // The success alert names MainCanvas.fieldValues[42], not the address argument.
            CommandHandler.showAlert("info", "SMS aktivasi kamu telah dikirim ke nomor '" + MainCanvas.fieldValues[42] + "', sekarang masukan kode aktivasi kamu kemudian tekan tombol 'Aktivasikan saya'", "", "Lanjutkan");
        } catch (Exception ioe) {
            CommandHandler.showAlert("Kesalahan", "Gagal mengirim sms aktivasi , coba lagi : " + ioe.getMessage(), "", "Lanjutkan");
            try {
                mc.close();
            } catch (Exception e) {
                // open failed, so there is nothing to close
            }
        }
    }
}
