/*
 * Opens the phone camera on its own thread and shows the live view on a form whose commands go to
 * the shared canvas listener. takeSnapshot reads the video control that run sets, so it depends on
 * run having succeeded. It stores the picture both as raw bytes and as a decoded image, then
 * switches back to the canvas. Failures in either step end in an alert rather than an exception.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Shows the camera's view with the capture and back commands that MainCanvas.commandAction
 * handles; takeSnapshot keeps the picture and asks on screen 19 whether to send it.
 */
public final class CameraThread extends Thread {

    public static Command captureCommand = new Command("Ambil", Command.OK, 1);
    public static Command backCommand = new Command("Kembali", Command.BACK, 2);
    public static byte[] snapshotData;
    public Player player;
    private VideoControl video;

    public final void run() {
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl) player.getControl("VideoControl");
            Form view = new Form("Kamera");
            // USE_GUI_PRIMITIVE with a null class returns an Item on MIDP, which is why the cast
            // is needed before appending it to the form.
            view.append((Item) video.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
            view.addCommand(captureCommand);
            view.addCommand(backCommand);
            // The capture and back commands are delivered to the canvas, which therefore has to
            // recognise these two static Command objects.
            view.setCommandListener(max99.canv);
            player.start();
            // curr is set along with the display so that startApp, on resuming, shows the camera
            // form again rather than the canvas.
            max99.curr = view;
            max99.dsp.setCurrent(view);
        } catch (Exception ex) {
            CommandHandler.showAlert("Kesalahan", "Kamera tidak dapat dibuka : " + ex.toString(), "", "Kembali");
        }
    }

    public final void takeSnapshot() {
        try {
            // A null encoding asks for the device's default snapshot format. The raw bytes are
            // kept in snapshotData so they can be sent later unchanged.
            snapshotData = video.getSnapshot(null);
            MainCanvas.pendingImage = Image.createImage(snapshotData, 0, snapshotData.length);
            MainCanvas.currentScreen = 19;
        } catch (Exception ex) {
            CommandHandler.showAlert("Kesalahan", "Gambar tidak dapat diambil : " + ex.toString(), "", "Kembali");
        }
        // Runs whether or not the snapshot worked, so the canvas comes back in both cases; curr is
        // kept in step for startApp.
        max99.curr = max99.canv;
        max99.dsp.setCurrent(max99.canv);
    }
}
