import javax.microedition.lcdui.Image;

/**
 * Fetches a picture on its own thread. Mode -1 shows it in the popup, -2 saves it under the
 * storage path, -3 takes it as the emoticon sheet: kept in ImageCache and cut into 14x14 icons.
 */
public final class ImageFetcher extends Thread {

    private final String url;
    private final int mode;

    public ImageFetcher(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    public final void run() {
        try {
            byte[] data = PageFetcher.fetch(url);
            if (mode == -2) {
                new FileSaveThread(data, url.substring(url.lastIndexOf('/') + 1)).start();
                return;
            }
            Image image = Image.createImage(data, 0, data.length);
            if (mode == -1) {
                MainCanvas.popupImage = image;
                MainCanvas.errorState = 1;
            } else if (mode == -3) {
                ImageCache.save("MAX99", data);
                MainCanvas.emoteSheet = image;
                for (int a = 0; a < 35; a++) {
                    MainCanvas.emoteImages[a] = Image.createImage(image, (a % 7) * 14, (a / 7) * 14, 14, 14, 0);
                }
            }
            max99.canv.repaint();
        } catch (Exception ex) {
            CommandHandler.showAlert("Kesalahan", "Gambar tidak dapat dimuat, coba lagi : " + ex.getMessage(), "",
                    "Kembali");
        }
    }
}
