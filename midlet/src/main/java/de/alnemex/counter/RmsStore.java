/*
 * Reads and writes whole byte arrays to RMS record stores, keeping each store's content in one
 * record so it is fetched or replaced in a single call. An instance holds the open store and an
 * open flag. openStore must succeed before writeRecord does anything, and close releases the store
 * afterwards. readRecord opens, reads and closes in one call. The static saveMap and loadMap build
 * on these to keep a string map in a store.
 */
package de.alnemex.counter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Writes and reads from RMS.
 * 
 * <p>All bytes are kept together in one record to get and set them in the RMS
 * with just one command.</p>
 */
public final class RmsStore {
    /**
     * Set only while a store is open; close clears it to null.
     */
    private RecordStore store;
    /**
     * Stays false when opening fails, so a failed open turns later writes into no-ops.
     */
    private boolean open;
    /**
     * Only ever set to 1 here, so the single record written is always record 1.
     */
    private int recordId;

    /**
     * Prepare record set for a store.
     * 
     * @param storeName
     *            name of the record store, created if missing
     */
    public final void openStore(final String storeName) {
        // The true flag creates the store if it is missing; exceptions are printed and leave open
        // false.
        try {
            store = RecordStore.openRecordStore(storeName, true);
            open = true;
        } catch (final RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (final RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the record in one go.
     * 
     * @param data
     *            record content
     */
    final void writeRecord(final byte[] data) {
        if (!open) {
            return;
        }
        try {
            // A new, empty store gets its first record added; any later write overwrites the
            // existing record instead of adding a second one.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                if (recordId == 0) {
                    recordId = 1;
                }
                store.setRecord(recordId, data, 0, data.length);
            }
        } catch (final InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (final RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (final RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every read and write so no store handle stays open; close exceptions are
     * swallowed.
     */
    public final void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
            open = false;
        } catch (final RecordStoreNotOpenException e) {
        } catch (final RecordStoreException e) {
        }
    }

    final byte[] readRecord(final String storeName) {
        byte[] buf;

        buf = null;
        try {
            // False means a missing store is not created, so reading an unknown name yields null
            // instead of an empty store.
            store = RecordStore.openRecordStore(storeName, false);
            open = true;
        } catch (final RecordStoreNotFoundException e) {
            // store does not exist yet
        } catch (final RecordStoreException e) {
            // ignored
        }
        if (open) {
            try {
                buf = store.getRecord(1);
            } catch (final RecordStoreException e) {
                e.printStackTrace();
            }
        }
        // Runs even when opening failed, resetting open and store.
        close();
        return buf;
    }

    /**
     * Write a key value map of strings into a store.
     * 
     * @param m map with string keys and values
     * @param storeName as usual
     * @param maxSize size hint, not used
     */
    static void saveMap(final Hashtable m, final String storeName,
            final int maxSize) {
        final RmsStore rms;
        final ByteArrayOutputStream bout;
        final DataOutputStream dout;
        String key;

        (rms = new RmsStore()).openStore(storeName);
        dout = new DataOutputStream(bout = new ByteArrayOutputStream(1000));

        try {
            // Layout is a format int 1, the entry count, then key and value UTF pairs; every key
            // and value must be a String because of the casts.
            dout.writeInt(1);
            dout.writeInt(m.size());
            for (final Enumeration ks = m.keys(); ks.hasMoreElements();) {
                key = (String) ks.nextElement();
                dout.writeUTF(key);
                dout.writeUTF((String) m.get(key));
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        rms.writeRecord(bout.toByteArray());
        rms.close();
    }

    static void loadMap(final Hashtable m, final String storeName) {
        final byte[] buf;

        if (null != (buf = new RmsStore().readRecord(storeName))) {
            final ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            final DataInputStream din = new DataInputStream(bin);

            try {
                final int v;
                final int n;

                // The format int is read but not checked, so any leading int is accepted.
                v = din.readInt();
                n = din.readInt();
                for (int i = 0; i < n; i++) {
                    // Existing keys in m are overwritten; an IOException midway leaves the pairs
                    // read so far in m.
                    m.put(din.readUTF(), din.readUTF());
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
