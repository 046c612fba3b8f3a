import java.util.TimerTask;

/**
 * Runs every second once signed in: counts idle seconds in idleCounter (drawing the chat and
 * adding a message reset it) and sends a keep-alive after a minute idle.
 */
public final class ConnectionTask extends TimerTask {

    public final void run() {
        MainCanvas.idleCounter++;
        if (MainCanvas.idleCounter >= 60) {
            MainCanvas.idleCounter = 0;
            CommandHandler.connection.send(RequestBuilder.keepAlive());
        }
    }
}
