/*
 * Writes a byte array to a file on the device file system on its own thread, so the blocking file
 * I/O stays off the caller's thread. It builds the directory URL from MainCanvas.fieldValues[46]
 * and creates the directory, then the file, when either is absent. It then truncates the file,
 * writes all of content and reports the outcome through CommandHandler.showAlert. Each failing
 * stage shows an error alert, closes what it can and returns, so the success alert is reached only
 * when both stages pass.
 */
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileSaveThread extends Thread {

    /**
     * Placeholder values that the constructor replaces.
     */
    public byte[] content = new byte[3];
    public String fileName = "";

    public final void run() {
        DataOutputStream outputStream = null;
        FileConnection fconn = null;
        FileConnection dirConn = null;
        try {
            if (!(dirConn = (FileConnection) Connector.open("file:///" + MainCanvas.fieldValues[46])).exists()) {
                dirConn.mkdir();
            }
            dirConn.close();
            if (!(fconn = (FileConnection) Connector.open("file:///" + MainCanvas.fieldValues[46] + this.fileName)).exists()) {
                fconn.create();
            }

        } catch (Exception e) {
            CommandHandler.showAlert("Kesalahan",
                    "Tidak dapat dibuka " + MainCanvas.fieldValues[46] + " coba lagi: " + e.toString() + " please goto settings and enter correct path i.e, F:/max99/ ", "Kembali", "");
            try {
                dirConn.close();
                fconn.close();
            } catch (Exception ex) {
                // a connection was not opened
            }
            return;
        }
        try {

            // an existing longer file would keep its tail after the new content
            fconn.truncate(0);
            outputStream = fconn.openDataOutputStream();
            outputStream.write(this.content);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            CommandHandler.showAlert("Kesalahan",
                    "File tidak dapat disimpan, coba lagi : " + e.toString(), "Kembali", "");
            try {
                fconn.close();
                outputStream.close();
            } catch (Exception ex) {
                // the stream was not opened
            }
            return;
        }
        CommandHandler.showAlert("Info",
                "File disimpan di " + fconn.getURL().substring(8), "", "Lanjutkan");
        // closed after the message, since getURL is refused on a closed connection
        try {
            fconn.close();
        } catch (Exception e) {
            // already closed
        }
    }

    public FileSaveThread(byte[] content, String fileName) {
        this.fileName = fileName;
        this.content = content;
    }

}
