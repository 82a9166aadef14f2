/*
 * Tests SettingsActivity through the preference fragment it hosts in prefs_container. screen finds
 * that fragment's PreferenceScreen, entry looks up a top-level item by its shown title, and enter
 * does with a value what a preference dialog does. The first test opens the screen through the
 * drawer's intent. It then checks the order of entries, the stored defaults, the summaries and
 * where the About entries lead. The second test changes values and then takes the activity down to
 * the destroy step. Only after that does it read the periodic sync back through periodicSyncs,
 * which needs the sync account that SyncHelper.initSyncAccount creates.
 */
package br.jm.podcasts.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import br.jm.podcasts.util.SyncHelper;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.AboutDevActivity;
import br.jm.podcasts.ui.LicensesActivity;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ScreenTestBase {

    static PreferenceScreen screen(SettingsActivity activity) {
        // Casts whatever sits in prefs_container to the framework PreferenceFragment. If that
        // frame holds another kind of fragment, the cast throws; if it holds none, the call throws
        // NullPointerException.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefs_container))
                .getPreferenceScreen();
    }

    static Preference entry(SettingsActivity activity, int title) {
        PreferenceScreen screen = screen(activity);
        // Only the screen's own children, indexes 0 to getPreferenceCount() - 1, are searched.
        // String.valueOf turns a null title into "null", so entries without a title do not match a
        // real string.
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (activity.getString(title).equals(String.valueOf(screen.getPreference(i).getTitle())))
                return screen.getPreference(i);
        // Failing with the looked-for title names the entry that was renamed or removed.
        throw new AssertionError("no entry " + activity.getString(title));
    }

    /** What the preference dialogs do with the value the user enters. */
    private static void enter(Preference preference, String value) {
        // The listener decides first, and the value is stored only if it returns true, as in the
        // dialogs. A rejected value leaves the stored value and the summary as they were. The
        // preference must have a listener set.
        if (!preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) return;
        // Anything that is not a ListPreference is cast to EditTextPreference, so only those two
        // kinds may be passed in.
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
        else ((EditTextPreference) preference).setText(value);
    }

    private static List<Long> periodicSyncs() {
        List<Long> periods = new ArrayList<>();
        // Takes the first account of the app's type, so the account must already exist or the [0]
        // throws. Periods are in seconds: a 3-hour setting reads back as 10800.
        for (PeriodicSync sync : ContentResolver.getPeriodicSyncs(android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()).getAccountsByType("br.jm.podcasts.free")[0],
                "br.jm.podcasts.free.subscriptionsprovider"))
            periods.add(sync.period);
        return periods;
    }

    @Test
    public void drawerOpensTheFourScreensWithEveryKeyTheCodeReadsAtItsDefaultAndTheAboutEntries() {
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_drawer_settings, 0);
        // The drawer only records the intent it starts. Building SettingsActivity from that intent
        // proves the intent alone is enough to open the screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

        List<String> shown = new ArrayList<>();
        PreferenceScreen screen = screen(activity);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Categories and keyless entries are recorded as their title in brackets. That way the
            // expected list checks both the keyed preferences and the headings placed between
            // them.
            shown.add(p instanceof PreferenceCategory || p.getKey() == null ? "[" + p.getTitle() + "]" : p.getKey());
        }
        assertEquals(Arrays.asList("pref_delete", "[User interface]", "[Playback]", "pref_fast_forward", "pref_rewind",
                "[Data and sync]", "pref_sync_frequency", "pref_sync_wifi", "pref_save_battery",
                "pref_auto_resume_downloads", "pref_resume_downloads_wifi", "[About]", "[About the developer]",
                "[See in the store]", "[Community]", "[Open source licenses]", "[Version]"), shown);

        // The defaults the screens store, and show: seconds and hours, as the summaries and the code read them.
        Map<String, Object> defaults = new LinkedHashMap<>();
        defaults.put("pref_delete", false);
        // List and text preferences store strings, so the numbers are compared as "30" and not as
        // 30, which would not be equal.
        defaults.put("pref_fast_forward", "30");
        defaults.put("pref_rewind", "15");
        defaults.put("pref_sync_frequency", "12");
        defaults.put("pref_sync_wifi", true);
        defaults.put("pref_save_battery", false);
        defaults.put("pref_auto_resume_downloads", false);
        defaults.put("pref_resume_downloads_wifi", true);
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        // The key is the assertion message, so a failure names the preference whose default
        // differs.
        for (String key : defaults.keySet()) assertEquals(key, defaults.get(key), stored.get(key));
        assertEquals("30 seconds", screen.findPreference("pref_fast_forward").getSummary());
        assertEquals("15 seconds", screen.findPreference("pref_rewind").getSummary());
        // toString is needed because the summary is a CharSequence, which need not equal a String
        // with the same text.
        assertEquals("Every 12 hours", screen.findPreference("pref_sync_frequency").getSummary().toString());
        assertEquals(activity.getString(R.string.drawer_settings),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        assertEquals(AboutDevActivity.class.getName(), entry(activity, R.string.about_dev).getIntent().getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_store), entry(activity, R.string.store).getIntent().getDataString());
        assertEquals(LicensesActivity.class.getName(),
                entry(activity, R.string.open_source_licenses).getIntent().getComponent().getClassName());
        assertEquals("1.0", entry(activity, R.string.version).getSummary());
    }

    @Test
    public void summariesFollowTheValuesAndLeavingReschedulesOrCancelsTheSyncWhenTheFrequencyChanged() {
        // Without the account, periodicSyncs has nothing to read.
        SyncHelper.initSyncAccount(); // as the start does
        // Stores 20 before the activity starts, so the summary must come from the stored value
        // rather than the default of 15.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_rewind", "20").commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceScreen screen = screen(controller.get());
        assertEquals("20 seconds", screen.findPreference("pref_rewind").getSummary());

        enter(screen.findPreference("pref_fast_forward"), "10");
        enter(screen.findPreference("pref_sync_frequency"), "3");
        assertEquals("10 seconds", screen.findPreference("pref_fast_forward").getSummary());
        assertEquals("Every 3 hours", screen.findPreference("pref_sync_frequency").getSummary().toString());
        // The sync is read only after destroy, so the new schedule is expected on leaving the
        // screen. "3" gives 3 * 3600 = 10800 seconds.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(3 * 3600L), periodicSyncs());

        // A second visit that changes nothing must leave the 3-hour sync as it was.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.pause().stop().destroy();
        assertEquals("unchanged: left alone", Arrays.asList(3 * 3600L), periodicSyncs());

        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // "-1" cancels the periodic sync, so the list of periods comes back empty.
        enter(screen(controller.get()).findPreference("pref_sync_frequency"), "-1");
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(), periodicSyncs());
    }
}
