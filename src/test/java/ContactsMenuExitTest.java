/*
 * Signs in on the test chat server, checks that the contacts screen (5) is showing, then picks
 * main menu item 6 and waits until the bridge reports a different current MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ContactsMenuExitTest extends MidletHarness {

    @Test
    public void keluarInTheContactsMenuEndsTheMidlet() throws Exception {
        startMidlet();
        account("keluar", "rahasia");
        signIn("keluar", "rahasia");
        assertEquals(5, MainCanvas.currentScreen);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        menu(6, -1);
        waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
