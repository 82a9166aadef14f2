/*
 * Shared base for the episode tests. Each test boots a device, seeds rows through the content
 * resolver with episode and list, then launches with started or openLists and reads the screen
 * back. The view helpers all go through content(), so they work only once the expected fragment
 * has its view. answer, startedServices, queue and flags read back what a tap did: the dialog it
 * raised, the service intents it sent and the rows it wrote.
 */
package br.jm.podcasts.episodes;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import br.jm.podcasts.TestDevice;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.ListsPodcastsContract;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.ui.main.MainTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Seeds episodes and lists through the app's provider and finds its way around My Lists and the episode screen. */
public abstract class EpisodesTestBase extends MainTestBase {

    /**
     * Runs before every test: the device boots, then Robolectric's ShadowEnvironment reports
     * external storage as mounted.
     */
    @Before
    public void device() {
        TestDevice.boot();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** An episode row; extra holds column/value pairs laid over the defaults (audio, unplayed, dated now). */
    protected void episode(int id, int podcast, String title, Object... extra) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("podcast", podcast);
        v.put("title", title);
        // The URL is built from the id, so episode 1 always gets the same URL;
        // MyListsSelectionTest rebuilds the same URL to place episode 1's file.
        v.put("media_url", "http://127.0.0.1:9/" + id + ".mp3");
        v.put("media_type", 0);
        // Default date is the insert time, so an episode without a date_time extra sorts as the
        // newest and falls under the current day's header.
        v.put("date_time", System.currentTimeMillis());
        v.put("played", 0);
        v.put("position", 0);
        v.put("saved", 0);
        v.put("starred", 0);
        // The pairs go in after the defaults and so replace them, each value stored as its String
        // form ("played", 1 puts "1"). An odd number of extras throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extra.length; i += 2) v.put((String) extra[i], String.valueOf(extra[i + 1]));
        resolver.insert(EpisodesContract.episodesUri, v);
    }

    /** A list row as the editor writes it, with its podcasts. */
    protected int list(String name, int state, int media, int saved, int period, boolean starred, int... podcasts) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("state", state);
        v.put("media", media);
        v.put("saved", saved);
        v.put("date_period", period);
        v.put("starred", starred);
        // No podcasts marks the list from_all; each given podcast also gets one list-podcast row
        // pointing at the new id.
        v.put("from_all", podcasts.length == 0);
        v.put("auto_download", false);
        String uri = resolver.insert(ListsContract.listsUri, v).toString();
        // The new id is read from the last path segment of the returned URI; for example, a URI
        // ending in /4 gives 4.
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        for (int podcast : podcasts) {
            ContentValues p = new ContentValues();
            p.put("list_id", id);
            p.put("podcast_id", podcast);
            resolver.insert(ListsPodcastsContract.listsPodcastsUri, p);
        }
        return id;
    }

    /** Launches the app and waits for its first screen, which it picks once the podcasts are loaded. */
    protected void started() {
        launch();
        // Either fragment counts, since which one shows depends on whether any podcasts were
        // loaded.
        await("first screen", () -> content() instanceof PodcastListFragment || content() instanceof EmptyStateFragment);
    }

    /** Opens My Lists and, when it should have lists, waits for the first one's episodes. */
    protected void openLists(int lists) {
        started();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_drawer_lists, 0);
        // lists is the expected spinner size; 0 skips the row check, as for the empty state.
        // Otherwise the wait also needs a first row other than the list-not-found header, so it
        // ends only once the selected list's rows are shown.
        await("my lists", () -> checked(R.id.menu_drawer_lists) && content().getView() != null
                && (lists == 0 || spinner().getCount() == lists && !shown().get(0).equals(
                "# " + activity.getString(R.string.error_list_not_found))));
    }

    protected View view(int id) {
        // Needs content() to have a view; before that this throws a NullPointerException.
        return content().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected Spinner spinner() {
        return (Spinner) view(R.id.toolbar_spinner);
    }

    protected RecyclerView episodeList() {
        return (RecyclerView) view(R.id.my_list_list);
    }

    protected Toolbar toolbar() {
        return (Toolbar) view(R.id.toolbar);
    }

    protected void menu(int item) {
        toolbar().getMenu().performIdentifierAction(item, 0);
    }

    /** The shown rows: headers as "# text", episodes as "title / podcast". */
    protected List<String> shown() {
        RecyclerView list = episodeList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // A row that is itself a TextView is a header; any other row is an episode, read from
            // its title and date views, giving for example "Ep 1 / Alpha".
            rows.add(row instanceof TextView ? "# " + ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.item_episode_title)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.item_episode_date)).getText());
        }
        return rows;
    }

    /** Picks the spinner's list by name and waits for its episodes. */
    protected void choose(String name, String firstRow) {
        Spinner s = spinner();
        // Every matching position is selected, so with duplicate names the last one wins; with no
        // match the selection stays as it was.
        for (int i = 0; i < s.getCount(); i++)
            if (name.equals(s.getItemAtPosition(i))) s.setSelection(i);
        // firstRow is usually a header, such as "# Today", so the wait ends on the new list's rows
        // rather than the old ones.
        await(name, () -> !shown().isEmpty() && shown().get(0).equals(firstRow));
    }

    /** Presses a button of the dialog on screen. */
    protected void answer(int button) {
        // Idles first so a dialog posted to the main looper exists, and idles again afterwards so
        // the work started by the click runs.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((android.app.AlertDialog) d).getButton(button)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The actions of the app's services started since the last call. */
    protected List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Pulling each intent removes it from the shadow's queue, so a call with the result
        // ignored discards older starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getAction() != null) started.add(i.getAction().replaceAll(".*\\.", ""));
        return started;
    }

    protected List<String> queue() {
        // Each queue row as episode id then order, as the tests compare them, for example "1 0".
        return rows(QueueContract.queueUri, new String[]{"episode_id", "item_order"}, null);
    }

    /** played, saved and starred of each episode. */
    protected List<String> flags() {
        return rows(EpisodesContract.episodesUri, new String[]{"played", "saved", "starred"}, null);
    }
}
