/*
 * Runs the whole chat session on one thread. It connects, sends the opening request, then blocks
 * reading packets and passes each to CommandHandler.handlePacket on this same thread until a read
 * fails. The timer tasks call send from their own threads, so send is synchronized to keep writes
 * from interleaving.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the chat server at IP field 7, port field 8. Mode 0 registers the register
 * screen's fields 0-4, mode 1 signs in; then every packet read goes to CommandHandler.handlePacket.
 * Each packet travels as one writeUTF/readUTF string.
 */
public final class SocketClient extends Thread {

    /**
     * Read only when run starts, so it has to be set before start(); the default signs in.
     */
    public int mode = 1;
    /**
     * Non-zero suppresses the error alert when the read loop ends.
     */
    public int signingOut = 0;
    public StreamConnection socket;
    public DataInputStream input;
    public DataOutputStream output;

    public final void run() {
        try {
            socket = (StreamConnection) Connector.open("socket://" + MainCanvas.fieldValues[7].trim() + ":"
                    + MainCanvas.fieldValues[8].trim());
            input = socket.openDataInputStream();
            output = socket.openDataOutputStream();
            if (mode == 0) {
                // The nick is lower-cased and every field trimmed before sending.
                send(RequestBuilder.register(MainCanvas.fieldValues[0].trim().toLowerCase(),
                        MainCanvas.fieldValues[1].trim(), MainCanvas.fieldValues[2].trim(),
                        MainCanvas.fieldValues[3].trim(), MainCanvas.fieldValues[4].trim()));
            } else {
                send(RequestBuilder.signIn(MainCanvas.fieldValues[5].trim().toLowerCase()));
            }
            // Ends only by an exception, such as EOFException when the server closes the stream or
            // an IOException when the socket is closed.
            while (true) {
                CommandHandler.handlePacket(input.readUTF());
            }
        } catch (Exception ex) {
            if (signingOut == 0) {
                CommandHandler.showAlert("Kesalahan", "Sambungan terputus, coba lagi : " + ex.toString(), "",
                        "Kembali");
            }
            // Every end of the session returns to screen 2, deliberate or not.
            MainCanvas.currentScreen = 2;
            max99.canv.repaint();
        }
    }

    public final synchronized void send(String packet) {
        try {
            // writeUTF prefixes a two-byte length and uses modified UTF-8. A packet above 65535
            // encoded bytes, or a call before output is set, throws here and is only printed.
            output.writeUTF(packet);
            output.flush();
        } catch (Exception ex) {
            System.out.println("kesalahan" + ex.toString());
        }
    }
}
