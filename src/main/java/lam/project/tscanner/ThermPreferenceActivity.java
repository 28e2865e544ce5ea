/*
 * Edits the settings of one thermometer slot, chosen by the index extra, in that slot's own
 * preferences file. Leaving the screen reloads the slot in ThermStorage. The "default" entry wipes
 * the file and closes the screen.
 */
package lam.project.tscanner;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ThermPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final String DEFAULT = "default";
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getIntent().getIntExtra(TScanner.INDEX_EXTRA, 0);
        // This must come before addPreferencesFromResource so the XML preferences read and write
        // the per-slot file, for example thermpref2 for index 2.
        getPreferenceManager().setSharedPreferencesName(ThermStorage.PREF_TAG + index);
        addPreferencesFromResource(R.xml.thermpref);
        ListPreference minR = (ListPreference) findPreference(ThermStorage.MIN_APP);
        // Both app lists take their labels and values from TScanner's arrays, so their lengths
        // must match.
        minR.setEntries(TScanner.apps_keys);
        minR.setEntryValues(TScanner.apps_values);
        ListPreference maxR = (ListPreference) findPreference(ThermStorage.MAX_APP);
        maxR.setEntries(TScanner.apps_keys);
        maxR.setEntryValues(TScanner.apps_values);
        Preference reset = findPreference(DEFAULT);
        reset.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every exit, including finish() from the reset entry, reloads the slot's Thermometer so
        // it matches the file.
        ThermStorage.editTherm(index);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // After the file is cleared, finish() triggers onPause, which reloads the slot with
        // default values.
        ThermStorage.clearTherm(index);
        finish();
        return false;
    }
}
