/*
 * Keeps saved race sessions in one record store: record 1 holds the list of session ids and names,
 * and every other record holds one serialized session. An in-memory list of up to 80 ids and names
 * mirrors record 1; loadSessionList fills it, add and remove edit it, and saveSessionList writes
 * it back. Whole sessions move between the store and the shared RaceData through saveSession and
 * loadSession, which read fields in the order they are written. select fixes which listed session
 * an overwrite, rename or delete acts on. Results are 0 on success, -3 when full and -4 on other
 * failures.
 */
package com.velrerix.stopwatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.velrerix.framework.utils.LocalizedStrings;
import com.velrerix.framework.utils.Slots;

/**
 * Class that provides methods for storing, updating and retrieving all the
 * data about the saved sessions. 
 */
public class SessionStore {

    private static RaceData current = null;
    private static RecordStore store = null;
    private static RecordEnumeration um = null;
    private static DataInputStream uis = null;
    private static DataOutputStream uos = null;
    private static ByteArrayInputStream uBais = null;
    private static ByteArrayOutputStream uBaos = null;
    private static byte[] data;
    /**
     * Fixed capacity of 80 set in init and reset; count tells how many leading slots are in use.
     */
    private static int[] ids;
    private static String[] names;
    private static int count;
    /**
     * Record id and list position chosen by select, used by overwrite saves, renameSession and
     * deleteSession.
     */
    private static int selId;
    private static int selIndex;

    private SessionStore() {
    }

    public static void init() {
        current = RaceData.getInstance();
        count = 0;
        ids = new int[80];
        names = new String[80];
    }

    public static RaceData getCurrent() {
        if (current == null) {
            current = RaceData.getInstance();
        }
        return current;
    }

    public static void initSession(RaceData current) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        // One track node per slot, each starting with code 0, which addLap uses as the lap
        // counter.
        MenuNode p[] = new MenuNode[Slots.CELL_COUNT];


