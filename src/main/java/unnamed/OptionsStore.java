/*
 * Persists game options as a single record in the RecordStore named by storeName. saveOptions
 * deletes and recreates the store and writes one record. loadOptions reads the newest record back
 * into Game, field by field in the same order and types. Both share the static store handle, which
 * closeStore releases when a step fails before its own close.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsStore {
    public static RecordStore store = null;
    public static String storeName = "FL_Options";

    public static void loadOptions() {
        try {
            // This first open only probes whether the store exists; if it doesn't, the second open
            // fails too and the options stay as they were.
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
        } catch (RecordStoreException noExistingStore) {}
        
        try {
            store = RecordStore.openRecordStore(storeName, false);
            
            // Reads the record with the highest id issued so far; since saveOptions recreates the
            // store each time, that record is the only one.
            byte[] data = store.getRecord(store.getNextRecordID() - 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            
            // Field order and types must match saveOptions exactly: two booleans, an int, two
            // bytes, a boolean, then five shorts into Game.flags.
            Game.musicOn = dis.readBoolean();
            Game.ready = dis.readBoolean();
            Game.language = dis.readInt();
            Game.startLevel = dis.readByte();
            Game.startDifficulty = dis.readByte();
            Game.started = dis.readBoolean();
            
            for (int i = 0; i < 5; i++) {
                Game.flags[i] = dis.readShort();
            }
            
            dis.close();
            bais.close();
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException loadFailed) {
        } catch (IOException loadFailed) {
        } finally {
            // Runs on every path; after a successful read store is already null, so this only acts
            // on failure.
            closeStore();
        }
    }

    public static void saveOptions() {
        try {
            // Deleting first means the store ends up holding just the record added below.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException noExistingStore) {}
        
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException saveFailed) {
            return;
        }
        
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            dos.writeBoolean(Game.musicOn);
            dos.writeBoolean(Game.ready);
            dos.writeInt(Game.language);
            dos.writeByte(Game.startLevel);
            dos.writeByte(Game.startDifficulty);
            dos.writeBoolean(Game.started);
            
            for (int i = 0; i < 5; i++) {
                dos.writeShort(Game.flags[i]);
            }
            
            dos.close();
            baos.close();
            
            // The whole buffer becomes one new record.
            store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            store.closeRecordStore();
            store = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            closeStore();
        }
    }

    // closes the store where a read or write failed before its own close
    private static void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException closeFailed) {}
        store = null;
    }
}
