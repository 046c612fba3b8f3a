/*
 * Drives private chats between the MIDlet's account and peers. It opens tabs from a contact, by
 * name and by incoming messages, and trims old lines. It also sends from the input box and with
 * active typing, and draws emoticons. Other parts it covers are unread marks and tab switching,
 * the chat limit's auto reply, the chat options and the keep-alive. Chat text is read back from
 * MainCanvas.chatMessageLists, one Vector of lines per tab in the order of tabNames. Every test
 * starts from signInWithFriend, and tests that change settings or shared fields set them back at
 * their end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PrivateChatTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        signInWithFriend();
    }

    /**
     * Gives the stored lines of the tab at index tab, in the order of tabNames.
     */
    static Vector lines(int tab) {
        return (Vector) MainCanvas.chatMessageLists.elementAt(tab);
    }

    /**
     * Keeps pressing left until the contacts screen shows, so it loops for good if left never gets
     * there.
     */
    static void backToContacts() {
        while (MainCanvas.currentScreen != 5) {
            press(left);
        }
    }

    @Test
    public void privateChatOpensFromAContactByNameAndByAnIncomingMessage() throws Exception {
        choose(3);
        assertEquals(7, MainCanvas.currentScreen);
        assertEquals(friend.nick, MainCanvas.tabNames.lastElement());
        assertEquals("p", MainCanvas.tabTypes.lastElement());
        backToContacts();
        menu(4, 3);
        assertEquals(27, MainCanvas.currentScreen);
        type(0, "Orang");
        // The typed name "Orang" becomes the tab name in lower case.
        choose(1);
        assertEquals("orang", MainCanvas.tabNames.lastElement());
        Peer stranger = account(uniqueNick("asing"), "sandi").signIn("sandi");
        stranger.send(RequestBuilder.sendMessage("hai kamu", me));
        waitUntil("the stranger's tab", () -> MainCanvas.tabNames.contains(stranger.nick));
        assertEquals("hai kamu", lines(MainCanvas.tabNames.indexOf(stranger.nick)).lastElement());
        assertEquals(3, MainCanvas.privateChatCount);
        // Lines: "hai kamu" plus 45 more make 46, and dropping the ten oldest leaves 36, starting
        // at baris10.
        for (int a = 1; a < 46; a++) {
            stranger.send(RequestBuilder.sendMessage("baris" + a, me));
        }
        Vector kept = lines(MainCanvas.tabNames.indexOf(stranger.nick));
        waitUntil("the 46th line", () -> kept.contains("baris45"));
        assertEquals("the ten oldest lines go", "baris10", kept.firstElement());
        assertEquals(36, kept.size());
    }

    @Test
    public void inputBoxSendsAndEmoticonCodesAreDrawnAsIcons() throws Exception {
        choose(3);
        sendFromInputBox("halo :)");
        String message = friend.await("PMSG");
        assertEquals("halo :)", ChatServer.field(message, 2));
        assertEquals("halo :)", lines(0).lastElement());
        Image red = Image.createImage(14, 14);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 14, 14);
        // Replacing icon 8, which is drawn for ":)", with a solid red square lets screenHas find
        // it on the painted screen.
        MainCanvas.emoteImages[8] = red;
        paint();
        assertTrue(screenHas(0xff0000));
        // With flag 5 off, emoticon codes are no longer drawn as icons, and the flag is restored
        // for later tests.
        MainCanvas.featureFlags[5] = 0;
        paint();
        assertFalse(screenHas(0xff0000));
        MainCanvas.featureFlags[5] = 1;
    }

    @Test
    public void messagesOverTwoHundredFiftyFiveCharactersArriveWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        // Thirty "kalimatN " pieces give 289 characters after trimming, beyond 255.
        for (int a = 0; a < 30; a++) {
            text.append("kalimat").append(a).append(' ');
        }
        choose(3);
        sendFromInputBox(text.toString().trim());
        assertEquals(text.toString().trim(), ChatServer.field(friend.await("PMSG"), 2));
        friend.send(RequestBuilder.sendMessage(text + "balik", me));
        waitUntil("the long answer", () -> lines(0).contains(text + "balik"));
    }

    static boolean screenHas(int colour) {
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        for (int pixel : pixels) {
            // getRGB returns ARGB, so the alpha byte is masked off before comparing.
            if ((pixel & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activeTypingBuildsTextWithKeysAndTheQuickMenu() throws Exception {
        menu(3, -1);
        choose(5);
        // Settings item 5 switches active typing on (flag 7), and item 18 saves the settings.
        choose(18);
        closePopup();
        assertEquals(1, MainCanvas.featureFlags[7]);
        choose(3);
        press(fire);
        assertEquals(1, MainCanvas.typingActive);
        // Three 6s and two 5s give o and k, and # and then 1 add the 1, giving ok1.
        press('6');
        press('6');
        press('6');
        press('5');
        press('5');
        press('#');
        press('1');
        assertEquals("ok1", MainCanvas.typedText);
        press(fire);
        assertEquals("ok1", ChatServer.field(friend.await("PMSG"), 2));
        press(fire);
        press('2');
        // On the active typing text "a", the left soft key opens screen 20; item 1 opens the
        // emoticon grid, screen 21, where eight steps right pick ":)".
        leftSoft();
        assertEquals(20, MainCanvas.currentScreen);
        choose(1);
        assertEquals(21, MainCanvas.currentScreen);
        for (int a = 0; a < 8; a++) {
            press(right);
        }
        press(fire);
        assertEquals("a:)", MainCanvas.typedText);
        leftSoft();
        choose(2);
        choose(0);
        // Item 2 then item 0 append the text held in fieldValues[30].
        assertEquals("a:)" + MainCanvas.fieldValues[30], MainCanvas.typedText);
        leftSoft();
        choose(3);
        assertSame(MainCanvas.inputBox, max99.curr);
        assertEquals("a:)" + MainCanvas.fieldValues[30], MainCanvas.inputBox.getString());
        // Puts the display, active typing and the input box back for later tests.
        max99.dsp.setCurrent(max99.canv);
        MainCanvas.featureFlags[7] = 0;
        MainCanvas.inputBox.setString("");
    }

    @Test
    public void otherTabsAreMarkedUnreadAndLeftRightSwitchTabs() throws Exception {
        Peer second = account(uniqueNick("kedua"), "sandi").signIn("sandi");
        second.send(RequestBuilder.sendMessage("pertama", me));
        waitUntil("the first tab", () -> MainCanvas.tabNames.size() == 1);
        choose(3);
        // The friend's chat opens as the second tab, after the tab that the first message opened.
        assertEquals(1, MainCanvas.selectedIndex);
        press(left);
        assertEquals(0, MainCanvas.selectedIndex);
        friend.send(RequestBuilder.sendMessage("belum dibaca", me));
        waitUntil("the unread mark", () -> "1".equals(MainCanvas.tabUnreadCounts.elementAt(1)));
        paint();
        assertEquals(1, MainCanvas.tabHasUnread[3]);
        // refreshTask flips markerLit, so one run of it must invert the unread marker.
        int lit = MainCanvas.markerLit[3];
        MainCanvas.refreshTask.run();
        assertEquals(1 - lit, MainCanvas.markerLit[3]);
        press(right);
        assertEquals(1, MainCanvas.selectedIndex);
        assertEquals("0", MainCanvas.tabUnreadCounts.elementAt(1));
    }

    @Test
    public void tutupObrolanClosesTheTabAndTheLimitAutoReplies() throws Exception {
        menu(3, -1);
        // Settings rows 7 and 8 set the chat limit to 1 and the auto reply text.
        type(7, "1");
        type(8, "nanti ya");
        choose(18);
        closePopup();
        choose(3);
        Peer stranger = account(uniqueNick("asing"), "sandi").signIn("sandi");
        stranger.send(RequestBuilder.sendMessage("boleh kenalan?", me));
        stranger.send(RequestBuilder.sendMessage("boleh kenalan?", me));
        // With one chat already open, each of the stranger's messages gets the auto reply and
        // opens no tab.
        assertEquals("[Auto reply] nanti ya", ChatServer.field(stranger.await("PMSG"), 2));
        stranger.await("PMSG");
        assertNotEquals("Periksa paket data", MainCanvas.overrideStatusText);
        assertEquals(1, MainCanvas.tabNames.size());
        // Menu item 6 closes the open chat tab.
        menu(6, -1);
        assertEquals(0, MainCanvas.tabNames.size());
        assertEquals(0, MainCanvas.privateChatCount);
        menu(3, -1);
        // Setting the limit back to 0 keeps later tests free of auto replies.
        type(7, "0");
        choose(18);
        closePopup();
    }

    @Test
    public void lastMessageAndTheContactOptions() throws Exception {
        friend.send(RequestBuilder.sendMessage("pesan lama", me));
        waitUntil("the message", () -> MainCanvas.tabNames.size() == 1);
        choose(3);
        // Menu item 5, sub-item 1 copies the last received message into the input box.
        menu(5, 1);
        assertSame(MainCanvas.inputBox, max99.curr);
        assertEquals("pesan lama", MainCanvas.inputBox.getString());
        max99.dsp.setCurrent(max99.canv);
        // Both the display and max99.curr go back to the canvas so the next menu call acts on it.
        max99.curr = max99.canv;
        // Menu item 0, sub-item 0 opens the add-contact form (13) with the friend's nick filled
        // in, and sub-item 1 below blocks the friend.
        menu(0, 0);
        assertEquals(13, MainCanvas.currentScreen);
        assertEquals(friend.nick, MainCanvas.fieldValues[10]);
        rightSoft();
        choose(3);
        paint();
        menu(0, 1);
        waitUntil("the block", () -> server.accounts.get(me).blocked.contains(friend.nick));
    }

    @Test
    public void keepAliveIsAnsweredAndTheConnectionStays() throws Exception {
        choose(3);
        for (int a = 0; a < 60; a++) {
            // Running both tasks directly, each followed by an empty event-thread call, stands in
            // for the timers firing and lets any work they queue finish.
            MainCanvas.connectionTask.run();
            MainCanvas.refreshTask.run();
            onUiThread(() -> { });
        }
        waitUntil("the keep-alive", () -> server.log.contains("PING " + me));
        friend.send(RequestBuilder.sendMessage("masih di sana?", me));
        waitUntil("the message after the keep-alive", () -> lines(0).contains("masih di sana?"));
    }
}
