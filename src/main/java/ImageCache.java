import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Keeps a picture in an RMS record store of its own name, so the next start reads it from there.
 */
public final class ImageCache {

    /** The picture kept under name, or null when there is none. */
    public static Image load(String name, String unused) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void save(String name, byte[] data) throws Exception {
        clear(name);
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    public static void clear(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            // nothing kept
        }
    }
}
