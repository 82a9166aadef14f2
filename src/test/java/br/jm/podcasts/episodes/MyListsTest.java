/*
 * Tests the My Lists screen: the three lists it already has, a user list whose filters all have to
 * match, play and toggle from a row, the two-pane layout, and list deletion. Each test seeds
 * podcasts, episodes and lists first, then opens My Lists with the number of lists it expects, so
 * the spinner is already filled when the assertions run.
 */
package br.jm.podcasts.episodes;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.ListsPodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EpisodeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyListsTest extends EpisodesTestBase {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void defaultListsGroupEpisodesUnderDaysInThePreferredOrder() {
        // Sort preference 0 is written before launch; choosing the descending sort later changes
        // it to 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_my_list_sort", 0).commit();
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        Calendar jan2 = Calendar.getInstance();
        jan2.set(2024, Calendar.JANUARY, 2, 10, 0, 0);
        episode(1, 1, "Now");
        // Morning and Noon fall on one earlier day, two hours apart (7,200,000 ms); Heard is
        // played, so Unplayed leaves it out.
        episode(2, 1, "Morning", "date_time", jan2.getTimeInMillis());
        episode(3, 1, "Noon", "date_time", jan2.getTimeInMillis() + 7200000);
        episode(4, 1, "Heard", "played", 1);
        openLists(3);

        // The three existing lists, in spinner order.
        assertEquals(Arrays.asList("Saved on device", "Starred", "Unplayed"), Arrays.asList(
                spinner().getItemAtPosition(0), spinner().getItemAtPosition(1), spinner().getItemAtPosition(2)));
        choose("Unplayed", "# 02 January 2024");
        // With sort 0 the older day comes first, and within a day the earlier episode comes first.
        assertEquals(Arrays.asList("# 02 January 2024", "Morning / Alpha", "Noon / Alpha", "# Today", "Now / Alpha"), shown());

        menu(R.id.menu_list_sort_date_desc);
        // the list is left alone while the "sorting" dialog is up, as the user has to
        await("sorted", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Descending order reverses both the days and the episodes within a day.
        assertEquals(Arrays.asList("# Today", "Now / Alpha", "# 02 January 2024", "Noon / Alpha", "Morning / Alpha"), shown());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_my_list_sort", 0));
    }

    @Test
    public void aUserListShowsOnlyTheEpisodesAllItsFiltersLetThrough() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        addPodcast(2, "Beta", "http://feeds.test/b.xml");
        addPodcast(3, "Gamma", "http://feeds.test/c.xml");
        // unplayed and not started, audio, not saved, from the last week, starred, from Alpha or Beta
        list("Mine", 1, 0, 0, 1, true, 1, 2);
        long now = System.currentTimeMillis();
        // Only the two Pass episodes meet every filter; each episode below breaks exactly one, and
        // Pass B at two days old is still inside the week.
        episode(10, 1, "Pass A", "starred", 1);
        episode(11, 2, "Pass B", "starred", 1, "date_time", now - 2 * DAY);
        episode(12, 1, "Played", "starred", 1, "played", 1);
        episode(13, 1, "Started", "starred", 1, "position", 5000);
        episode(14, 1, "Video", "starred", 1, "media_type", 1);
        episode(15, 1, "Saved", "starred", 1, "saved", 1);
        episode(16, 1, "Old", "starred", 1, "date_time", now - 10 * DAY);
        // Plain breaks only the starred filter.
        episode(17, 1, "Plain");
        episode(18, 3, "Other podcast", "starred", 1);
        // A media type of -1 is not audio, so this episode is left out too.
        episode(19, 1, "No media type", "starred", 1, "media_type", -1);
        openLists(4);

        choose("Mine", "# Today");
        java.util.List<String> rows = shown();
        // Headers are dropped so only episodes are compared.
        rows.removeIf(r -> r.startsWith("# "));
        assertEquals(Arrays.asList("Pass A / Alpha", "Pass B / Beta"), rows);
    }

    @Test
    public void aRowPlaysItsEpisodeAndThenTogglesThePlayer() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        episode(1, 1, "Ep One");
        episode(2, 1, "Ep Two", "date_time", System.currentTimeMillis() - 1000);
        openLists(3);
        choose("Unplayed", "# Today");
        // Drains starts left over from launch.
        startedServices();

        // Ep One is newer, so row 1 is Ep One and row 2 is Ep Two. Its play button queues episode
        // 2 at order 0 and starts ADD_EPISODE.
        row(episodeList(), 2).findViewById(R.id.item_episode_play).performClick();
        assertEquals(Arrays.asList("2 0"), queue());
        assertEquals(Arrays.asList("ADD_EPISODE"), startedServices());

        // the player says it plays: the row of the episode it holds shows pause and toggles it
        await("current episode", () -> activity.getFirstEpisodeId() == 2);
        // The broadcast is sent synchronously, so the row is redrawn before its drawable is read.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(
                new Intent("br.jm.podcasts.player.action.UPDATE_UI").putExtra("code", 8));
        ImageView play = (ImageView) row(episodeList(), 2).findViewById(R.id.item_episode_play);
        assertEquals(R.drawable.ic_pause_circle_fill_white_48dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Drains the ADD_EPISODE start so only the toggle is counted.
        startedServices();
        play.performClick();
        assertEquals(Arrays.asList("TOGGLE_PLAYBACK"), startedServices());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void inTwoPaneTheFirstEpisodeOfTheListOpensByItselfOnTheRight() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        episode(1, 1, "Newest", "saved", 1);
        episode(2, 1, "Older", "saved", 1, "date_time", System.currentTimeMillis() - DAY);
        // Both episodes are saved and the first list, "Saved on device", is selected, so Newest
        // leads it.
        openLists(3);
        assertEquals(Arrays.asList("# Today", "Newest / Alpha"), shown().subList(0, 2));
        await("first episode on the right", () -> {
            Fragment right = activity.getSupportFragmentManager().findFragmentById(R.id.main_right_frame);
            return right instanceof EpisodeFragment && right.getView() != null && "Newest".equals(
                    ((TextView) right.getView().findViewById(R.id.episode_title)).getText().toString());
        });
        // The list stays in the main pane while the episode shows on the right.
        assertTrue(content() instanceof br.jm.podcasts.ui.MyListFragment);
    }

    @Test
    public void deletingAListTakesItAndItsPodcastsAway() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        // One podcast gives the list one list-podcast row, which deletion has to remove as well.
        list("Mine", 7, -1, -1, -1, false, 1);
        openLists(4);
        choose("Mine", "# " + activity.getString(R.string.empty_list_message));

        menu(R.id.menu_list_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Back to the three lists; both tables lose their rows and a success toast is shown.
        await("list gone", () -> spinner().getCount() == 3);
        assertEquals(0, count(ListsContract.listsUri, "name = 'Mine'"));
        assertEquals(0, count(ListsPodcastsContract.listsPodcastsUri, null));
        assertEquals(activity.getString(R.string.succ_del_list), ShadowToast.getTextOfLatestToast());
    }
}
