/*
 * Stand-in for the phone's camera, microphone and media player (JSR-135), placed before
 * MicroEmulator's Manager on the class path, whose createPlayer(String) returns null.
 * capture://video gives a player whose snapshot is a blank picture, capture://audio one that
 * records silent PCM (a WAV clip) for as long as it records, and a URL a player that reads the
 * media from that URL; there is no screen or loudspeaker behind them.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Gives one player class for every locator: the player steps through the JSR-135 states on its
 * own, reads URL media into memory on prefetch, and acts as its own video control and record
 * control.
 */
public final class Manager {

    /**
     * Accepts any locator, unlike JSR-135, where an unsupported one gives a MediaException; a bad
     * URL fails only later, at prefetch.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new StandInPlayer(locator);
    }

    private static final class StandInPlayer implements Player, VideoControl, RecordControl {
        private static final int SAMPLE_RATE = 8000;
        private final String locator;
        private int state = UNREALIZED;
        private OutputStream recordStream;
        private long recordStart = -1;
        private byte[] media;

        StandInPlayer(String locator) {
            this.locator = locator;
        }

        public void realize() throws MediaException {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (!locator.startsWith("capture://") && media == null) {
                try {
                    InputStream in = new URL(locator).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    media = out.toByteArray();
                } catch (IOException e) {
                    throw new MediaException(e.toString());
                }
            }
            state = PREFETCHED;
        }

        public void start() throws MediaException {
            prefetch();
            state = STARTED;
        }

        public void stop() {
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void deallocate() {
        }

        public void close() {
            state = CLOSED;
        }

        /**
         * Always returns 0 and seeks nowhere, where a real player moves its media time.
         */
        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return locator.startsWith("capture://video") ? "image/png" : "audio/x-wav";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped, so no state or end-of-media events ever reach them, unlike a real
         * player.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String type) {
            if (type.endsWith("VideoControl") && locator.startsWith("capture://video")) {
                return this;
            }
            if (type.endsWith("RecordControl") && locator.startsWith("capture://audio")) {
                return this;
            }
            return null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            try {
                byte[] png = getSnapshot(null);
                return new ImageItem(null, Image.createImage(png, 0, png.length), ImageItem.LAYOUT_CENTER, "kamera");
            } catch (MediaException e) {
                throw new IllegalStateException(e.toString());
            }
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            try {
                BufferedImage blank = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                blank.getGraphics().fillRect(0, 0, 160, 120);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(blank, "png", png);
                return png.toByteArray();
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }

        public void setRecordStream(OutputStream stream) {
            recordStream = stream;
        }

        public void startRecord() {
            recordStart = System.currentTimeMillis();
        }

        /** Writes the silence recorded since startRecord as 8 kHz 8-bit mono PCM in a WAV clip. */
        public void commit() throws IOException {
            int samples = (int) ((System.currentTimeMillis() - recordStart) * SAMPLE_RATE / 1000);
            byte[] wav = new byte[44 + samples];
            writeHeader(wav, samples);
            for (int a = 44; a < wav.length; a++) {
                wav[a] = (byte) 128;
            }
            recordStream.write(wav);
            recordStream.flush();
            recordStart = -1;
        }

        private static void writeHeader(byte[] wav, int samples) {
            put(wav, 0, "RIFF");
            putInt(wav, 4, 36 + samples, 4);
            put(wav, 8, "WAVEfmt ");
            putInt(wav, 16, 16, 4);
            putInt(wav, 20, 1, 2);
            putInt(wav, 22, 1, 2);
            putInt(wav, 24, SAMPLE_RATE, 4);
            putInt(wav, 28, SAMPLE_RATE, 4);
            putInt(wav, 32, 1, 2);
            putInt(wav, 34, 8, 2);
            put(wav, 36, "data");
            putInt(wav, 40, samples, 4);
        }

        private static void put(byte[] wav, int at, String text) {
            for (int a = 0; a < text.length(); a++) {
                wav[at + a] = (byte) text.charAt(a);
            }
        }

        private static void putInt(byte[] wav, int at, int value, int size) {
            for (int a = 0; a < size; a++) {
                wav[at + a] = (byte) (value >> (8 * a));
            }
        }
    }
}
