/*
 * Builds the settings screen by appending four preference XML resources in turn, each except the
 * first placed right after a category header made in code. It then appends an About category with
 * entries that open screens or a link through their intents, plus a version entry. Last, it binds
 * summaries for three keys that may come from any of the loaded resources.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // General
        addPreferencesFromResource(R.xml.pref_general);
        // addPreferencesFromResource appends to the end of the screen, so each header is added
        // just before the resource whose items it heads.
        PreferenceCategory uiCat = new PreferenceCategory(getActivity());
        uiCat.setTitle(R.string.pref_header_ui);
        getPreferenceScreen().addPreference(uiCat);
        addPreferencesFromResource(R.xml.pref_ui);
        PreferenceCategory playbackCat = new PreferenceCategory(getActivity());
        playbackCat.setTitle(R.string.pref_header_playback);
        getPreferenceScreen().addPreference(playbackCat);
        addPreferencesFromResource(R.xml.pref_playback);
        PreferenceCategory dataCat = new PreferenceCategory(getActivity());
        dataCat.setTitle(R.string.pref_header_data_sync);
        getPreferenceScreen().addPreference(dataCat);
        addPreferencesFromResource(R.xml.pref_data_sync);
        PreferenceCategory aboutCat = new PreferenceCategory(getActivity());
        aboutCat.setTitle(R.string.about);
        getPreferenceScreen().addPreference(aboutCat);
        // These entries have no change handling; a click starts the intent set on them.
        Preference dev = new Preference(getActivity());
        dev.setTitle(R.string.about_dev);
        dev.setIntent(new Intent(getActivity(), AboutDevActivity.class));
        getPreferenceScreen().addPreference(dev);
        Preference store = new Preference(getActivity());
        store.setTitle(R.string.store);
        // The store address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW.
        store.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_store))));
        getPreferenceScreen().addPreference(store);
        Preference googlePlus = new Preference(getActivity());
        googlePlus.setTitle(R.string.google_comm);
        googlePlus.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/communities/COMMUNITY_ID")));
        getPreferenceScreen().addPreference(googlePlus);
        Preference licenses = new Preference(getActivity());
        licenses.setTitle(R.string.open_source_licenses);
        licenses.setIntent(new Intent(getActivity(), LicensesActivity.class));
        getPreferenceScreen().addPreference(licenses);
        Preference version = new Preference(getActivity());
        version.setTitle(R.string.version);
        // If the package lookup fails, the stack trace is logged and the summary reads "Unknown".
        try {
            version.setSummary(AppController.getVersionName(getActivity()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version.setSummary("Unknown");
        }
        getPreferenceScreen().addPreference(version);
        // Lookups run after all four resources are added, so each key must exist in one of them or
        // findPreference returns null.
        SettingsActivity.bindPreferenceSummary(findPreference("pref_fast_forward"));
        SettingsActivity.bindPreferenceSummary(findPreference("pref_rewind"));
        SettingsActivity.bindPreferenceSummary(findPreference("pref_sync_frequency"));
    }
}
