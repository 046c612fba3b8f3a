/*
 * Opens key mapping from settings item 15, checks that the screen records the code of the pressed
 * key, and saves -21 and -22 as the soft key codes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMappingTest extends MidletHarness {

    @Test
    public void keyMappingShowsTheKeyCodeAndTheSavedCodesActAsSoftKeys() throws Exception {
        startMidlet();
        SettingsTest.openSettings();
        choose(15);
        assertEquals(26, MainCanvas.currentScreen);
        press(35);
        assertEquals(35, max99.canv.lastKeyCode);
        type(0, "-21");
        type(1, "-22");
        choose(2);
        assertEquals(8, MainCanvas.currentScreen);
        closePopup();
        int sound = MainCanvas.featureFlags[2];
        moveTo(0);
        // After mapping, -6 no longer acts as the left soft key, while -21 toggles sound.
        press(-6);
        assertEquals(sound, MainCanvas.featureFlags[2]);
        press(-21);
        assertEquals(1 - sound, MainCanvas.featureFlags[2]);
        press(-22);
        assertEquals(5, MainCanvas.currentScreen);
        // After a restart the codes must still be mapped.
        restart();
        assertEquals("-21", MainCanvas.leftSoftKeyCode);
        assertEquals("-22", MainCanvas.rightSoftKeyCode);
    }
}