        // Fields are appended without padding or separators; Calendar.MONTH counts from 0, so 1 is
        // added to it. A time of 9:05:07 gives the caption "957".
        sb.append(cal.get(Calendar.DATE)).append(cal.get(Calendar.MONTH) + 1).append(cal.get(Calendar.YEAR));
        current.setSubtitle(sb.toString());
        sb.delete(0, sb.length());
        sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(cal.get(Calendar.MINUTE)).append(cal.get(Calendar.SECOND));
        current.setCaption(sb.toString());
        sb.delete(0, sb.length());
        sb.append("SN_").append(cal.get(Calendar.DATE)).append(cal.get(Calendar.MONTH) + 1).append(cal.get(Calendar.YEAR));
        sb.append("_").append(cal.get(Calendar.HOUR_OF_DAY)).append(cal.get(Calendar.MINUTE)).append(cal.get(Calendar.SECOND));
        current.setName(sb.toString());
        current.setType(Slots.CELL_COUNT);
        sb = null;
        for (int i = 0; i < p.length; i++) {
            // Track names are a localized label followed by the 1-based slot number.
            p[i] = new MenuNode((byte) 0, new StringBuffer().append(LocalizedStrings.get(10)).append(i + 1).toString(), (short) 0);
        }
        current.setTracks(p);
    }

    public static void addLap(RaceData current, int tI, long t) {
        // The track's code holds its lap count; a new lap is numbered count plus one, e.g. code 2
        // becomes 3 and a lap numbered 3 is added. At Short.MAX_VALUE the lap is dropped.
        int p = current.tracks[tI].getCode();
        if (p < Short.MAX_VALUE) {
            p += 1;
            current.tracks[tI].setCode((short) p);
            current.tracks[tI].children.addElement(new LapRecord((short) p, t));
        }
    }

    public static byte saveSession(boolean overwrite) {

        byte r = 0;
        RaceData s = null;
        byte type;

        try {

            s = current;
            type = s.getType();
            uBaos = new ByteArrayOutputStream();
            uos = new DataOutputStream(uBaos);

            //Writing session mode general data
            uos.writeUTF(s.getName());
            uos.writeUTF(s.getSubtitle());
            uos.writeUTF(s.getCaption());

            //Writing track/lap data
            uos.writeByte(type);
            // The type byte doubles as the track count, so loadSession reads back exactly that
            // many tracks.
            for (int i = 0; i < type; i++) {
                uos.writeUTF(s.tracks[i].getName());
                uos.writeByte(s.tracks[i].getType());
                short c = s.tracks[i].getCode();
                uos.writeShort(c);
                //Getting lap data
                // The lap count comes from the track code, so children must hold at least that
                // many entries.
                for (int j = 0; j < c; j++) {
                    LapRecord l = (LapRecord) s.tracks[i].children.elementAt(j);
                    uos.writeShort(l.getLapNumber());
                    uos.writeLong(l.getTime());
                }
            }

            //Writing record into session store
            store = RecordStore.openRecordStore("Sessions", true);
            // An empty store first gets a one-byte placeholder, which takes record id 1 and is
            // later replaced by saveSessionList.
            if (store.getNumRecords() == 0) {
                byte x[] = new byte[1];
                x[0] = 0;
                store.addRecord(x, 0, x.length);
            }
            data = uBaos.toByteArray();
            if (!overwrite) {
                // With all 80 slots used the save is refused as full (-3) before any record is
                // written.
                if (count == ids.length) throw new RecordStoreFullException();
                int rId = store.addRecord(data, 0, data.length);
                // The new session goes to the front of the in-memory list; record 1 is not
                // rewritten here, so saveSessionList must follow to keep it.
                SessionStore.add(rId, current.getName());
            } else {
                // Overwrite replaces the record chosen by select and updates its listed name in
                // place.
                store.setRecord(selId, data, 0, data.length);
                names[selIndex] = current.getName();
            }
        } catch (RecordStoreFullException rsfe) {
            r = -3;
            return r;
        } catch (Exception e) {
            r = -4;
            return r;
        } finally {
            // The finally block also runs after the returns in the catch blocks, so closing is
            // attempted on every path.
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
            try {
                uBaos.close();
            } catch (Exception ep) {
            }
            try {
                uos.close();
            } catch (Exception ep) {
            }

        }
        return r;
    }

    public static byte renameSession(String name) {
        byte r = 0;
        try {
            // Loads the selected session into current first, so after a rename current holds that
            // session under its new name.
            r = loadSession(selId);
            if (r != 0) {
                return r;
            }
            current.setName(name);
            r = saveSession(true);
        } catch (Exception e) {
            r = -4;
        }
        return r;
    }

    public static byte deleteSession() {

        byte r = 0;

        try {
            store = RecordStore.openRecordStore("Sessions", false);
            // Only the memory list is shortened; record 1 still lists the deleted id until
            // saveSessionList runs.
            store.deleteRecord(selId);
            remove(selIndex);
        } catch (Exception e) {
            r = -4;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return r;
    }

    public static byte loadSession(int rId) {

        byte r = 0;
        try {
            store = RecordStore.openRecordStore("Sessions", false);
            // Reading session mode general data
            data = store.getRecord(rId);
            uBais = new ByteArrayInputStream(data);
            uis = new DataInputStream(uBais);
            current.setName(uis.readUTF());
            current.setSubtitle(uis.readUTF());
            current.setCaption(uis.readUTF());

            // Reading track/lap data                      
            byte type = uis.readByte();
            current.setType(type);

            // Rebuilt with the same layout saveSession writes; a record shorter than its counts
            // require throws and returns -4.
            MenuNode p[] = new MenuNode[type];

            for (int i = 0; i < type; i++) {
                p[i] = new MenuNode();
                p[i].setName(uis.readUTF());
                p[i].setType(uis.readByte());
                short c = uis.readShort();
                // Restoring the lap count as the code lets addLap continue numbering after the
                // last saved lap.
                p[i].setCode(c);
                for (int j = 0; j < c; j++) {
                    p[i].children.addElement(new LapRecord(uis.readShort(), uis.readLong()));
                }
            }
            current.setTracks(p);

        } catch (Exception e) {
            r = -4;
            return r;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
            try {
                uBais.close();
            } catch (Exception ep) {
            }
            try {
                uis.close();
            } catch (Exception ep) {
            }
        }
        return r;
    }

    /**
     * Deletes the list record, then each listed session, clears memory and finally drops the whole
     * store. Any failure closes the store, returns -4 and skips the remaining steps.
     */
    public static byte deleteAll() {
        byte r = 0;
        try {
            store = RecordStore.openRecordStore("Sessions", false);



            //Deleting session list         
            store.deleteRecord(1);
            //Deleting session records
            for (int i = 0; i < count; i++) {
                store.deleteRecord(ids[i]);
            }
            // Memory is cleared before the store is closed and dropped, so a failure in those last
            // two steps still leaves an empty list.
            reset();
            store.closeRecordStore();
            RecordStore.deleteRecordStore("Sessions");

        } catch (Exception ex) {
            r = -4;
            try {
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
        return r;
    }

    /**
     * Loads the ids and names of the saved sessions from the list record
     * (record 1) and returns the number of saved sessions.
     */
    public static int loadSessionList() {

        try {
            store = RecordStore.openRecordStore("Sessions", false);
            // A store holding only the list record has no sessions.
            if (store == null || store.getNumRecords() == 1) {
                count = 0;
                return count;
            }
            //Loading session list
            count = store.getNumRecords() - 1;
            uBais = new ByteArrayInputStream(store.getRecord(1));
            uis = new DataInputStream(uBais);
            for (int i = 0; i < count; i++) {
                ids[i] = uis.readInt();
                names[i] = uis.readUTF();
            }
        } catch (Exception e) {
            // Any failure, including a missing store, leaves count at 0.
            count = 0;
            return count;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                uBais.close();
            } catch (Exception ep) {
                ep.printStackTrace();
            }
            try {
                uis.close();
            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Must be called before an overwrite save, renameSession or deleteSession. selectedIndex must
     * be below count.
     */
    public static void select(int selectedIndex) {
        selId = ids[selectedIndex];
        selIndex = selectedIndex;
    }

    public static String[] getNames() {
        return names;
    }

    public static int getId(int i) {
        return ids[i];
    }

    public static int getCount() {
        return count;
    }

    public static void add(int id, String name) {
        // Shifts every entry one slot right to insert at index 0; count must be below 80, which
        // saveSession checks first. Example: ids [5,7] with count 2 and add(9) give [9,5,7].
        for (int i = count; i > 0; i--) {
            ids[i] = ids[i - 1];
            names[i] = names[i - 1];
        }
        ids[0] = id;
        names[0] = name;
        count++;
    }

    public static void remove(int index) {
        // Shifts later entries left over index, then clears the old last slot. Example: count 3
        // and remove(0) move slots 1 and 2 down, clear slot 2 and leave count 2.
        for (int i = index; i < count - 1; i++) {
            ids[i] = ids[i + 1];
            names[i] = names[i + 1];
        }
        ids[count - 1] = 0;
        names[count - 1] = null;
        count--;
    }

    public static void reset() {
        count = 0;
        ids = new int[80];
        names = new String[80];
        System.gc();
    }

    public static byte saveSessionList() {
        byte r = 0;
        try {
            uBaos = new ByteArrayOutputStream();
            uos = new DataOutputStream(uBaos);
            // Writes count pairs of int id and UTF name, the format loadSessionList reads.
            for (int i = 0; i < count; i++) {
                uos.writeInt(ids[i]);
                uos.writeUTF(names[i]);
            }
            data = uBaos.toByteArray();
            store = RecordStore.openRecordStore("Sessions", true);
            // setRecord needs record 1 to exist already, as saveSession adds it when the store is
            // empty.
            store.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            r = -4;
            return r;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
            try {
                uBaos.close();
            } catch (Exception ex2) {
            }
            try {
                uos.close();
            } catch (Exception ex2) {
            }
        }
        return r;
    }

    public static boolean containsName(String name) {
        boolean contains = false;
        for (int i = 0; i < count; i++) {
            // Stored names are trimmed and compared ignoring case; the argument is not trimmed
            // here, so callers trim it.
            if (names[i].trim().equalsIgnoreCase(name)) {
                contains = true;
                break;

            }
        }
        return contains;
    }
}
