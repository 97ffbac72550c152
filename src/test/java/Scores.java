import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** The record store "findit" as GameScreen.saveScore writes it: writeUTF(name), writeInt(points). */
final class Scores {
    private Scores() {
    }

    /** Replaces the store with these name, points pairs, in this record order. */
    static void store(Object... pairs) throws Exception {
        Phone.start();
        try {
            RecordStore.deleteRecordStore("findit");
        } catch (Exception none) {
            // nothing stored yet
        }
        RecordStore rs = RecordStore.openRecordStore("findit", true);
        for (int i = 0; i < pairs.length; i += 2) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF((String) pairs[i]);
            out.writeInt((Integer) pairs[i + 1]);
            rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        rs.closeRecordStore();
    }

    /** The pairs as GameScreen keeps them: names at even indexes, Integer points after each. */
    static Vector<Object> list(Object... pairs) {
        Vector<Object> list = new Vector<>();
        for (Object item : pairs) {
            list.addElement(item);
        }
        return list;
    }

    /** The ranking as the menu canvas last loaded it from the store, names trimmed. */
    static Vector<Object> ranking() throws Exception {
        Vector<Object> list = new Vector<>();
        for (Object item : (Vector<?>) Phone.get(Phone.app.getMenuCanvas(), "scores")) {
            list.addElement(item instanceof String ? ((String) item).trim() : item);
        }
        return list;
    }
}
