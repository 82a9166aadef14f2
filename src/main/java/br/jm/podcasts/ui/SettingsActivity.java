/*
 * Shows the settings fragment under a toolbar whose back arrow closes the screen. The sync
 * frequency is read when the screen is created and again when it is destroyed. If it changed,
 * periodic sync is cancelled for "-1" or rescheduled otherwise. bindPreferenceSummary gives
 * preferences a shared change listener and runs it once at once.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.SyncHelper;

public class SettingsActivity extends AppCompatActivity {
	/**
	 * Static, so one listener instance serves every bound preference.
	 */
	private static final Preference.OnPreferenceChangeListener summaryListener = new PreferenceSummaryListener();
	/**
	 * Snapshot taken at creation, used to detect a change when the screen is destroyed.
	 */
	private String syncFrequency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppController.getInstance().getTracker();

		setContentView(R.layout.activity_prefs);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(getTitle());
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new SettingsCloseListener(this));
		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));

		syncFrequency = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_sync_frequency", "43200");

		// Uses the framework fragment manager, since SettingsFragment is added to the platform
		// FragmentManager.
		getFragmentManager().beginTransaction()
				.replace(R.id.prefs_container, new SettingsFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this); // Analytics
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this); // Analytics
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		final String currentSyncFrequency = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_sync_frequency", "43200");

		// Nothing is rescheduled when the value is unchanged.
		if (!currentSyncFrequency.equals(syncFrequency)) {
			if (currentSyncFrequency.equals("-1"))
				SyncHelper.cancelPeriodicSync("Wondercasts");
			else
				SyncHelper.schedulePeriodicSync("Wondercasts", 60 * 60 * Integer.parseInt(currentSyncFrequency));
		}
	}

	static void bindPreferenceSummary(Preference preference) {
		preference.setOnPreferenceChangeListener(summaryListener);
		// Runs the listener once with the stored value, so the summary is set before any change.
		summaryListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext())
						.getString(preference.getKey(), ""));
	}
}
