/*
 * Wraps the MIDP record store calls for opening, closing and deleting stores, and swallows
 * failures on close and delete so callers need no error handling there.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Static utilities for RMS.
 *
 */
public final class RecordStoreUtil {
    public static RecordStore openStore(final String name, final boolean create) throws Exception {
        return RecordStore.openRecordStore(name, create);
    }

    public static void closeStore(final RecordStore store) {
        if (store != null) {
            try {
                // Errors such as the store already being closed are ignored.
                store.closeRecordStore();
            } catch (Exception x) {
            }
        }
    }

    private static void removeStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception x) {
        }
    }

    // When selected is set, the store is only deleted if it is listed as existing.
    public static void removeStoreIfSelected(final String name, boolean selected) {
        if (selected) {
            // listRecordStores gives null when the suite owns no stores, which the check below
            // treats like an empty list; a name that is not listed deletes nothing.
            String[] list = RecordStore.listRecordStores();
            if (list != null && list.length > 0) {
                int i = 0;
                while (i < list.length) {
                    if (list[i].equals(name)) {
                        removeStore(name);
                        return;
                    }
                    i++;
                }
            }
        } else {
            removeStore(name);
        }
    }
}
