import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's Headless host, beside the chat server
 * stand-in on 127.0.0.1, and drives it as a user does: keys, text boxes, soft keys.
 */
public abstract class MidletHarness {

    static ChatServer server;
    static File home;
    static final List<String> platformRequests = new ArrayList<String>();
    static Image screen;
    static String me;
    static Peer friend;
    static int fire;
    static int up;
    static int down;
    static int left;
    static int right;

    static synchronized void startMidlet() throws Exception {
        if (server != null) {
            return;
        }
        home = Files.createTempDirectory("max99").toFile();
        System.setProperty("user.home", home.getPath());
        new File(home, ".microemulator/filesystem/E:").mkdirs();
        System.setProperty("sms.log", new File(home, "sms.log").getPath());
        server = new ChatServer(0, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.webPort());
        org.microemu.app.ui.Message.addListener((level, title, text, throwable) -> platformRequests.add(text));
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", "max99" });
        waitUntil("the canvas", () -> max99.canv != null);
        fire = max99.canv.getKeyCode(Canvas.FIRE);
        up = max99.canv.getKeyCode(Canvas.UP);
        down = max99.canv.getKeyCode(Canvas.DOWN);
        left = max99.canv.getKeyCode(Canvas.LEFT);
        right = max99.canv.getKeyCode(Canvas.RIGHT);
        paint();
        // point the client at the stand-in server through the connection screen
        moveTo(6);
        press(fire);
        type(0, "127.0.0.1");
        type(1, "" + server.chatPort());
        moveTo(2);
        press(fire);
        closePopup();
    }

    /** Starts the MIDlet's canvas anew, as a restart of the program does, and shows the login. */
    static void restart() {
        MainCanvas.uiTimer.cancel();
        MainCanvas.idleTimer.cancel();
        CommandHandler.timersStarted = 0;
        MainCanvas.currentScreen = 2;
        MainCanvas canvas = new MainCanvas(MainCanvas.midletApp);
        canvas.setCommandListener(canvas);
        max99.canv = canvas;
        max99.curr = canvas;
        max99.dsp.setCurrent(canvas);
        paint();
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        paint();
    }

    /** Runs action on the host's event thread, where the host's own paints and key events run. */
    static void onUiThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        max99.dsp.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void paint() {
        onUiThread(() -> {
            screen = Image.createImage(max99.canv.getWidth(), max99.canv.getHeight());
            max99.canv.paint(screen.getGraphics());
        });
    }

    static void press(int keyCode) {
        onUiThread(() -> max99.canv.keyPressed(keyCode));
        paint();
    }

    static void leftSoft() {
        press(Integer.parseInt(MainCanvas.leftSoftKeyCode));
    }

    static void rightSoft() {
        press(Integer.parseInt(MainCanvas.rightSoftKeyCode));
    }

    static void closePopup() {
        if (MainCanvas.errorState == 1) {
            press(fire);
        }
    }

    /** Moves the selection with the arrow keys to item index of the current screen. */
    static void moveTo(int index) {
        paint();
        for (int a = 0; a < 80 && MainCanvas.selectedItem[MainCanvas.currentScreen] != index; a++) {
            press(MainCanvas.selectedItem[MainCanvas.currentScreen] < index ? down : up);
        }
    }

    /** Selects item index and presses fire. */
    static void choose(int index) {
        moveTo(index);
        press(fire);
    }

    /** Opens the text box of row index, types text into it and presses Ok. */
    static void type(int index, String text) {
        choose(index);
        TextBox box = (TextBox) max99.curr;
        onUiThread(() -> {
            box.setString(text);
            max99.canv.commandAction(MainCanvas.okCommands[MainCanvas.activeTextIndex], box);
        });
        paint();
    }

    /** Opens the menu and chooses item, then sub-item (or -1 for none). */
    static void menu(int item, int subItem) {
        leftSoft();
        for (int a = 0; a < item; a++) {
            press(down);
        }
        if (subItem < 0) {
            leftSoft();
            return;
        }
        press(right);
        for (int a = 0; a < subItem; a++) {
            press(down);
        }
        leftSoft();
    }

