/*
 * The MIDlet entry point, holding in statics the display, the single canvas and the screen last
 * made current, which the other classes read and set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: creates the one MainCanvas on the first start and shows it.
 */
public final class max99 extends MIDlet {

    public static MainCanvas canv;
    public static Display dsp;
    public static Displayable curr;

    public final void startApp() {
        dsp = Display.getDisplay(this);
        // startApp also runs when resuming after pauseApp. The canvas is therefore built only
        // once, and curr restores whatever screen was showing.
        if (canv == null) {
            canv = new MainCanvas(this);
            canv.setCommandListener(canv);
            curr = canv;
        }
        dsp.setCurrent(curr);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void exitMIDlet() {
        destroyApp(true);
        // notifyDestroyed does not call destroyApp itself, hence the explicit call first.
        notifyDestroyed();
    }
}
