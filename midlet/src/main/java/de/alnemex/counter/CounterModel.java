package de.alnemex.counter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import unnamed.ResourceLoader;

/**
 * Model for the counter app.
 */
public final class CounterModel {
    /** hit counters. */
    private int[] counts;
    /** names assigned to the hit counters. */
    private String[] names;
    /** index of last count. */
    private int lastIndex = -1;
    /** slot used in the counter form. */
    private int currentSlot;
    /** active file. */
    private String storeName;
    /** list of available counters. */
    private String[] storeNames;
    // settings
    /** user given name of current counter set. */
    private String countName;
    /** destination cell for sending SMS. */
    private String smsTarget = "";
    // transmitted settings
    /** app instance identification. */
    private int handyId = 0;

    /** user validation code. */
    private int code = 0;

    /** alarm checking every n counts. */
    private int alarmLimit = 100;
    /** total of all counter high lights. */
    private int total = 0;

    /** language used. */
    private String language;

    /** all colors to be used. */
    private int[] colors = {0x04347A, 0x0056D2, 0x62A1FF, 0x9EC5FC, // 0 - 3
            0x028E8F, 0x04E7EB, 0x79FDFF, 0xC4F6F7,
            0x397501, 0x5AB602, 0xA8FC59, 0xD4F9B2, // 8 - 11
            0x7D6F00, 0xDEC700, 0xFFEE5D, 0xF9F1A6,
            0x8A4000, 0xFF7700, 0xFFA454, 0xFAD3B1,
            0x900000, 0xFF0000, 0xFF6161, 0xFAC2C2,
            0x50005B, 0xA500BD, 0xE242FA, 0xF5ABFF, // 24 - 27
            0x404040, 0x7F7F7F, 0xA5A5A5, 0xDBDBDB};
    /** colors to be used for the 10 high lights. */
    private int[] colorIndexes = {1, 5, 9, 13,
            17, 21, 25, 29,
            2, 10,
            -1, -1}; // all 10 counters + extra entries
    /** application version info. */
    private String version;
    /**
     * Only these extras keys go into the server parameters; other entries such as "lang" stay
     * local.
     */
    private static final String[] extraKeys = {"tsender", "tnick",
            "tsubject", "tcountry"};
    /** flexible extra entries for the RMS and the answer to the server. */
    private Hashtable extras;

    /**
     * Order matters: config defaults are applied first, then the stored record read by load()
     * overwrites them, then user settings are merged into extras. Arrays hold 12 entries: the 10
     * counters plus two extra slots.
     */
    public CounterModel(final String appVersion) {
        this.version = appVersion;
        counts = new int[12];
        names = new String[12];
        for (int i = 0; i < names.length; i++) {
            names[i] = "";
        }
        countName = LocaleStrings.getString("Default_Description");
        extras = new Hashtable(); // holds flexible settings
        // restore data and configuration:
        resetCounts();
        // Config values are defaults only; a stored record replaces names, colors, counts and
        // settings.
        applyConfig(readConfig());
        storeName = "default.cnt"; // open or create it
        load();

        // Merges the user settings store into extras, overwriting tsubject or tcountry from the
        // config if stored there too.
        RmsStore.loadMap(extras, "user.rms");
    }

    /**
     * Increase a count.
     * 
     * @param li
     *            button index (0...9) to take the counter index.
     */
    public final void count(final int li) {
        // No range check: li must be 0..11 or the array access throws.
        counts[li]++;
        // Remembered so undoLast can take back exactly this increase.
        lastIndex = li;
        total++;
    }

    /**
     * Is a counter marked?
     * 
     * @param li
     *            counter index (0...9)
     * @return true - if the title start with a #
     */
    public final boolean isMarked(final int li) {
        final String s;

        return (null != (s = names[li]) && s.length() > 0 && '#' == s
                .charAt(0));
    }

    /**
     * Undo last counter increase.
     */
    public final void undoLast() {
        // -1 means nothing to undo; after one undo, further calls do nothing until the next count.
        if (0 <= lastIndex) {
            counts[lastIndex]--;
            total--;
            lastIndex = -1; // allow only a single undo
        }
    }

    /**
     * Reset all counter values.
     */
    public final void resetCounts() {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        total = 0;
        lastIndex = -1;
    }

    /**
     * Reset the description names and color indexes to defaults.
     */
    private void resetDefaults() {
        for (int i = 0; i < names.length; i++) {
            names[i] = "";
        }
        // Only the 10 counters get default color indexes; entries 10 and 11 keep theirs.
        for (int i = 0; i < 10; i++) { // default color indexes 0...9
            colorIndexes[i] = i;
        }
    }

