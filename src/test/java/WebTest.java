/*
 * Exercises the client's web screens against the server's HTTP side: the IP list, forgot.php, the
 * account pages found by login code, a missing page, the emoticon sheet and picture uploads. Pages
 * are checked through HtmlParser's parallel tags and elements lists, flattened by page(). Fetches
 * are counted from the server log, where serve records each request as GET and the path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class WebTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        startMidlet();
    }

    /**
     * Uses the lock that serve holds while it appends to the log.
     */
    static int fetches(String path) {
        synchronized (server) {
            return Collections.frequency(server.log, "GET " + path);
        }
    }

    /**
     * Joins each tag to its element as TAG:element|, so a check such as TITLE:Surat| matches one
     * tag's own text and not a piece of two.
     */
    static String page() {
        StringBuilder text = new StringBuilder();
        for (int a = 0; a < HtmlParser.elements.size(); a++) {
            text.append(HtmlParser.tags.elementAt(a)).append(':').append(HtmlParser.elements.elementAt(a)).append('|');
        }
        return text.toString();
    }

    /**
     * Screen 14 shows web pages; the title check keeps the wait from passing on an earlier page
     * that is still on screen.
     */
    static void awaitPage(String title) throws Exception {
        waitUntil("the page " + title, () -> MainCanvas.currentScreen == 14 && page().contains("TITLE:" + title + "|"));
    }

    @Test
    public void mencariIpFillsIpAndPortFromTheListPage() throws Exception {
        signOut();
        choose(6);
        type(0, "10.9.9.9");
        type(1, "1");
        choose(3);
        waitUntil("the IP from the list", () -> MainCanvas.fieldValues[7].equals("127.0.0.1"));
        assertEquals("" + server.chatPort(), MainCanvas.fieldValues[8]);
        closePopup();
        choose(2);
        closePopup();
    }

    @Test
    public void lupaSandiShowsTheAnswerForKnownAndUnknownNames() throws Exception {
        // forgot.php trims and lowercases the name and shows the stored email. An unknown name is
        // echoed back in quotes.
        account("lupa", "rahasia");
        signOut();
        choose(7);
        type(0, "lupa");
        choose(1);
        awaitPage("Lupa sandi");
        assertTrue(page(), page().contains("Password untuk lupa telah dikirim ke lupa@mail.example"));
        // The right soft key goes back to screen 4 for a second lookup.
        rightSoft();
        assertEquals(4, MainCanvas.currentScreen);
        type(0, "entah");
        choose(1);
        waitUntil("the unknown answer", () -> page().contains("'entah' tidak ditemukan"));
    }

    @Test
    public void dynamicPagesShowStylesLinksFormsAndImages() throws Exception {
        String me = uniqueNick("web");
        account(me, "rahasia");
        String friend = uniqueNick("profil");
        account(friend, "sandi");
        befriend(me, friend);
        signIn(me, "rahasia");
        MainCanvas.sectionEnabled[0] = 0;
        choose(0);
        choose(1);
        // Account pages find their owner by a parameter s, or else the page name, that starts with
        // a 32-character code of password and nick and ends with the owner's nick. profiles.php
        // shows the user named between the code and that nick.
        awaitPage("Profil " + me);
        rightSoft();
        menu(1, 1);
        awaitPage("Laporan ku");
        assertTrue(page(), page().contains("LI:Email: " + me + "@mail.example|"));
        // Index itemCount is the Profil link that ends each account page.
        moveTo(MainCanvas.itemCount);
        press(fire);
        awaitPage("Profil " + me);
        rightSoft();
        assertEquals(5, MainCanvas.currentScreen);
        // The accounts, offline and gallery pages are each left with the right soft key, back to
        // screen 5.
        menu(1, 3);
        awaitPage("Surat");
        rightSoft();
        menu(1, 4);
        awaitPage("Galeri ku");
        rightSoft();
        choose(0);
        choose(3);
        choose(2);
        awaitPage("Profil " + friend);
        assertTrue(page(), page().contains("B:Status: offline|I:Kontak: 1|FONT:0000ff|TEXT:Email: " + friend));
        assertTrue(HtmlParser.elements.elementAt(HtmlParser.tags.indexOf("IMG")) instanceof Image);
        paint();
        int items = MainCanvas.itemCount;
        // The form's text input is at itemCount - 1 and its submit at itemCount. Submitting sends
        // pesan and the hidden s, and the server adds the text to the friend's mail.
        moveTo(items - 1);
        type(items - 1, "salam kenal");
        moveTo(items);
        press(fire);
        waitUntil("the form's message", () -> server.accounts.get(friend).mail.contains("Pesan profil dari " + me + ": salam kenal"));
        waitUntil("the page again", () -> MainCanvas.selectedItem[14] == 0);
        // The wap link carries max99="1", and its URL must end up in platformRequests.
        moveTo(items - 2);
        press(fire);
        waitUntil("the browser", () -> platformRequests.toString().contains("http://wap.chatapp.example/"));
        // The Surat ku link loads offline.php for this user.
        moveTo(items - 3);
        press(fire);
        awaitPage("Surat");
        rightSoft();
        assertEquals(5, MainCanvas.currentScreen);
    }

    @Test
    public void aMissingPageShowsTheErrorAndKeepsTheScreen() throws Exception {
        String me = uniqueNick("hilang");
        account(me, "rahasia");
        signIn(me, "rahasia");
        // A name that is neither a known file nor an account code gets a 404, which the client
        // reports while it stays on screen 5.
        assertEquals("ok", server.command("web " + me + " " + server.webBase() + "tidakada.php"));
        waitUntil("the error", () -> MainCanvas.errorMessage.startsWith("Halaman tidak dapat dimuat"));
        assertEquals(5, MainCanvas.currentScreen);
    }

    @Test
    public void emoticonSheetIsFetchedOnceThenReadFromRmsAndRenewedFromSettings() throws Exception {
        String me = uniqueNick("emot");
        account(me, "rahasia");
        // With the stored sheet cleared, the next sign-in must fetch e.png exactly once.
        ImageCache.clear("MAX99");
        int before = fetches("/max/w/e.png");
        Image icon = MainCanvas.emoteImages[0];
        signIn(me, "rahasia");
        waitUntil("the sheet in RMS", () -> ImageCache.load("MAX99", "") != null);
        assertEquals(before + 1, fetches("/max/w/e.png"));
        waitUntil("the new icons", () -> MainCanvas.emoteImages[0] != icon);
        // A second sign-in reads the sheet from RMS, so the fetch count does not change.
        signIn(me, "rahasia");
        assertEquals(before + 1, fetches("/max/w/e.png"));
        menu(3, -1);
        // Choice 17 in settings renews the sheet, which takes one more fetch.
        choose(17);
        waitUntil("the renewed sheet", () -> fetches("/max/w/e.png") == before + 2);
    }

    @Test
    public void receivedPictureIsViewedAndSaved() throws Exception {
        String me = uniqueNick("gambar");
        account(me, "rahasia");
        signIn(me, "rahasia");
        Peer sender = account(uniqueNick("kirim"), "sandi").signIn("sandi");
        // With type 1, a picture, the server answers FILE with an upload URL in field 1.
        sender.send(RequestBuilder.fileRequest(me, "1", ""));
        String upload = ChatServer.field(sender.await("FILE"), 1);
        // The bytes are posted straight to that URL. The server stores them as id.png and sends
        // the target a FILE packet with the title Gambar dari and the sender's nick.
        HttpURLConnection post = (HttpURLConnection) new URL(upload).openConnection();
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(blank());
        out.close();
        assertEquals(200, post.getResponseCode());
        waitUntil("the picture screen", () -> MainCanvas.currentScreen == 24);
        assertEquals("Gambar dari " + sender.nick, MainCanvas.pictureCaption);
        choose(0);
        waitUntil("the picture", () -> MainCanvas.popupImage != null);
        closePopup();
        choose(1);
        // The saved file is named after the last path segment of the picture URL, such as 3.png
        // for upload id 3.
        String name = MainCanvas.pictureId.substring(MainCanvas.pictureId.lastIndexOf('/') + 1);
        File saved = new File(home, ".microemulator/filesystem/E:/chatapp/" + name);
        waitUntil("the saved picture", () -> MainCanvas.errorMessage.startsWith("File disimpan di"));
        assertTrue(saved.length() > 0);
    }

    /**
     * An 8 by 8 PNG written by ImageIO, so the upload holds a real image for the client to show as
     * popupImage and to save.
     */
    static byte[] blank() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
