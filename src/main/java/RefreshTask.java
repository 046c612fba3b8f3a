import java.util.TimerTask;

/**
 * Runs every 680 ms once signed in: blinks the unread-tab markers (repainting only while a tab is
 * unread, as painting the chat resets ConnectionTask's idle count) and, while setting [6] is on,
 * asks for the room list once a minute.
 */
public final class RefreshTask extends TimerTask {

    // 88 runs of 680 ms make a minute
    private static final int RUNS_PER_MINUTE = 88;
    private int runs = 0;

    public final void run() {
        boolean unread = false;
        for (int a = 0; a < MainCanvas.markerLit.length; a++) {
            MainCanvas.markerLit[a] = 1 - MainCanvas.markerLit[a];
            unread |= MainCanvas.tabHasUnread[a] == 1;
        }
        runs++;
        if ((runs % RUNS_PER_MINUTE == 0) & (MainCanvas.featureFlags[6] == 1)) {
            CommandHandler.connection.send(RequestBuilder.roomListRequest());
        }
        if (unread) {
            max99.canv.repaint(0, 0, MainCanvas.screenWidthStatic, MainCanvas.lineHeight + 8);
        }
    }
}