    public final int getCount(final int index) {
        return counts[index];
    }

    public final String getName(final int index) {
        return names[index];
    }

    final void setName(final String s) {
        names[currentSlot] = s;
    }

    final void setCurrentSlot(final int li) {
        currentSlot = li;
    }

    private void load() {
        final byte[] buf;
        // A null buffer means no store or no record; defaults and config values then stay.
        if (null != (buf = new RmsStore().readRecord(storeName))) {
            final ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            final DataInputStream din = new DataInputStream(bin);

            try {
                final int v;

                // Formats 6 and 7 are read the same way; any other version is ignored. The field
                // order must match save().
                if (7 == (v = din.readInt()) || 6 == v) { // keep 6 compatible
                    for (int i = 0; i < names.length; i++) {
                        names[i] = din.readUTF();
                    }
                    for (int i = 0; i < counts.length; i++) {
                        counts[i] = din.readInt();
                    }
                    for (int i = 0; i < counts.length; i++) {
                        colorIndexes[i] = din.readInt();
                    }
                    // The total is derived, not stored, so after loading it equals the sum of all
                    // 12 counts.
                    total = getTotal();
                    countName = din.readUTF();
                    handyId = din.readInt();
                    code = din.readInt();

                    language = din.readUTF();
                    alarmLimit = din.readInt();
                }

            } catch (final IOException e) {
                // A truncated record leaves the fields read so far replaced and the rest
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Write current state into the store.
     */
    final void save() {
        final RmsStore rms;
        final ByteArrayOutputStream bout;
        final DataOutputStream dout;

        // Without a store name there is nowhere to write.
        if (null == storeName) {
            return;
        }
        (rms = new RmsStore()).openStore(storeName);
        dout = new DataOutputStream(bout = new ByteArrayOutputStream(1000));

        try {
            // Version 7; load() must read each following field back in exactly this order.
            dout.writeInt(7);
            for (int i = 0; i < names.length; i++) {
                dout.writeUTF(names[i]);
            }
            for (int i = 0; i < counts.length; i++) {
                dout.writeInt(counts[i]);
            }
            for (int i = 0; i < counts.length; i++) {
                dout.writeInt(colorIndexes[i]);
            }

            dout.writeUTF(countName);
            dout.writeInt(handyId);
            dout.writeInt(code);

            // getLanguage() resolves a null language first, since writeUTF cannot write null.
            dout.writeUTF(getLanguage());
            dout.writeInt(alarmLimit);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // The whole state goes into a single record, replacing its previous content.
        rms.writeRecord(bout.toByteArray());
        rms.close();
    }

    /**
     * Load configuration with Strings for labels and options.
     * 
     * @return a Hashtable whith strings as values (no numeric values)
     */
    private static Hashtable readConfig() {
        final Hashtable t = new Hashtable(); // just key - value pairs
        String line;
        int colon;
        // Each line is "key:value", split at the first colon, so values may contain colons;
        // "n1:Birds" gives key "n1", value "Birds". Lines with nothing before or after the colon
        // are skipped; nothing is trimmed.
        final Vector lines = ResourceLoader.readLines("/config.jtx");

        try {
            for (int i = 0; i < lines.size(); i++) {
                if ((colon = (line = (String) lines.elementAt(i)).indexOf(':')) > 0
                        && colon + 1 < line.length()) {
                    t.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (final ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        return t;
    }

    private void applyConfig(final Hashtable t) {
        // Keys n1..n9 then n0 fill counters 0..9, so "n0" names the tenth counter, matching the (i
        // + 1) % 10 labels used elsewhere.
        final String[] keys = {"n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8",
                "n9", "n0"};
        final String[] slots = {"s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8",
                "s9", "s0"};

        if (t.isEmpty()) {
            return;
        }
        if (t.containsKey("count_name")) {
            countName = (String) t.get("count_name");
        }
        for (int i = 0; i < slots.length; i++) {
            if (t.containsKey(keys[i])) {
                names[i] = (String) t.get(keys[i]);
            }
        }
        for (int i = 0; i < slots.length; i++) {
            if (t.containsKey(slots[i])) {
                // Values must be decimal integers; Integer.parseInt throws NumberFormatException
                // otherwise, and nothing here catches it.
                colorIndexes[i] = Integer.parseInt((String) t.get(slots[i]));
            }
        }
        // apply settings
        if (t.containsKey("sms_target")) {
            smsTarget = (String) t.get("sms_target");
        }
        if (t.containsKey("alarmlimit")) {
            // Same rule for alarmlimit; a value of 0 or less turns the alarm off.
            alarmLimit = Integer.parseInt((String) t.get("alarmlimit"));
        }

        // memorize for transmission
        if (t.containsKey("tsubject")) {
            // Only tsubject and tcountry are copied for transmission; sender and nick come from
            // user settings.
            extras.put("tsubject", t.get("tsubject"));
        }
        if (t.containsKey("tcountry")) {
            extras.put("tcountry", t.get("tcountry"));
        }
    }

    /**
     * Get current value of the group total counter.
     * 
     * @return sum of all counters.
     */
    final int getTotal() {
        int sum = 0;

        for (int i = 0; i < counts.length; i++) {
            // Includes the two extra entries, not only the 10 counters.
            sum += counts[i];
        }
        return sum;
    }

    public final int[] getColors() {
        return colors;
    }

    public final int getColor(final int i) {
        final int cin;

        // A negative index yields gray 0x888888; otherwise it must be below 32, the size of
        // colors.
        if (0 <= (cin = colorIndexes[i])) {
            return colors[cin];
        } else {
            return 0x888888;
        }
    }

    public final int getColorIndex(final int li) {
        final int cin;

        // Negative indexes report as 0, so callers always get a valid colors position.
        return (0 <= (cin = colorIndexes[li])) ? cin : 0;
    }

    public final void setColorIndex(final int ci, final int li) {
        // ci is not checked; it must be negative or below 32 for getColor to work.
        colorIndexes[li] = ci;
    }

    private void loadStoreNames() {
        final String[] found;

        // listRecordStores returns null when no stores exist; storeNames is never left null after
        // this method.
        if (null != (found = RecordStore.listRecordStores())) {
            final Vector v;

            v = new Vector(found.length);
            for (int i = 0; i < found.length; i++) {
                // Only counter sets end in ".cnt"; the suffix is stripped, so "default.cnt" is
                // listed as "default".
                if (found[i].endsWith(".cnt")) {
                    v.addElement(found[i]);
                }
            }
            if (v.size() > 0) {
                storeNames = new String[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    final String name;

                    name = (String) v.elementAt(i);
                    storeNames[i] = name.substring(0, name.length() - 4);
                }
            } else {
                storeNames = new String[0];
            }
        } else {
            storeNames = new String[0];
        }
    }

    /**
     * Ask the model to create a new counter description.
     * 
     * @param fn
     *            file name to use
     * @return true if a new counter was created.
     */
    final boolean createCounter(final String fn) {
        if (0 == fn.length()) {
            return false; // completely empty => no action
        } else if (-1 != indexOfStore(fn)) {
            return false; // store does exist
        }
        storeName = fn + ".cnt"; // one counter per store
        resetCounts();
        resetDefaults();
        // fill in defaults from resources
        applyConfig(readConfig());
        // The file name overrides any count_name from the config.
        countName = fn;
        save();
        // Refreshes the cached list so later lookups find the new store.
        loadStoreNames();
        indexOfStore(fn);
        return true;
    }

    private int indexOfStore(final String fn) {
        // The list is read once lazily and only refreshed by createCounter.
        if (null == storeNames) {
            loadStoreNames();
        }
        for (int i = storeNames.length - 1; i >= 0; i--) {
            if (fn.equals(storeNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the currently used or chosen counter description.
     * 
     * @return counter name
     */
    public final String getCountName() {
        return countName;
    }

    public final void setCountName(final String s) {
        countName = s;
    }

    /**
     * Create the session identity once.
     * 
     * @return session id
     */
    public final int ensureIds() {
        // 0 means no id yet; both values are at least 1, so they are created once and then
        // persisted by save(). Example at 10,000,000 ms: handyId = 1 + 3,153,542 = 3,153,543, code
        // = 1 + 2,440 = 2,441.
        if (0 == handyId) {
            handyId = 1 + (int) (System.currentTimeMillis() % 3423229);
            code = 1 + (int) (System.currentTimeMillis() % 9257);
        }
        return handyId;
    }

    /**
     * Create a new map with all data being transmitted.
     * 
     * Transmitted values: <br>
     * handyid: client id <br>
     * code: session validation number<br>
     * count_name: counter group name<br>
     * v, ver: version<br>
     * nN: short description of a counter slot<br>
     * sN: slot color index as high light in the app<br>
     * cN: int value of a counter<br>
     * lang and extra entries
     * 
     * @return a map with those values in string form
     */
    public final Hashtable buildParams() {
        final Hashtable all;
        final String lang;
        String t;

        final int slots = 10;
        // Hashtable rejects null values, so countName and every name must be non-null here.
        all = new Hashtable(61);
        all.put("handyid", Integer.toString(handyId));
        all.put("code", Integer.toString(code));
        all.put("count_name", countName); // will be used on the server
        all.put("v", "0");
        for (int i = 0; i < slots; i++) {
            // Counter i is sent under label (i + 1) % 10: index 0 as n1/s1/c1, index 9 as
            // n0/s0/c0. The extra entries 10 and 11 are not sent.
            t = Integer.toString((i + 1) % 10);
            all.put(new StringBuffer().append("n").append(t).toString(),
                    names[i]);
            all.put(new StringBuffer().append("s").append(t).toString(),
                    Integer.toString(colorIndexes[i]));
            all.put(new StringBuffer().append("c").append(t).toString(),
                    Integer.toString(counts[i]));
        }
        // add other settings
        if (null != (lang = getLanguage())) {
            all.put("lang", lang);
        }
        if (null != version) {
            all.put("ver", version);
        }
        for (int i = 0; i < extraKeys.length; i++) {
            t = extraKeys[i];
            if (extras.containsKey(t)) {
                all.put(t, extras.get(t));
            }
        }
        return all;
    }

    /**
     * 160 chars for a descriptive SMS.
     * 
     * @return short status string with all non zero values
     */
    public final String describe() {
        final StringBuffer b;

        // 160 is only the initial capacity; longer text is not truncated.
        b = new StringBuffer(160);
        b.append(countName).append(" - Tallybox Tracker").append(": ");
        // Only non-zero counters appear, e.g. "1.Birds 3; " for counter 0 named Birds with 3
        // counts.
        for (int i = 0; i < 10; i++) {
            if (counts[i] > 0) {
                b.append((i + 1) % 10).append('.').append(names[i])
                        .append(" ").append(counts[i]).append("; ");
            }
        }
        return b.toString();
    }

    /**
     * Get the user language currently being used.
     * 
     * @return stored language, value of property microedition.locale or "en"
     */
    public final String getLanguage() {
        // Lookup order: value already held or loaded, stored user setting, device locale, then
        // "en"; the result is kept.
        if (null == language) {
            language = (String) extras.get("lang");
            if (null == language) {
                language = System.getProperty("microedition.locale");
            }
            if (null == language) {
                language = "en"; // fall back
            }
        }
        return language;
    }

    public final void setLanguage(final String l) {
        language = l;
        // Written to the user settings store at once so it survives a restart.
        extras.put("lang", l);
        saveUserSettings();
    }

    /**
     * Pass a usable alarm level.
     * 
     * @param value
     *            int count after which a popup and vibra call is displayed.
     */
    public final void setAlarmLimit(final int value) {
        alarmLimit = value;
    }

    public final int getAlarmLimit() {
        return alarmLimit;
    }

    /**
     * Check for a special state of counters, like a set amount thresholds where
     * an alarm should be raised.
     * 
     * @return true if the alarm feature is turned on and the high light
     *         counters total is a multiple of this value
     */
    public final boolean isAlarmDue() {
        // A limit of 0 or less turns the alarm off. A total of 0 also counts as due; with limit
        // 100 it is due at 0, 100, 200 and so on.
        if (alarmLimit > 0 && (total % alarmLimit) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Get SMS destination.
     * 
     * @return phone number in the form as preferred by the phone
     */
    public final String getSmsTarget() {
        return smsTarget;
    }

    public final void setSender(final String s) {
        extras.put("tsender", s);
    }

    public final void setNick(final String n) {
        extras.put("tnick", n);
    }

    public final void putExtra(final String key, final String val) {
        extras.put(key, val);
    }

    /**
     * Ask for locally stored values.
     * 
     * @param key
     *            locally stored key
     * @return value or an empty string
     */
    public final String getExtra(final String key) {
        return extras.containsKey(key) ? (String) extras.get(key) : "";
    }

    /**
     * Store the used language during next start again.
     * 
     * <p>
     * The language, sender and nick are stored in an extra RMS store for user
     * settings, independent from the counter sets.
     * </p>
     */
    public final void saveUserSettings() {
        // The store is rewritten with only sender, nick and language; tsubject and tcountry come
        // back from the config on each start.
        final Hashtable m;

        (m = new Hashtable(7)).put("tsender", getExtra("tsender"));
        m.put("tnick", getExtra("tnick"));
        m.put("lang", language);
        RmsStore.saveMap(m, "user.rms", 1000);
    }
}
