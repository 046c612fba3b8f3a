/*
 * Integration tests of registration, activation and sign-in. They drive the MIDlet through the
 * harness calls choose, type and menu against a test chat server, then check MainCanvas's static
 * screen and popup fields and the server's account records. Each test signs out first and takes
 * its nick from uniqueNick. A Peer stands for another signed-in user whose received packets are
 * inspected with ChatServer.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class AccountTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        startMidlet();
        // Each test begins signed out, as the login-screen choices below expect.
        signOut();
    }

    private static void register(String nick) throws Exception {
        // From the login screen, choice 5 opens screen 0; there, choice 5 submits the typed
        // fields, with field 4 left untyped.
        choose(5);
        assertEquals(0, MainCanvas.currentScreen);
        type(0, nick);
        type(1, "rahasia");
        type(2, "+628111");
        type(3, nick + "@mail.example");
        choose(5);
        // Waits for the server's answer, not the first "Mendaftar" popup whose message starts with
        // "disambungkan".
        waitUntil("the server's notice", () -> MainCanvas.errorTitle.equals("Mendaftar")
                && !MainCanvas.errorMessage.startsWith("disambungkan"));
        assertEquals(2, MainCanvas.currentScreen);
    }

    @Test
    public void registerCreatesAnAccountOnceAndRefusesTheSameName() throws Exception {
        String nick = uniqueNick("daftar");
        register(nick);
        assertTrue(MainCanvas.errorMessage, MainCanvas.errorMessage.contains("telah dibuat"));
        // The phone is stored exactly as typed.
        assertEquals("+628111", server.accounts.get(nick).phone);
        closePopup();
        // Registering the same nick again must be refused.
        register(nick);
        assertTrue(MainCanvas.errorMessage, MainCanvas.errorMessage.contains("tidak dapat dipakai"));
    }

    @Test
    public void activationSendsTheCodeBySmsAndTakesOnlyThatCode() throws Exception {
        String nick = uniqueNick("aktif");
        register(nick);
        closePopup();
        signIn(nick, "rahasia");
        waitUntil("the activation screen", () -> MainCanvas.currentScreen == 1);
        type(0, "0811");
        choose(1);
        // Checked right after choose with no wait, so the number without '+' is rejected before
        // any reply from the server.
        assertEquals("Kesalahan", MainCanvas.errorTitle);
        closePopup();
        type(0, "+62811555");
        choose(1);
        File log = new File(home, "sms.log");
        waitUntil("the activation SMS", () -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains(nick));
        String sms = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(sms, sms.startsWith("+62811555\tUsername=" + nick));
        // Takes the 8 characters after "adalah ", so this test expects an 8-character code.
        String code = sms.substring(sms.indexOf("adalah ") + 7, sms.indexOf("adalah ") + 15);
        closePopup();
        type(2, "salah123");
        choose(3);
        waitUntil("the refusal", () -> MainCanvas.errorMessage.contains("salah"));
        // A wrong code must leave the account inactive.
        assertFalse(server.accounts.get(nick).activated);
        closePopup();
        type(2, code);
        choose(3);
        waitUntil("the activation", () -> server.accounts.get(nick).activated);
        closePopup();
        choose(5);
        assertEquals("Bantuan", MainCanvas.errorTitle);
        closePopup();
        choose(4);
        // After activation, choice 5 shows the "Bantuan" popup and choice 4 leads to screen 5.
        assertEquals(5, MainCanvas.currentScreen);
    }

    /** Registers nick with an online friend who hears of its presence. */
    private static Peer onlineFriendOf(String nick) throws Exception {
        // The friend signs in before nick does, so it is online to receive nick's presence
        // packets.
        Peer friend = account(uniqueNick("teman"), "sandi").signIn("sandi");
        account(nick, "rahasia");
        befriend(nick, friend.nick);
        return friend;
    }

    @Test
    public void signInAnswersTheChallengeAndSignsOut() throws Exception {
        String nick = uniqueNick("masuk");
        Peer friend = onlineFriendOf(nick);
        type(0, nick);
        type(1, "salah");
        choose(4);
        waitUntil("the refusal", () -> MainCanvas.errorMessage.contains("salah"));
        assertEquals(2, MainCanvas.currentScreen);
        signIn(nick, "rahasia");
        assertEquals(5, MainCanvas.currentScreen);
        assertEquals(friend.nick + "%1", MainCanvas.onlineEntries[0]);
        // Presence field 2 is "1" on sign-in and "2" after sign-out.
        assertEquals("1", ChatServer.field(friend.await("PRES"), 2));
        menu(5, -1);
        waitUntil("the login screen", () -> MainCanvas.currentScreen == 2);
        assertEquals(0, MainCanvas.errorState);
        // Signing out from the menu leaves no popup and clears the socket.
        assertEquals(null, CommandHandler.connection.socket);
        assertEquals("2", ChatServer.field(friend.await("PRES"), 2));
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndTheLoginScreen() throws Exception {
        choose(6);
        // Field 1 on the settings screen is the port. Setting it to "1" makes the connection fail;
        // the end of the test restores server.chatPort() for the tests that follow.
        type(1, "1");
        choose(2);
        closePopup();
        type(0, "siapa");
        choose(4);
        waitUntil("the error", () -> MainCanvas.errorMessage.startsWith("Sambungan terputus"));
        assertEquals(2, MainCanvas.currentScreen);
        closePopup();
        choose(6);
        type(1, "" + server.chatPort());
        choose(2);
        closePopup();
    }

    @Test
    public void invisibleSignInIsNotAnnounced() throws Exception {
        String nick = uniqueNick("ngumpet");
        Peer friend = onlineFriendOf(nick);
        // Choice 3 selects invisible sign-in. The friend then gets presence "2" and sees nick with
        // "%2" in the contact list.
        choose(3);
        signIn(nick, "rahasia");
        assertEquals("2", ChatServer.field(friend.await("PRES"), 2));
        friend.send(RequestBuilder.contactListRequest("x"));
        assertTrue(ChatServer.field(friend.await("CONT"), 1).contains(";" + nick + "%2;"));
    }
}
