/*
 * Loads the settings screen from XML and keeps the summaries of three list preferences showing the
 * label of the chosen entry, both when the screen opens and after each change. The fragment
 * registers itself as the change listener on each of them, and its handler maps the new stored
 * value back to its visible label.
 */
package pk.jalretia;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * 設定画面用Fragment.
 */
public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        PreferenceScreen root = getPreferenceScreen();

        // リスト項目を選択したときのサマリ表示の設定
        Preference preference =
                root.findPreference(getString(R.string.pref_gps_time_interval));
        // getEntry gives the label of the currently stored value, or null when none is stored,
        // which leaves the summary blank.
        preference.setSummary(((ListPreference) preference).getEntry());
        preference.setOnPreferenceChangeListener(this);
        preference = root.findPreference(getString(R.string.pref_gps_distance_interval));
        preference.setSummary(((ListPreference) preference).getEntry());
        preference.setOnPreferenceChangeListener(this);
        preference = root.findPreference(getString(R.string.pref_trace_interval));
        preference.setSummary(((ListPreference) preference).getEntry());
        preference.setOnPreferenceChangeListener(this);
    }

    /**
     * {@inheritDoc}
     * <p>リスト項目を選択したときのサマリ表示の設定</p>
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final ListPreference listPreference = (ListPreference) preference;
        // The change callback runs before the new value is saved, so the label is looked up from
        // newValue rather than from getEntry. For values {"1","5"} with labels {"1 min","5 min"},
        // choosing "5" gives index 1 and the summary "5 min".
        final int index = listPreference.findIndexOfValue((String) newValue);
        listPreference.setSummary(listPreference.getEntries()[index]);
        // Returning true lets the new value be stored.
        return true;
    }
}
