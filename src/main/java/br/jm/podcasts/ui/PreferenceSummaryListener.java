/*
 * Updates a preference's summary to its new value whenever it changes. List preferences show the
 * entry label matching the value. Text preferences show the value followed by a seconds unit, but
 * only for the fast-forward and rewind keys. Any other type shows the raw string. Returning true
 * lets each change be stored.
 */
package br.jm.podcasts.ui;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import br.jm.podcasts.free.R;

final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // A value missing from the list gives index -1, so the summary is cleared.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (preference instanceof EditTextPreference) {
            // Text preferences with any other key keep their current summary.
            if (preference.getKey().equals("pref_fast_forward") || preference.getKey().equals("pref_rewind")) {
                preference.setSummary(stringValue + " " + preference.getContext().getString(R.string.seconds));
            }
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    }
}