    /** Signs the MIDlet in as nick from the login screen and waits for the contacts. */
    static void signIn(String nick, String password) throws Exception {
        signOut();
        type(0, nick);
        type(1, password);
        choose(4);
        waitUntil("the contacts of " + nick, () -> MainCanvas.currentScreen == 5 || MainCanvas.currentScreen == 1);
        closePopup();
    }

    static void signOut() throws Exception {
        closePopup();
        for (int a = 0; a < 4 && CommandHandler.connection.output == null && MainCanvas.currentScreen != 2; a++) {
            rightSoft();
        }
        if (MainCanvas.currentScreen != 2) {
            onUiThread(() -> max99.dsp.setCurrent(max99.canv));
            MainCanvas.typingActive = 0;
            MainCanvas.currentScreen = 5;
            MainCanvas.menuOpen = 0;
            paint();
            menu(5, -1);
            waitUntil("the login screen", () -> MainCanvas.currentScreen == 2);
        }
        closePopup();
    }

    /** Signs in a new account me beside an online friend, with all chats closed and groups folded. */
    static void signInWithFriend() throws Exception {
        startMidlet();
        me = uniqueNick("saya");
        account(me, "rahasia");
        friend = account(uniqueNick("teman"), "sandi").signIn("sandi");
        befriend(me, friend.nick);
        signIn(me, "rahasia");
        menu(4, 2);
        MainCanvas.sectionEnabled[0] = 0;
        MainCanvas.sectionEnabled[1] = 0;
    }

    /** Types text into the chat's input box and sends it. */
    static void sendFromInputBox(String text) {
        rightSoft();
        assertSame(MainCanvas.inputBox, max99.curr);
        onUiThread(() -> {
            MainCanvas.inputBox.setString(text);
            max99.canv.commandAction(MainCanvas.sendCommand, MainCanvas.inputBox);
        });
        paint();
    }

    /** Registers an activated account on the server through the protocol. */
    static Peer account(String nick, String password) throws Exception {
        Peer peer = new Peer();
        peer.nick = nick;
        peer.send(RequestBuilder.register(nick, password, "+6281", nick + "@mail.example", ""));
        peer.await("NOTE");
        synchronized (server) {
            server.accounts.get(nick).activated = true;
        }
        return peer;
    }

    static void befriend(String a, String b) {
        synchronized (server) {
            server.accounts.get(a).contacts.add(b);
            server.accounts.get(b).contacts.add(a);
        }
    }

    static String uniqueNick(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000, 36);
    }

    /** The other side of a job: a client speaking the protocol over its own socket. */
    static final class Peer extends Thread {
        final Socket socket;
        final DataOutputStream out;
        final List<String> packets = new ArrayList<String>();
        String nick;

        Peer() throws Exception {
            socket = new Socket("127.0.0.1", server.chatPort());
            out = new DataOutputStream(socket.getOutputStream());
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    String packet = in.readUTF();
                    synchronized (packets) {
                        packets.add(packet);
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }

        void send(String packet) throws Exception {
            out.writeUTF(packet);
            out.flush();
        }

        /** Takes the first packet of kind that arrived and is not taken yet. */
        String await(String kind) throws Exception {
            String[] found = new String[1];
            waitUntil("packet " + kind, () -> {
                synchronized (packets) {
                    for (String packet : packets) {
                        if (packet.startsWith(kind)) {
                            packets.remove(packet);
                            found[0] = packet;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        Peer signIn(String password) throws Exception {
            send(RequestBuilder.signIn(nick));
            String challenge = await("CHAL");
            send(RequestBuilder.loginRequest(nick, CommandHandler.transformText(
                    ChatServer.field(challenge, 1) + password, Integer.parseInt(ChatServer.field(challenge, 3))), "0"));
            await("LOGR");
            return this;
        }
    }
}
