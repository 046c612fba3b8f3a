/*
 * Sends one file body as a single HTTP POST and reports the outcome in an alert. type selects both
 * the content type and the word used in the messages. target and title appear only in the success
 * text.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a picture (type 0) or voice clip (type 1) to the upload URL that the server gave, and
 * shows how it went.
 */
public final class UploadThread extends Thread {

    private final byte[] data;
    private final String url;
    private final String target;
    private final String title;
    private final int type;

    public UploadThread(byte[] data, String url, String target, String title, int type) {
        this.data = data;
        this.url = url;
        this.target = target;
        this.title = title;
        this.type = type;
    }

    public final void run() {
        String what = type == 0 ? "Gambar" : "Pesan suara";
        try {
            // READ_WRITE is needed to write a request body and then read the status.
            HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", type == 0 ? "image/png" : "audio/x-wav");
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
            // Reading the status completes the request; the connection is closed before the status
            // is checked.
            int code = connection.getResponseCode();
            connection.close();
            if (code != HttpConnection.HTTP_OK) {
                // A non-200 status is turned into an exception so it reaches the same failure
                // alert as I/O errors.
                throw new Exception("HTTP " + code);
            }
            CommandHandler.showAlert("Info", what + " " + title + " terkirim ke " + target, "", "Lanjutkan");
        } catch (Exception ex) {
            CommandHandler.showAlert("Kesalahan", what + " gagal dikirim, coba lagi : " + ex.getMessage(), "",
                    "Kembali");
        }
    }
}
