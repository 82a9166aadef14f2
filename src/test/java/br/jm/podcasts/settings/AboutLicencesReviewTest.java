/*
 * Checks the screens reached from settings and MainActivity's start-up checks: the licences list
 * and its detail fragment, the developer page and its outgoing link, and the review prompt and
 * version upgrade, which depend on default preferences. settingsEntry takes the intent of a
 * settings row, so each screen is launched the way settings launches it. The review tests set
 * pref_last_rev_req and pref_version_code before building MainActivity and read them back after.
 * ShadowAlertDialog's latest dialog tells whether a new prompt appeared.
 */
package br.jm.podcasts.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;

import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.AboutDevActivity;
import br.jm.podcasts.ui.LicensesActivity;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutLicencesReviewTest extends ScreenTestBase {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    /**
     * Builds a full SettingsActivity and returns the intent of the entry SettingsTest.entry finds
     * for the title resource.
     */
    private Intent settingsEntry(int title) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return SettingsTest.entry(settings, title).getIntent();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void licencesListOpensTheDetailOfTheTappedLibraryAndBackReturnsToTheList() {
        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class,
                settingsEntry(R.string.open_source_licenses)).setup().get();
        String[] libraries = activity.getResources().getStringArray(R.array.libraries);
        String[] authors = activity.getResources().getStringArray(R.array.library_authors);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.help_list);
        // A RecyclerView creates no view holders until it is measured and laid out, so a fixed 480
        // by 2000 pass makes position 1 available.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(libraries.length, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(libraries[1], text(row, R.id.list_item_text));

        // The tap commits the detail fragment into help_container; executePendingTransactions
        // applies that commit before the views are read.
        row.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View detail = activity.getSupportFragmentManager().findFragmentById(R.id.help_container).getView();
        assertEquals(libraries[1], text(detail, R.id.help_question));
        // library_authors runs parallel to libraries, so index 1 supplies the author that
        // apache_notice is formatted with.
        assertEquals(activity.getString(R.string.apache_notice, authors[1]), text(detail, R.id.help_answer));

        // Back pops the detail, so the question view disappears and the list is shown again.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.findViewById(R.id.help_question));
        assertTrue(activity.findViewById(R.id.help_list) != null);
    }

    @Test
    public void aboutTheDeveloperTellsTheAgeAndOpensTheTwitterLink() {
        Activity activity = Robolectric.buildActivity(AboutDevActivity.class, settingsEntry(R.string.about_dev)).setup().get();
        // The expected age is computed on the day the test runs, so the text changes with the
        // clock just as the screen's text does.
        int age = Period.between(LocalDate.of(1995, 3, 4), LocalDate.now()).getYears();
        assertEquals(activity.getString(R.string.about_dev_text, age), text(activity.getWindow().getDecorView(), R.id.about_dev_text));
        assertEquals(activity.getString(R.string.about_dev), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        ArrayList<View> found = new ArrayList<>();
        // The link is found by its visible text, and the first matching view is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.about_dev_twitter),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://twitter.com/example_dev", link.getDataString());
    }

    /** MainActivity.onStart: after three days the prompt; "later" asks again in three days, "review" opens the store. */
    @Test
    public void reviewPromptAfterThreeDays() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long started = System.currentTimeMillis();
        // Version code 26 is the value the app stores itself (see the upgrade test), so no upgrade
        // step runs; a last request exactly three days back makes the prompt due.
        prefs.edit().putInt("pref_version_code", 26).putLong("pref_last_rev_req", started - 3 * DAY).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        assertEquals(context.getString(R.string.enjoying_wond), shadowOf(asked).getTitle().toString());

        // The neutral button, "later", resets pref_last_rev_req to now, so the next start still
        // finds the same latest dialog.
        asked.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getLong("pref_last_rev_req", 0) >= started);
        // pause, stop, restart, resume runs onStart again without recreating the activity.
        controller.pause().stop().restart().resume();
        assertSame("not again within three days", asked, ShadowAlertDialog.getLatestAlertDialog());

        // With the clock moved four days back the prompt is due again and a new dialog appears.
        prefs.edit().putLong("pref_last_rev_req", started - 4 * DAY).commit();
        controller.pause().stop().restart().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, again);
        // The positive button clears pref_didnt_review and opens the store URL.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("pref_didnt_review", true));
        assertEquals(context.getString(R.string.url_store), shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // Even with an old timestamp, no prompt appears once pref_didnt_review is false.
        prefs.edit().putLong("pref_last_rev_req", started - 4 * DAY).commit();
        controller.pause().stop().restart().resume();
        assertSame("never after a review", again, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** MainActivity.onStart: a first start only starts the review clock; an upgrade from below 20 fills "loading". */
    @Test
    public void upgradeStepOnVersionCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long started = System.currentTimeMillis();
        // With empty preferences the first start stores version 26 and sets the review clock to
        // now.
        Robolectric.buildActivity(MainActivity.class).setup().get().finish();
        assertEquals(26, prefs.getInt("pref_version_code", 0));
        assertTrue(prefs.getLong("pref_last_rev_req", 0) >= started);

        // Version 10 is below 20, so the upgrade step runs; the podcast row is inserted with a
        // null loading column for that step to fill.
        prefs.edit().putInt("pref_version_code", 10).putLong("pref_last_rev_req", 0).commit();
        ContentValues old = new ContentValues();
        old.put("title", "Old");
        old.put("feed", "http://127.0.0.1:9/old.xml");
        old.putNull("loading");
        resolver.insert(PodcastsContract.podcastsUri, old);
        Robolectric.buildActivity(MainActivity.class).setup();
        // rows joins the requested columns with spaces, so "Old 0" means loading was set to 0, and
        // no prompt shows although the review clock was at 0.
        assertEquals(Collections.singletonList("Old 0"), rows(PodcastsContract.podcastsUri, new String[]{"title", "loading"}, null));
        assertEquals(26, prefs.getInt("pref_version_code", 0));
        assertNull("no prompt on the upgrade start", ShadowAlertDialog.getLatestAlertDialog());
    }
}
