/*
 * Starts the MIDlet and checks that the login screen shows seven items. Focusing the items selects
 * text field 5 or 6, or the pending action of the checkbox and of the next item. The right soft
 * key, Keluar, must end the MIDlet, which shows as MIDletBridge reporting a different current
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends MidletHarness {

    @Test
    public void loginScreenShowsItsItemsAndKeluarEndsTheMidlet() throws Exception {
        startMidlet();
        assertEquals(2, MainCanvas.currentScreen);
        assertEquals("Juim", MainCanvas.screenTitle);
        assertEquals(7, MainCanvas.itemCount);
        moveTo(0);
        assertEquals(5, MainCanvas.activeTextIndex);
        moveTo(1);
        assertEquals(6, MainCanvas.activeTextIndex);
        moveTo(3);
        assertEquals("-1=-1=[checkbox]=1=", MainCanvas.pendingAction);
        moveTo(4);
        assertEquals("2=0=0=0=", MainCanvas.pendingAction);
        assertEquals("Keluar", MainCanvas.rightSoftLabel);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        rightSoft();
        waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
