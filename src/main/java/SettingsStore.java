/*
 * Keeps settings as an in-memory list of strings mirrored into the "settings" record store, where
 * list index id-1 matches record id. load replaces the list with the store's records, addValue
 * grows only the list, and save writes the whole list back. saveRecord needs the store opened by
 * openStore, and closeStore releases it.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The settings kept in one RMS record store; a setting's id is its record id (1-35).
 */
public final class SettingsStore {

    private static final String STORE_NAME = "settings";
    private final Vector values = new Vector();
    private RecordStore store;

    public final void load() {
        values.removeAllElements();
        try {
            openStore();
            // Assumes records numbered 1 to getNumRecords with no gaps. A gap makes getRecord
            // throw, and the catch then empties the whole list.
            for (int id = 1; id <= store.getNumRecords(); id++) {
                byte[] data = store.getRecord(id);
                // An empty record, such as the padding that saveRecord adds, reads back as null
                // and is kept as "".
                values.addElement(data == null ? "" : new String(data, "UTF-8"));
            }
            closeStore();
        } catch (Exception e) {
            values.removeAllElements();
        }
    }

    public final int count() {
        return values.size();
    }

    public final String getValue(int id) {
        // Ids are 1-based: getValue(1) is element 0. An id above count() throws
        // ArrayIndexOutOfBoundsException.
        return (String) values.elementAt(id - 1);
    }

    public final void addValue(String value) {
        values.addElement(value);
    }

    public final void reset() {
        values.removeAllElements();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
            // no store yet
        }
    }

    public final void save() {
        // Errors are caught per record inside saveRecord, so one failed write does not stop the
        // rest.
        openStore();
        for (int id = 1; id <= values.size(); id++) {
            saveRecord(getValue(id), id);
        }
        closeStore();
    }

    public final void openStore() {
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
        } catch (Exception e) {
            store = null;
        }
    }

    /** Writes value as record id, adding records up to id where the store is shorter. */
    public final void saveRecord(String value, int id) {
        try {
            byte[] data = value.getBytes("UTF-8");
            // Pads with empty records, relying on new records taking the next id. A store of 2
            // records written at id 5 gets 3 added, then record 5 is set.
            while (store.getNumRecords() < id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            // The list is updated only for ids it already covers; writing past count() changes the
            // store but not the list.
            if (id <= values.size()) {
                values.setElementAt(value, id - 1);
            }
        } catch (Exception e) {
            System.out.println("kesalahan" + e.toString());
        }
    }

    public final void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            // already closed
        }
        // store is cleared even if closing failed, so a later saveRecord needs openStore again.
        store = null;
    }
}
