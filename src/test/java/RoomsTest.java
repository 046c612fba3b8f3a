/*
 * Drives the chat client's room features against the server object `server`, and starts each test
 * signed in as a new user on screen 6. The tests press keys and choose menu items, then wait for
 * the client's static MainCanvas state to change, or read what the server recorded: its request
 * log, its rooms and its accounts' mail. Other users are Peers that speak the packet protocol
 * directly, so a test can send to the client and also await what the client made the server send.
 * Names come from uniqueNick, so rooms and accounts made by one test don't clash with those made
 * by another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class RoomsTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        startMidlet();
        // A new nick for each test; after registering and signing in, menu(4, 2) and a right press
        // must reach screen 6, the room list that the other tests start from.
        me = uniqueNick("kamar");
        account(me, "rahasia");
        signIn(me, "rahasia");
        menu(4, 2);
        press(right);
        assertEquals(6, MainCanvas.currentScreen);
    }

    /**
     * Counts log entries equal to kind. The server logs each request as its four-letter kind, a
     * space and the sender's nick, so "RLST " + me counts only this user's room-list requests. The
     * lock is the one handle holds while it appends to the same list.
     */
    static int requests(String kind) {
        synchronized (server) {
            return Collections.frequency(server.log, kind);
        }
    }

    /**
     * Returns to screen 6 from wherever an earlier step left the client. Left presses step out of
     * screen 7, where tabs are shown, and one right press goes from screen 5 to the list, as in
     * start.
     */
    static void toRooms() {
        while (MainCanvas.currentScreen == 7) {
            press(left);
        }
        if (MainCanvas.currentScreen == 5) {
            press(right);
        }
    }

    /**
     * chatMessageLists runs parallel to tabNames, so a tab's index selects its lines. A tab that
     * is not open gives index -1, and elementAt then throws.
     */
    static Vector lines(String tab) {
        return (Vector) MainCanvas.chatMessageLists.elementAt(MainCanvas.tabNames.indexOf(tab));
    }

    @Test
    public void roomListPagesRefreshesAndRefreshesEachMinute() throws Exception {
        // The server sends the five favourites first (kamar1 to kamar5 for a new account), then
        // ten chat rooms from chatPage*10 and five play rooms from playPage*5, each as
        // "[members/30] name;". So indexes 0 and 5 both hold kamar1, and index 15 holds main1.
        waitUntil("the room list", () -> MainCanvas.roomListData.contains("] kamar1;"));
        assertEquals("kamar1", MainCanvas.roomNames[0]);
        assertEquals("kamar1", MainCanvas.roomNames[5]);
        assertEquals("main1", MainCanvas.roomNames[15]);
        // Item 17 asks for the next chat page: chatPage becomes 1 and (1*10+0)%20+1 puts kamar11
        // at index 5.
        choose(17);
        waitUntil("the next chat rooms", () -> "kamar11".equals(MainCanvas.roomNames[5]));
        // Likewise playPage becomes 1, and (1*5+0)%10+1 puts main6 at index 15.
        choose(24);
        waitUntil("the next play rooms", () -> "main6".equals(MainCanvas.roomNames[15]));
        // Counted after the paging, so each later wait expects exactly one more RLST than the one
        // before.
        int refreshes = requests("RLST " + me);
        rightSoft();
        waitUntil("the Refresh key", () -> requests("RLST " + me) == refreshes + 1);
        menu(2, -1);
        waitUntil("the Refresh menu item", () -> requests("RLST " + me) == refreshes + 2);
        // With this flag set, 88 runs of the refresh task must lead to one more RLST; the flag is
        // cleared again after the check.
        MainCanvas.featureFlags[6] = 1;
        for (int a = 0; a < 88; a++) {
            MainCanvas.refreshTask.run();
        }
        waitUntil("the refresh after a minute", () -> requests("RLST " + me) == refreshes + 3);
        MainCanvas.featureFlags[6] = 0;
    }

    @Test
    public void roomsAreJoinedFromTheListByNameAndBySearchAndCreated() throws Exception {
        waitUntil("the room list", () -> MainCanvas.roomListData.contains("] kamar1;"));
        // The server answers JOIN with OTAB, the room name and "1" for an ordinary room, and the
        // client stores that as tab type r.
        choose(7);
        waitUntil("the room tab", () -> MainCanvas.tabNames.contains("kamar1"));
        assertEquals("r", MainCanvas.tabTypes.elementAt(MainCanvas.tabNames.indexOf("kamar1")));
        press(left);
        menu(0, 0);
        assertEquals(15, MainCanvas.currentScreen);
        type(0, "kamar2");
        choose(1);
        waitUntil("the second room", () -> MainCanvas.tabNames.contains("kamar2"));
        toRooms();
        menu(0, 2);
        assertEquals(17, MainCanvas.currentScreen);
        // The search keeps open rooms whose name contains the lowercased text, so "amar20" matches
        // kamar20 and not kamar2. The single result is choice 0 on the prompt that follows.
        type(0, "amar20");
        choose(1);
        waitUntil("the search results", () -> MainCanvas.currentScreen == 20);
        assertEquals("Gabung Dikamar", MainCanvas.promptTitle);
        choose(0);
        waitUntil("the found room", () -> MainCanvas.tabNames.contains("kamar20"));
        toRooms();
        menu(0, 1);
        assertEquals(16, MainCanvas.currentScreen);
        // A nick-based name is new, which MKRM needs because it refuses an existing name; the
        // server then records this user as the owner.
        type(0, "ruang" + me);
        choose(1);
        waitUntil("the new room", () -> MainCanvas.tabNames.contains("ruang" + me));
        assertEquals(me, server.rooms.get("ruang" + me).owner);
    }

    @Test
    public void roomMessagesTravelBetweenClientsAndTheRoomMenuWorks() throws Exception {
        // A raw protocol peer, so the test sees exactly what the server forwards to the second
        // member.
        Peer other = account(uniqueNick("tamu"), "sandi").signIn("sandi");
        String room = "ruang" + me;
        toRooms();
        menu(0, 1);
        type(0, room);
        choose(1);
        waitUntil("the room", () -> MainCanvas.tabNames.contains(room));
        // Waiting for OTAB makes other a member before anything is sent, so the room message below
        // reaches it.
        other.send(RequestBuilder.joinRoom(room));
        other.await("OTAB");
        sendFromInputBox("halo semua");
        // Members also get info lines such as join notices, whose third field holds other text.
        // RMSG packets are read until the one that carries this text arrives.
        String message = other.await("RMSG");
        while (!ChatServer.field(message, 3).equals("halo semua")) {
            message = other.await("RMSG");
        }
        assertEquals(me, ChatServer.field(message, 1));
        other.send(RequestBuilder.messageRequest(room, "halo juga"));
        waitUntil("the other's message", () -> lines(room).contains("halo juga"));
        // sendToRoom also delivers a message back to its sender, so this checks that the sender's
        // tab shows it once and not twice.
        assertEquals(1, Collections.frequency(lines(room), "halo semua"));
        menu(2, -1);
        // The prompt code travels in the ULST request and comes back as the packet's third field.
        // For every code except 42 the server leaves the asker out of the member list, which
        // leaves only other, at choice 0.
        waitUntil("the mute list", () -> MainCanvas.currentScreen == 20 && MainCanvas.promptAction.equals("43"));
        choose(0);
        // MUTE is accepted only from the room's owner, which this user is because it created the
        // room.
        waitUntil("the mute", () -> server.rooms.get(room).muted.contains(other.nick));
        menu(3, -1);
        waitUntil("the profile list", () -> MainCanvas.currentScreen == 20 && MainCanvas.promptAction.equals("42"));
        // Code 42 keeps the asker in the list, and members stay in join order, so this user is
        // choice 0 and other is choice 1.
        choose(1);
        waitUntil("the profile", () -> MainCanvas.currentScreen == 14 && ("" + HtmlParser.elements).contains("Profil " + other.nick));
        rightSoft();
        menu(1, -1);
        waitUntil("the private chat list", () -> MainCanvas.currentScreen == 20 && MainCanvas.promptAction.equals("41"));
        choose(0);
        assertEquals("p", MainCanvas.tabTypes.lastElement());
        press(left);
        menu(4, 2);
        // INFO is answered with a notice titled Info obrolan that lists the rooms this user is in.
        waitUntil("the chat info", () -> MainCanvas.errorTitle.equals("Info obrolan"));
        closePopup();
        menu(0, -1);
        waitUntil("the kick list", () -> MainCanvas.currentScreen == 20 && MainCanvas.promptAction.equals("40"));
        choose(0);
        // KICK takes other out of the room and sends it TCLS with the room name in field 1.
        assertEquals(room, ChatServer.field(other.await("TCLS"), 1));
        menu(5, -1);
        // Leaving is answered with TCLS, which removes the tab.
        waitUntil("the room tab to close", () -> !MainCanvas.tabNames.contains(room));
    }

    @Test
    public void favouriteRoomsAreSavedAndHeadTheList() throws Exception {
        waitUntil("the room list", () -> MainCanvas.roomListData.contains("] kamar1;"));
        menu(1, -1);
        assertEquals(11, MainCanvas.currentScreen);
        assertEquals("kamar1", MainCanvas.fieldValues[17]);
        type(0, "kamar9");
        choose(5);
        waitUntil("the favourites", () -> MainCanvas.errorMessage.contains("favorit"));
        closePopup();
        rightSoft();
        waitUntil("the new list", () -> MainCanvas.roomListData.startsWith("[0/30] kamar9;"));
        assertEquals("kamar9", MainCanvas.roomNames[0]);
    }

    @Test
    public void privateGroupsAreCreatedInvitedTalkedInAndLeft() throws Exception {
        Peer partner = account(uniqueNick("mitra"), "sandi").signIn("sandi");
        Peer guest = account(uniqueNick("undang"), "sandi").signIn("sandi");
        // The contacts are added after the first sign-in, so signing in again loads a contact list
        // that holds both peers.
        befriend(me, partner.nick);
        befriend(me, guest.nick);
        signIn(me, "rahasia");
        menu(4, 2);
        MainCanvas.sectionEnabled[0] = 0;
        MainCanvas.sectionEnabled[1] = 0;
        // Which peer sits at item 3 is not fixed here, so the chosen name is read back and decides
        // below which peer was invited and which is left.
        choose(3);
        String chatPartner = MainCanvas.currentChatName;
        paint();
        menu(4, -1);
        assertEquals("45", MainCanvas.promptAction);
        // MKGR names the group after its creator with a running number, and opens it with type 2,
        // which becomes tab type g. It invites only named users who are online and have an
        // account.
        choose(0);
        waitUntil("the group tab", () -> MainCanvas.tabTypes.contains("g"));
        String group = (String) MainCanvas.tabNames.elementAt(MainCanvas.tabTypes.indexOf("g"));
        Peer invited = chatPartner.equals(partner.nick) ? partner : guest;
        Peer other = invited == partner ? guest : partner;
        // GINV carries the group name in field 1.
        assertEquals(group, ChatServer.field(invited.await("GINV"), 1));
        sendFromInputBox("halo grup");
        assertEquals("halo grup", ChatServer.field(invited.await("GMSG"), 3));
        menu(0, -1);
        // The invite list offers the remaining contact; its position is looked up so that fire
        // lands on other.
        moveTo(MainCanvas.listItems[0].equals(other.nick) ? 0 : 1);
        press(fire);
        assertEquals(group, ChatServer.field(other.await("GINV"), 1));
        other.send(RequestBuilder.groupRequest(group, "aku datang"));
        waitUntil("the group message", () -> lines(group).contains("aku datang"));
        paint();
        // On a group tab this item leaves the group, and GLEV is answered with TCLS.
        menu(4, -1);
        waitUntil("the group tab to close", () -> !MainCanvas.tabNames.contains(group));
        // A group made by partner that names this user: the server sends GINV to each named user
        // who is online, and the client must open it as a tab while staying on screen 7.
        partner.send(RequestBuilder.createGroup(me, guest.nick));
        waitUntil("the invitation tab", () -> MainCanvas.tabTypes.contains("g"));
        assertEquals(7, MainCanvas.currentScreen);
    }

    @Test
    public void multiSetIsSavedAndItsMessagesGoToTheMultiNick() throws Exception {
        // The multi nick is a real signed-in account, so multi.php can check its password and the
        // PMSG commands can be awaited on it.
        Peer multi = account(uniqueNick("max"), "multi").signIn("multi");
        menu(5, -1);
        assertEquals(18, MainCanvas.currentScreen);
        type(0, multi.nick);
        type(1, "multi");
        choose(2);
        closePopup();
        choose(5);
        assertEquals("Bantuan", MainCanvas.errorTitle);
        closePopup();
        // Choice 4 sends a private message whose text is a command, logout# plus the nick; PMSG
        // puts that text in field 2.
        choose(4);
        assertEquals("logout#" + multi.nick, ChatServer.field(multi.await("PMSG"), 2));
        closePopup();
        toRooms();
        menu(5, -1);
        // Signing in through multi.php: the server compares the password ignoring case, creates a
        // type 3 room named after the multi nick and owned by this user, and joins it. OTAB then
        // carries 3, which the client opens as tab type gr.
        choose(3);
        waitUntil("the multi tab", () -> MainCanvas.tabTypes.contains("gr"));
        // The answer shown is the text of the page multi.php returns.
        waitUntil("the login's answer", () -> MainCanvas.errorMessage.equals("Multi set " + multi.nick + " masuk"));
        closePopup();
        assertEquals("gr", MainCanvas.tabTypes.elementAt(MainCanvas.selectedIndex));
        paint();
        menu(3, -1);
        assertEquals("join#" + multi.nick, ChatServer.field(multi.await("PMSG"), 2));
        menu(1, -1);
        // The send command is invoked on the UI thread with text in the input box; on a gr tab the
        // text goes to the multi nick as mmsg#nick%text.
        onUiThread(() -> {
            MainCanvas.inputBox.setString("serbu");
            max99.canv.commandAction(MainCanvas.sendCommand, MainCanvas.inputBox);
        });
        assertEquals("mmsg#" + multi.nick + "%serbu", ChatServer.field(multi.await("PMSG"), 2));
        paint();
        menu(5, -1);
        assertEquals("leave#" + multi.nick, ChatServer.field(multi.await("PMSG"), 2));
        // The multi nick and password must come back from storage after a restart.
        restart();
        assertEquals(multi.nick, MainCanvas.fieldValues[26]);
        assertEquals("multi", MainCanvas.fieldValues[27]);
    }

    @Test
    public void mailFromAnOfflineContactsOptionsReachesTheOtherUser() throws Exception {
        String away = uniqueNick("surat");
        account(away, "sandi");
        befriend(me, away);
        signIn(me, "rahasia");
        MainCanvas.sectionEnabled[0] = 0;
        MainCanvas.sectionEnabled[1] = 0;
        // Item 3 is the offline contact. Its options open on screen 20, and the first option opens
        // the mail form on screen 22, with the recipient already filled in.
        moveTo(3);
        rightSoft();
        assertEquals(20, MainCanvas.currentScreen);
        choose(0);
        assertEquals(22, MainCanvas.currentScreen);
        assertEquals(away, MainCanvas.fieldValues[28]);
        type(1, "apa kabar");
        choose(2);
        // MAIL stores the text in the recipient's mail whether or not the recipient is online.
        waitUntil("the mail", () -> server.accounts.get(away).mail.contains("Surat dari " + me + ": apa kabar"));
    }

    @Test
    public void serverSentNoticePageScreenAndEmoticons() throws Exception {
        toRooms();
        menu(0, 0);
        // No room has this name, so JOIN is answered with a not-found notice.
        type(0, "tidakada");
        choose(1);
        waitUntil("the notice", () -> MainCanvas.errorMessage.contains("tidak ditemukan"));
        closePopup();
        // Operator commands take the same lock as requests and answer ok only for a user who is
        // online.
        assertEquals("ok", server.command("screen " + me + " 29"));
        waitUntil("screen 29", () -> MainCanvas.currentScreen == 29);
        // WEBP makes the client load the URL. forgot.php for this nick returns a page titled Lupa
        // sandi, and the title is the first parsed element.
        assertEquals("ok", server.command("web " + me + " " + server.webBase() + "forgot.php?id=" + me));
        waitUntil("the page", () -> MainCanvas.currentScreen == 14);
        assertEquals("Lupa sandi", HtmlParser.elements.elementAt(0));
        // With the cached sheet cleared, EMOT to every online user makes the client fetch e.png
        // again and store it under MAX99.
        ImageCache.clear("MAX99");
        assertEquals("ok", server.command("emot"));
        waitUntil("the new sheet", () -> ImageCache.load("MAX99", "") != null);
        assertTrue(MainCanvas.errorMessage.startsWith("Sabar"));
    }
}
