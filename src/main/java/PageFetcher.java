/*
 * Loads a URL over HTTP. The static fetch returns the raw bytes to callers such as HtmlParser and
 * ImageFetcher on their own thread. Run as a thread, it decodes the body as UTF-8 and acts
 * according to the mode. Modes 1 and 2 both go through HtmlParser.parse and then read its shared
 * tag and element lists. A failed fetch and a missing IP both end in an alert.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a web page on its own thread. Mode 0 reads the IP list page into the IP and port fields
 * of screen 3, mode 1 shows the page on the service screen (14), mode 2 runs the multi-set login
 * URL and reports what came back.
 */
public final class PageFetcher extends Thread {

    private final String url;
    private final int mode;

    public PageFetcher(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    /** The body of url, read through the phone's HTTP connection. */
    public static byte[] fetch(String url) throws Exception {
        // Any status other than 200, redirects included, raises an exception. The finally block
        // closes the connection on every path, including a failed read.
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reads to end of stream, so the whole body is held in memory whatever its size.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.close();
        }
    }

    public final void run() {
        String page;
        try {
            // The body is decoded as UTF-8 regardless of any charset the server declares.
            page = new String(fetch(url), "UTF-8");
        } catch (Exception ex) {
            CommandHandler.showAlert("Kesalahan", "Halaman tidak dapat dimuat, coba lagi : " + ex.getMessage(), "",
                    "Kembali");
            return;
        }
        if (mode == 0) {
            // the list page names the server as ip=address;port=number;
            String ip = valueOf(page, "ip=");
            String port = valueOf(page, "port=");
            if (ip == null || port == null) {
                CommandHandler.showAlert("Kesalahan", "IP tidak ditemukan", "", "Kembali");
                return;
            }
            // Fields 7 and 8 are the host and port that SocketClient connects to.
            setField(7, ip);
            setField(8, port);
            CommandHandler.showAlert("Info", "IP ditemukan : " + ip + ":" + port, "", "Kembali");
        } else if (mode == 1) {
            HtmlParser.parse(page);
            // returnScreen is saved only when arriving from another screen, so following links
            // within the service screen keeps the original screen to return to.
            if (MainCanvas.currentScreen != 14) {
                MainCanvas.returnScreen = MainCanvas.currentScreen;
            }
            MainCanvas.screenScroll[14] = MainCanvas.lineHeight + 12;
            MainCanvas.selectedItem[14] = 0;
            MainCanvas.currentScreen = 14;
            max99.canv.repaint();
        } else if (mode == 2) {
            HtmlParser.parse(page);
            StringBuffer text = new StringBuffer();
            for (int a = 0; a < HtmlParser.elements.size(); a++) {
                // Every element except the page title is joined with single spaces. This includes
                // link targets and form actions as they stand in the lists.
                if (!HtmlParser.tags.elementAt(a).equals("TITLE")) {
                    text.append(HtmlParser.elements.elementAt(a)).append(' ');
                }
            }
            CommandHandler.showAlert("Multi set", text.toString().trim(), "", "Lanjutkan");
        }
    }

    private static String valueOf(String page, String key) {
        // If key is absent, start is -1 and indexOf(';', -1) searches from 0, so both checks are
        // needed. The value lies between the key and the first ';' after it, trimmed: "x ip=host1
        // ;port=81;" gives "host1" and "81".
        int start = page.indexOf(key);
        int end = page.indexOf(';', start);
        if (start == -1 || end == -1) {
            return null;
        }
        return page.substring(start + key.length(), end).trim();
    }

    private static void setField(int field, String value) {
        // The value is stored in fieldValues, and also shown in the text box when one has been
        // created.
        MainCanvas.fieldValues[field] = value;
        if (MainCanvas.textBoxes[field] != null) {
            MainCanvas.textBoxes[field].setString(value);
        }
    }
}
