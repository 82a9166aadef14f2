package br.jm.podcasts.ui.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import br.jm.podcasts.data.AuthenticatorService;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.util.PodcastApi;
import br.jm.podcasts.util.SyncHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PodcastScreenTest extends MainTestBase {

    private RecyclerView list() {
        return (RecyclerView) content().getView().findViewById(R.id.podcast_list);
    }

    private String text(int id) {
        return ((TextView) content().getView().findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        ((Toolbar) content().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private void rowMenu(int position, int id) {
        row(list(), position).findViewById(R.id.item_episode_more).performClick();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) items.performItemClick(null, i, 0);
        }
    }

    /** Podcast 1 with two unplayed episodes, opened from the Podcasts list. */
    private void openSubscribed() {
        addPodcast(1, "Subscribed", "http://feeds.test/1.xml");
        ContentValues v = new ContentValues();
        v.put("link", "http://site.test/");
        v.put("description", "What it is");
        resolver.update(PodcastsContract.podcastsUri, v, null, null);
        addEpisode(10, 1, "Ten", false, false);
        addEpisode(11, 1, "Eleven", false, false);
        launch();
        await("podcasts", () -> content() instanceof PodcastListFragment);
        row((RecyclerView) activity.findViewById(R.id.podcasts_list), 0).performClick();
        await("episodes", () -> content() instanceof PodcastFragment && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 3);
    }

    private String episodes(String column) {
        return rows(EpisodesContract.episodesUri, new String[]{"_id", column}, null).toString();
    }

    @Test
    public void showsHeaderAndEpisodesWhoseRowsPlayAndAct() {
        openSubscribed();
        assertEquals("Subscribed|Subscribed people", text(R.id.podcast_title) + "|" + text(R.id.podcast_artist));
        assertEquals("Eleven", ((TextView) row(list(), 1).findViewById(R.id.item_episode_title)).getText().toString());

        row(list(), 1).findViewById(R.id.item_episode_play).performClick();
        Intent play = shadowOf(activity.getApplication()).getNextStartedService();
        while (!"br.jm.podcasts.player.action.ADD_EPISODE".equals(play.getAction()))
            play = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("Subscribed", play.getStringExtra("podcastTitle"));

        rowMenu(2, R.id.item_episode_add_queue);
        await("queued", () -> rows(QueueContract.queueUri, new String[]{"episode_id"}, null).contains("10"));
        rowMenu(2, R.id.item_episode_star);
        rowMenu(2, R.id.item_episode_played);
        await("row actions", () -> episodes("played").equals("[10 1, 11 0]"));
        assertEquals("[10 1, 11 0]", episodes("starred"));
    }

    @Test
    public void menuOpensSiteDescriptionAndMarksAllPlayedOrUnplayed() {
        openSubscribed();
        menu(R.id.menu_podcast_site);
        assertEquals(Uri.parse("http://site.test/"), shadowOf(activity).getNextStartedActivity().getData());

        menu(R.id.menu_podcast_desc);
        TextView desc = (TextView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()
                .findViewById(R.id.dialog_description_text);
        assertEquals("What it is", desc.getText().toString());

        menu(R.id.menu_podcast_mark_played);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("all played", () -> count(EpisodesContract.episodesUri, "played = 1") == 2);

        menu(R.id.menu_podcast_mark_unplayed);
        await("all unplayed", () -> count(EpisodesContract.episodesUri, "played = 0") == 2);
    }

    @Test
    public void selectedEpisodesAreStarredAndQueued() {
        openSubscribed();
        row(list(), 1).performLongClick();
        row(list(), 2).performClick();
        menu(R.id.cab_podcast_star);
        await("starred", () -> count(EpisodesContract.episodesUri, "starred = 1") == 2);

        row(list(), 1).performLongClick();
        menu(R.id.cab_podcast_queue);
        await("queued", () -> count(QueueContract.queueUri, null) == 1);
    }

    @Test
    public void subscribesAFetchedFeedAndUnsubscribesUnlessASyncRuns() throws Exception {
        PodcastApi.baseUrl = startBackend(1);
        ContentValues list = new ContentValues();
        list.put("name", "Mine");
        list.put("from_all", 0);
        resolver.insert(ListsContract.listsUri, list);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(feed()), context, MainActivity.class));
        await("fetched", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));

        content().getView().findViewById(R.id.fab_subscribe).performClick();
        await("subscribed", () -> count(EpisodesContract.episodesUri, null) == 2);
        await("add to lists", () -> activity.getString(R.string.add_to_lists).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("id1 " + feed()), rows(PodcastsContract.podcastsUri,
                new String[]{"server_id", "feed"}, null));

        SyncHelper.requestSyncNow();
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        assertEquals(activity.getString(R.string.sync_in_prog_try), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(PodcastsContract.podcastsUri, null));

        android.content.ContentResolver.cancelSync(AuthenticatorService.createAccount("Wondercasts"),
                "br.jm.podcasts.free.subscriptionsprovider");
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        await("unsubscribed", () -> count(PodcastsContract.podcastsUri, null) == 0);
    }
}
