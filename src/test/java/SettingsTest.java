/*
 * Checks that choices made on the login, connection, settings, template and storage screens are
 * stored and read back after restart, and that these screens lead where expected. Each test starts
 * the MIDlet; openSettings signs in a new user and opens settings screen 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        startMidlet();
    }

    static void openSettings() throws Exception {
        String nick = uniqueNick("set");
        account(nick, "rahasia");
        signIn(nick, "rahasia");
        menu(3, -1);
        assertEquals(8, MainCanvas.currentScreen);
    }

    @Test
    public void connectionSettingsAreReadBackAfterRestartAndItsNeighboursComeBack() throws Exception {
        String port = "" + server.chatPort();
        restart();
        assertEquals("127.0.0.1", MainCanvas.fieldValues[7]);
        assertEquals(port, MainCanvas.fieldValues[8]);
        // Screens 0, 4 and 3 are reached from login screen 2, and the right soft key brings each
        // of them back to 2.
        choose(5);
        assertEquals(0, MainCanvas.currentScreen);
        rightSoft();
        assertEquals(2, MainCanvas.currentScreen);
        choose(7);
        assertEquals(4, MainCanvas.currentScreen);
        rightSoft();
        choose(6);
        assertEquals(3, MainCanvas.currentScreen);
        rightSoft();
        assertEquals(2, MainCanvas.currentScreen);
    }

    @Test
    public void loginCheckBoxesToggleAndAreSavedWithTheSignIn() throws Exception {
        signOut();
        // Each of these checkboxes flips its own flag.
        choose(2);
        choose(3);
        assertEquals(1, MainCanvas.featureFlags[0]);
        type(0, "siapa");
        type(1, "sandi");
        // An unknown user is refused with a notice, yet the flags and the typed name and password
        // are still saved with the attempt.
        choose(4);
        waitUntil("the refusal", () -> MainCanvas.errorState == 1);
        closePopup();
        restart();
        assertEquals(1, MainCanvas.featureFlags[0]);
        assertEquals(1, MainCanvas.featureFlags[1]);
        assertEquals("siapa", MainCanvas.fieldValues[5]);
        assertEquals("sandi", MainCanvas.fieldValues[6]);
        // Choosing the box again flips flag 1 back to 0, so it toggles rather than sets.
        choose(3);
        assertEquals(0, MainCanvas.featureFlags[1]);
    }

    @Test
    public void settingsScreenSavesToRmsAndTheThemeChangesAtOnce() throws Exception {
        openSettings();
        // Choice 0 flips the sound flag, so after restart the flag must hold the opposite of this
        // value.
        int sound = MainCanvas.featureFlags[2];
        choose(0);
        type(7, "3");
        type(8, "lagi sibuk");
        // The theme change shows in panelColor at once, before choice 18 saves and goes to screen
        // 5.
        choose(12);
        assertEquals(9211135, MainCanvas.panelColor);
        choose(18);
        assertEquals(5, MainCanvas.currentScreen);
        restart();
        assertEquals(1 - sound, MainCanvas.featureFlags[2]);
        assertEquals("3", MainCanvas.fieldValues[48]);
        assertEquals("lagi sibuk", MainCanvas.fieldValues[49]);
        assertEquals(1, MainCanvas.themeFlags[3]);
        assertEquals(0, MainCanvas.themeFlags[0]);
        assertEquals(9211135, MainCanvas.panelColor);
    }

    @Test
    public void templatesAndStoragePathAreSaved() throws Exception {
        openSettings();
        choose(14);
        assertEquals(23, MainCanvas.currentScreen);
        type(0, "Halo semua");
        // Template fields map to fieldValues from index 30 on, so field 0 is 30 and field 9 is 39.
        type(9, "Sampai nanti");
        choose(10);
        assertEquals(8, MainCanvas.currentScreen);
        closePopup();
        choose(16);
        assertEquals(28, MainCanvas.currentScreen);
        type(0, "E:/obrolan/");
        choose(1);
        restart();
        assertEquals("Halo semua", MainCanvas.fieldValues[30]);
        assertEquals("Sampai nanti", MainCanvas.fieldValues[39]);
        assertEquals("E:/obrolan/", MainCanvas.fieldValues[46]);
    }

    @Test
    public void aboutShowsThePlatform() throws Exception {
        openSettings();
        rightSoft();
        menu(4, 5);
        assertEquals(29, MainCanvas.currentScreen);
        assertEquals("About", MainCanvas.screenTitle);
        assertEquals("29=0=0=0=", MainCanvas.pendingAction);
        press(fire);
        assertEquals(5, MainCanvas.currentScreen);
    }
}
