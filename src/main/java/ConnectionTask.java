import java.util.TimerTask;

/**
 * Runs every second once signed in: counts idle seconds in busyCounter (drawing the chat and
 * adding a message reset it) and sends a keep-alive after a minute idle.
 */
public final class ConnectionTask extends TimerTask {

    public final void run() {
        MainCanvas.busyCounter++;
        if (MainCanvas.busyCounter >= 60) {
            MainCanvas.busyCounter = 0;
            CommandHandler.connection.send(RequestBuilder.keepAlive());
        }
    }
}
