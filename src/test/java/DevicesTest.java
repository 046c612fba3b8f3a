/*
 * Exercises the MIDlet's device features against a signed-in account with an online friend. These
 * are SMS invitations, camera pictures, voice messages and saving a chat to the emulated file
 * system. An uploaded file reaches the friend as a FILE packet, whose field 4 gives its kind ("5"
 * for a picture, "6" for voice). The file's bytes stay in server.files under the last segment of
 * the URL in field 1. Results on the MIDlet side are read from MainCanvas statics, from the host's
 * sms.log and from files under the temporary home directory that startMidlet creates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class DevicesTest extends MidletHarness {

    @Before
    public void start() throws Exception {
        signInWithFriend();
    }

    /**
     * Returns an empty string until the first SMS is logged, so waitUntil can poll it before the
     * file exists.
     */
    static String smsLog() throws Exception {
        File log = new File(home, "sms.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    @Test
    public void inviteAFriendBySmsAndAFailedSendShowsTheError() throws Exception {
        menu(4, 0);
        assertEquals(9, MainCanvas.currentScreen);
        type(0, "62855501");
        type(1, "Budi");
        choose(2);
        // Each logged SMS appears as the number, a tab, then the invitation text naming the
        // sender.
        waitUntil("the invitation SMS", () -> smsLog().contains("62855501\tBudi ngundang kamu"));
        closePopup();
        // An empty number makes the send fail, and the MIDlet reports the failure in an error
        // alert.
        type(0, "");
        choose(2);
        waitUntil("the error alert", () -> MainCanvas.errorTitle.equals("Kesalahan"));
    }

    /** Opens the camera from the friend's chat, or with no chat open from the friend's options, and takes a picture. */
    static void capture(boolean fromOptions) throws Exception {
        if (fromOptions) {
            // Row 3 is the friend; item 2 of its options opens the camera.
            moveTo(3);
            rightSoft();
            choose(2);
        } else {
            choose(3);
            paint();
            menu(2, -1);
        }
        waitUntil("the camera view", () -> max99.curr instanceof Form);
        // The capture command is delivered on the host's event thread, as a real key press on the
        // form would be, and leads to the send question on screen 19.
        onUiThread(() -> max99.canv.commandAction(CameraThread.captureCommand, (Form) max99.curr));
        waitUntil("the question", () -> MainCanvas.currentScreen == 19);
    }

    @Test
    public void pictureIsCapturedConfirmedAndUploadedToTheOtherUser() throws Exception {
        capture(true);
        assertNotNull(MainCanvas.pendingImage);
        // The left soft key confirms, so the picture is uploaded; below, the right soft key
        // declines, which returns to the chat and closes the camera player.
        leftSoft();
        String file = friend.await("FILE");
        assertEquals("5", ChatServer.field(file, 4));
        assertEquals("Gambar dari " + me, ChatServer.field(file, 2));
        waitUntil("the notice with the picture", () -> MainCanvas.popupImage != null);
        closePopup();
        capture(false);
        rightSoft();
        assertEquals(7, MainCanvas.currentScreen);
        assertEquals(Player.CLOSED, CommandHandler.camera.player.getState());
    }

    @Test
    public void voiceMessageIsRecordedForTenSecondsAndUploaded() throws Exception {
        moveTo(3);
        rightSoft();
        // Item 3 of the friend's options records and sends a voice message right away.
        choose(3);
        assertEquals("6", ChatServer.field(friend.await("FILE"), 4));
        waitUntil("the sent alert", () -> MainCanvas.errorState == 1);
        closePopup();
        choose(3);
        paint();
        // Recording from the chat menu shows VoiceRecordForm while it runs.
        menu(3, -1);
        waitUntil("the record form", () -> max99.curr instanceof VoiceRecordForm);
        String file = friend.await("FILE");
        assertEquals("6", ChatServer.field(file, 4));
        byte[] clip = server.files.get(ChatServer.field(file, 1).substring(ChatServer.field(file, 1).lastIndexOf('/') + 1));
        // Ten seconds at 8000 bytes a second give 80000 bytes, and the stored clip must hold at
        // least 44 bytes more.
        assertTrue(clip.length >= 44 + 80000);
        // After the upload the display must be back on the canvas.
        assertSame(max99.canv, max99.curr);
    }

    @Test
    public void receivedVoiceMessageIsPlayed() throws Exception {
        // The friend's file request for the MIDlet's user leads the server to send the friend a
        // FILE packet whose field 1 is the upload URL.
        friend.send(RequestBuilder.fileRequest(me, "3", ""));
        HttpURLConnection post = (HttpURLConnection) new URL(ChatServer.field(friend.await("FILE"), 1)).openConnection();
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(new byte[100]);
        out.close();
        // The 100 uploaded bytes must be accepted before the MIDlet shows the voice screen, 25.
        assertEquals(200, post.getResponseCode());
        waitUntil("the voice screen", () -> MainCanvas.currentScreen == 25);
        String path = new URL(MainCanvas.voiceId).getPath();
        choose(0);
        // Playing fetches the clip through the HTTP proxy that startMidlet points at the server,
        // so the GET appears in the server log.
        waitUntil("the playback", () -> server.log.contains("GET " + path));
    }

    @Test
    public void simpanObrolanWritesTheChatUnderTheStoragePath() throws Exception {
        friend.send(RequestBuilder.sendMessage("simpan ini", me));
        waitUntil("the message", () -> MainCanvas.tabNames.size() == 1);
        choose(3);
        paint();
        menu(5, 0);
        // The success alert names the saved file's full path, and the file name is taken from its
        // last segment.
        waitUntil("the saved chat", () -> MainCanvas.errorMessage.startsWith("File disimpan di E:/chatapp/"));
        String name = MainCanvas.errorMessage.substring(MainCanvas.errorMessage.lastIndexOf('/') + 1);
        String saved = new String(Files.readAllBytes(new File(home, ".microemulator/filesystem/E:/chatapp/" + name).toPath()));
        // Each saved line is written as nick, " : ", the text and then "\n\r".
        assertTrue(saved, saved.contains(friend.nick + " : simpan ini\n\r"));
        closePopup();
        String path = MainCanvas.fieldValues[46];
        // fieldValues[46] holds the storage path; a folder that cannot be opened makes saving
        // fail, and the old path is put back for later tests.
        MainCanvas.fieldValues[46] = "X:/tidakada/";
        menu(5, 0);
        waitUntil("the error alert", () -> MainCanvas.errorMessage.startsWith("Tidak dapat dibuka X:/tidakada/"));
        MainCanvas.fieldValues[46] = path;
    }
}
