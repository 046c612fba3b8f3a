/*
 * Shows a form and, depending on the static recordMode, either records ten seconds of audio or
 * plays mediaUrl, then hands the display back to max99.canv. run sleeps while recording, so it
 * belongs on its own thread. The constructor only builds the items and the Back command. A
 * recording is kept in the static lastRecording and followed by a request sent through
 * CommandHandler.connection. Errors are written into errorItem and repeated in an alert once the
 * canvas is current again.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class VoiceRecordForm extends Form implements CommandListener, Runnable {

    public String recipient = "";
    public String mediaUrl = "";
    // 1 records a voice message, 0 plays mediaUrl
    public static int recordMode = 3;
    private StringItem statusItem;
    private StringItem errorItem;
    private final Command backCommand;
    private Player recorder;
    private byte[] recordedData = null;
    public static byte[] lastRecording = new byte[9];

    public final void run() {
        max99.curr = this;
        max99.dsp.setCurrent(this);
        if (recordMode == 1) {
            try {
                // Captures PCM into an in-memory stream, so the whole recording must fit in
                // memory.
                recorder = Manager.createPlayer("capture://audio?encoding=pcm");
                recorder.realize();
                RecordControl rcon = (RecordControl) recorder.getControl("RecordControl");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                rcon.setRecordStream(output);
                rcon.startRecord();
                recorder.start();
                statusItem.setText("Rekam pesan suara");
                // records for ten seconds
                Thread.sleep(10000);
                statusItem.setText("selesai ;d!");
                // commit ends recording and pushes the data into output, so toByteArray is read
                // only after it.
                rcon.commit();
                recordedData = output.toByteArray();
                recorder.close();
                lastRecording = recordedData;
                // The request is sent only after lastRecording holds the new bytes, and any
                // exception above skips it.
                CommandHandler.connection.send(RequestBuilder.fileRequest(recipient, "3", ""));
            } catch (IOException ioe) {
                errorItem.setLabel("Kesalahan");
                errorItem.setText(ioe.toString());
            } catch (MediaException e) {
                errorItem.setLabel("Kesalahan");
                errorItem.setText(e.toString());
            } catch (InterruptedException e) {
                errorItem.setLabel("Kesalahan");
                errorItem.setText(e.toString());
            }
            if (recorder != null) {
                recorder.close();
            }
            max99.curr = max99.canv;
            max99.dsp.setCurrent(max99.canv);
            max99.canv.setCommandListener(max99.canv);

        } else if (recordMode == 0) {

            // Playback switches back to the canvas before the player starts, so the audio plays
            // while the canvas is shown.
            max99.curr = max99.canv;
            max99.dsp.setCurrent(max99.canv);
            max99.canv.setCommandListener(max99.canv);
            Player player;
            try {
                player = Manager.createPlayer(mediaUrl);
                player.prefetch();
                player.start();
            } catch (IOException ioe) {
                errorItem.setLabel("Kesalahan");
                errorItem.setText(ioe.toString());
            } catch (MediaException e) {
                errorItem.setLabel("Kesalahan");
                errorItem.setText(e.toString());
            }
        }
        // the form is no longer shown, so a failure is told on the canvas
        if (errorItem.getText().length() > 0) {
            CommandHandler.showAlert("Kesalahan", errorItem.getText(), "", "Kembali");
        }
    }

    public VoiceRecordForm(String recipient) {
        super("Pesan suara");
        this.recipient = recipient;
        statusItem = new StringItem("Rekam", "Perekam suara");
        append(statusItem);

        // run treats non-empty text here as a reported error, so it starts empty.
        errorItem = new StringItem("", "");
        append(errorItem);

        backCommand = new Command("Kembali", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        // Back only switches the display to the canvas; it does not stop a recording or playback
        // already running in run.
        if (c == backCommand) {
            max99.curr = max99.canv;
            max99.dsp.setCurrent(max99.canv);
            max99.canv.setCommandListener(max99.canv);
        }
    }
}
