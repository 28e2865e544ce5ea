/*
 * Keeps MAX_THERM thermometer settings objects in a static array, each backed by a private
 * SharedPreferences file named PREF_TAG plus its index. init must be called first: it fills the
 * array and stores the TScanner used as the Context by clearTherm and editTherm. editTherm copies
 * the stored settings into the in-memory Thermometer and passes the new label back to main.
 * Indexes outside 0 to 3 throw ArrayIndexOutOfBoundsException.
 */
package lam.project.tscanner;

import android.content.Context;
import android.content.SharedPreferences;

public class ThermStorage {

    public static final String MIN_NOTIFY = "minNotify";
    /**
     * Null until init runs, so clearTherm or editTherm called earlier throws NullPointerException.
     */
    protected static TScanner main;
    public static final String MIN_VALUE = "minValue";
    public static final String MIN_APP = "minApp";
    public static final String MAX_NOTIFY = "maxNotify";
    public static final String MAX_VALUE = "maxValue";
    public static final String MAX_APP = "maxApp";
    public static final Thermometer[] therm;
    public static final int MAX_THERM = 4;
    public static final String LABEL = "label";
    public static final String ADDRESS = "address";
    public static final String PORT = "port";
    public static final String MIN = "min";
    public static final String MAX = "max";
    public static final String DELAY = "delay";
    public static final String LOGGING = "logging";
    public static final String SHARE = "share";
    /**
     * Prefix for the per-slot file names, shared with ThermPreferenceActivity. Slot 0 uses
     * "thermpref0".
     */
    public static final String PREF_TAG = "thermpref";

    static {
        therm = new Thermometer[MAX_THERM];
    }

    private ThermStorage() {

    }

    public static void init(TScanner main) {
        ThermStorage.main = main;
        for (int i = 0; i < MAX_THERM; i++) {
            // Each slot holds Java defaults (null strings, 0, false) until editTherm loads its
            // file.
            therm[i] = new Thermometer();
        }
    }

    public static Thermometer get(int index) {
        return therm[index];
    }

    public static void clearTherm(int index) {
        SharedPreferences pref = main.getSharedPreferences(PREF_TAG + index, Context.MODE_PRIVATE);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so an editTherm call right after reads the defaults.
        pref.edit().clear().apply();
    }

    public static void editTherm(int index) {
        SharedPreferences pref = main.getSharedPreferences(PREF_TAG + index, Context.MODE_PRIVATE);
        // Numeric settings are stored as strings and parsed here; an empty or non-numeric one counts
        // as unset. An unset label stays null, while the app defaults are the literal string "null".
        therm[index].edit(
                pref.getString(LABEL, null),
                pref.getString(ADDRESS, "127.0.0.1"),
                getInt(pref, PORT, "0"),
                pref.getBoolean(MIN, false),
                getInt(pref, MIN_VALUE, "0"),
                pref.getBoolean(MIN_NOTIFY, false),
                pref.getString(MIN_APP, "null"),
                pref.getBoolean(MAX, false),
                getInt(pref, MAX_VALUE, "0"),
                pref.getBoolean(MAX_NOTIFY, false),
                pref.getString(MAX_APP, "null"),
                getInt(pref, DELAY, "60"),
                pref.getBoolean(LOGGING, false),
                pref.getBoolean(SHARE, false)
        );
        // Runs after edit, so main receives the freshly loaded label, which may be null.
        main.editLabel(index, therm[index].label);
    }

    /**
     * Reads a stored text value as an int. For example, a delay stored as "abc" fails to parse and
     * falls back to "60", giving 60. The default itself must therefore parse.
     */
    private static int getInt(SharedPreferences pref, String key, String defValue) {
        try {
            return Integer.parseInt(pref.getString(key, defValue));
        } catch (NumberFormatException e) {
            return Integer.parseInt(defValue);
        }
    }

    /**
     * Its fields are package-private and set only through edit, so other classes in the package
     * read them directly.
     */
    public static class Thermometer {

        boolean share;
        boolean logging;
        int delay;
        String label;
        String address;
        int port;
        boolean min;
        boolean max;
        int minValue;
        int maxValue;
        boolean minNotify;
        boolean maxNotify;
        String minApp;
        String maxApp;

        /**
         * Although private, edit can be called by the enclosing ThermStorage, which is its only
         * caller in this code.
         */
        private void edit(String label, String address, int port, boolean min, int minValue,
                          boolean minNotify, String minApp, boolean max, int maxValue,
                          boolean maxNotify, String maxApp, int delay, boolean logging, boolean share) {
            this.label = label;
            this.address = address;
            this.port = port;
            this.min = min;
            this.minValue = minValue;
            this.minNotify = minNotify;
            this.minApp = minApp;
            this.max = max;
            this.maxValue = maxValue;
            this.maxNotify = maxNotify;
            this.maxApp = maxApp;
            this.delay = delay;
            this.logging = logging;
            this.share = share;
        }

        @Override
        public String toString() {
            return label + " [" + address + ":" + port + "] [min:" + minValue + ",reaction:" + minApp +
                    "] [max:" + maxValue + ",reaction:" + maxApp + "] " + "[delay:" + delay + "] ";
        }
    }
}
