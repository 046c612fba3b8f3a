/*
 * Drives the contacts screen of the running MIDlet against the test chat server, each test pairing
 * the MIDlet's account with peer accounts that speak the protocol over their own sockets. Each
 * test checks both sides: the packets a peer receives, and the state that ChatServer.accounts
 * keeps for the account. It also checks the MIDlet's static fields, such as currentScreen,
 * requestSenders, onlineEntries and itemCount. The MIDlet starts only once per JVM, so start()
 * sets the folding and hiding flags back before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ContactsTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        startMidlet();
        // A fresh nick per test keeps accounts and contact lists from earlier tests in the same
        // server apart.
        me = uniqueNick("kontak");
        account(me, "rahasia");
        // the contacts screen as it first opens: own and extra groups folded, contacts shown
        MainCanvas.sectionEnabled[0] = 0;
        MainCanvas.sectionEnabled[1] = 0;
        MainCanvas.featureFlags[3] = 0;
        MainCanvas.featureFlags[4] = 0;
    }

    @Test
    public void addContactReachesTheOtherUser() throws Exception {
        // The peer signs in first so that the request is sent to a user who is online.
        Peer other = account(uniqueNick("lain"), "sandi").signIn("sandi");
        signIn(me, "rahasia");
        menu(0, -1);
        assertEquals(13, MainCanvas.currentScreen);
        type(0, other.nick);
        type(1, "kenalan yuk");
        choose(2);
        String request = other.await("AREQ");
        // Field 1 of the AREQ packet names the sender and field 2 carries the typed note.
        assertEquals(me, ChatServer.field(request, 1));
        assertEquals("kenalan yuk", ChatServer.field(request, 2));
        // Answering with a buddy request marks the MIDlet's user as a contact; the "%1" suffix on
        // the entry follows the contact's status.
        other.send(RequestBuilder.buddyRequest(me, "", "0"));
        waitUntil("the new contact", () -> Arrays.asList(MainCanvas.onlineEntries).contains(other.nick + "%1"));
    }

    @Test
    public void addRequestScreenTakesEachOfItsButtons() throws Exception {
        Peer[] peers = new Peer[5];
        // Each peer signs in before the MIDlet does, so all five are online when their requests go
        // out.
        for (int a = 0; a < 5; a++) {
            peers[a] = account(uniqueNick("minta" + a), "sandi").signIn("sandi");
        }
        signIn(me, "rahasia");
        for (int a = 0; a < 4; a++) {
            peers[a].send(RequestBuilder.buddyRequest(me, "halo " + a, "1"));
            int count = a + 1;
            // Waiting for each count before sending the next request keeps the arrival order
            // fixed; count is copied because the lambda needs an effectively final value.
            waitUntil("request " + a, () -> MainCanvas.requestSenders.size() == count);
        }
        assertEquals(10, MainCanvas.currentScreen);
        // The newest request, from peers[3], is shown first, so item 0 accepts it and item 1 then
        // refuses peers[2], which also blocks that sender.
        choose(0);
        waitUntil("the accepted contact", () -> server.accounts.get(me).contacts.contains(peers[3].nick));
        closePopup();
        choose(1);
        waitUntil("the refused sender", () -> server.accounts.get(me).blocked.contains(peers[2].nick));
        closePopup();
        // Item 2 only drops peers[1] from the local list, so one sender (peers[0]) remains while
        // the server still holds the skipped request.
        choose(2);
        assertEquals(1, MainCanvas.requestSenders.size());
        assertTrue(server.accounts.get(me).requests.containsKey(peers[1].nick));
        // Item 4 refuses every request the server holds, including the one skipped above, and
        // returns to the contacts screen.
        choose(4);
        waitUntil("all requests refused", () -> server.accounts.get(me).requests.isEmpty());
        closePopup();
        assertEquals(5, MainCanvas.currentScreen);
        assertEquals(0, MainCanvas.requestSenders.size());
        peers[4].send(RequestBuilder.buddyRequest(me, "halo", "1"));
        waitUntil("the last request", () -> MainCanvas.currentScreen == 10);
        // Item 3 closes the screen without answering, so the server keeps the fifth request.
        choose(3);
        assertEquals(5, MainCanvas.currentScreen);
        assertEquals(0, MainCanvas.requestSenders.size());
        assertTrue(server.accounts.get(me).requests.containsKey(peers[4].nick));
    }

    @Test
    public void deleteContactFromItsOptions() throws Exception {
        Peer other = account(uniqueNick("hapus"), "sandi").signIn("sandi");
        befriend(me, other.nick);
        signIn(me, "rahasia");
        // Row 3 is the single contact, and selecting it records that contact in pendingAction.
        moveTo(3);
        assertEquals("5=-1=1=" + other.nick + "=", MainCanvas.pendingAction);
        rightSoft();
        choose(1);
        assertEquals(22, MainCanvas.currentScreen);
        assertEquals(other.nick, MainCanvas.fieldValues[28]);
        // From the confirmation screen this soft key, left and soft key sequence leads to screen
        // 20, where item 4 deletes the contact.
        rightSoft();
        press(left);
        rightSoft();
        assertEquals(20, MainCanvas.currentScreen);
        choose(4);
        waitUntil("the contact to go", () -> MainCanvas.onlineEntries.length == 0);
        assertFalse(server.accounts.get(me).contacts.contains(other.nick));
    }

    @Test
    public void blockListUnblocks() throws Exception {
        String pest = uniqueNick("usil");
        account(pest, "sandi");
        signIn(me, "rahasia");
        // The block is added on the server after sign-in, so the list that menu(4,1) shows has to
        // be fetched from the server, hence the wait.
        server.accounts.get(me).blocked.add(pest);
        menu(4, 1);
        waitUntil("the block list", () -> MainCanvas.currentScreen == 20);
        assertEquals("Pengguna tak didiamkan", MainCanvas.promptTitle);
        assertEquals(pest, MainCanvas.listItems[0]);
        choose(0);
        waitUntil("the unblock", () -> server.accounts.get(me).blocked.isEmpty());
    }

    @Test
    public void presenceIsSentAndSeenAsIconAndInfoLine() throws Exception {
        Peer other = account(uniqueNick("hadir"), "sandi").signIn("sandi");
        befriend(me, other.nick);
        signIn(me, "rahasia");
        // This first PRES comes from the sign-in itself; taking it here makes the next await
        // return the one caused by the menu.
        other.await("PRES");
        menu(2, 3);
        String presence = other.await("PRES");
        assertEquals(me, ChatServer.field(presence, 1));
        // Menu item 2, sub-item 3 sends status "4".
        assertEquals("4", ChatServer.field(presence, 2));
        // Opening the friend's chat puts it in tab 0, where the info line about the friend's
        // status change is expected.
        choose(3);
        assertEquals(7, MainCanvas.currentScreen);
        other.send(RequestBuilder.setStatus("3"));
        waitUntil("the away icon", () -> Arrays.asList(MainCanvas.onlineEntries).contains(other.nick + "%3"));
        waitUntil("the info line", () -> ((java.util.Vector) MainCanvas.chatMessageLists.elementAt(0))
                .contains(other.nick + " sedang pergi"));
    }

    @Test
    public void groupsFoldAndOfflineOrAllContactsHide() throws Exception {
        String away = uniqueNick("jauh");
        account(away, "sandi");
        Peer other = account(uniqueNick("dekat"), "sandi").signIn("sandi");
        befriend(me, away);
        befriend(me, other.nick);
        signIn(me, "rahasia");
        // Painting recomputes itemCount: four rows with the groups folded, seven once row 0
        // unfolds, four again after a second fire.
        paint();
        assertEquals(4, MainCanvas.itemCount);
        choose(0);
        assertEquals(7, MainCanvas.itemCount);
        choose(0);
        assertEquals(4, MainCanvas.itemCount);
        // Flag 3 hides the contact that never signed in (4 to 3 rows), and flag 4 also hides the
        // online one (3 to 2).
        MainCanvas.featureFlags[3] = 1;
        paint();
        assertEquals(3, MainCanvas.itemCount);
        MainCanvas.featureFlags[4] = 1;
        paint();
        assertEquals(2, MainCanvas.itemCount);
    }
}
