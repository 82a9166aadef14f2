/*
 * Tests PodcastFragment, opened either from the Podcasts list or from a feed URL. It covers the
 * header, episode rows and their popup menus, the toolbar menu, actions on selected episodes,
 * subscribing and unsubscribing, the header colour from artwork, and sharing. openSubscribed
 * inserts podcast 1 with episodes 10 and 11 and opens it. Other tests start MainActivity with an
 * ACTION_VIEW intent for the served feed and wait until it is fetched. Helpers drive menus, answer
 * dialogs and read back rows and started service intents, and await polls until background writes
 * land.
 */
package br.jm.podcasts.ui.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.util.PodcastApi;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.util.SyncHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PodcastScreenTest extends MainTestBase {

    private RecyclerView list() {
        // Reads from the current content fragment each time, so it follows whatever fragment
        // replaced the previous one.
        return (RecyclerView) content().getView().findViewById(R.id.podcast_list);
    }

    private String text(int id) {
        return ((TextView) content().getView().findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        ((Toolbar) content().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private void rowMenu(int position, int id) {
        // The row's more button opens a popup window. Its content is either the ListView itself or
        // a group whose first child is the ListView. The item whose id matches is clicked.
        row(list(), position).findViewById(R.id.item_episode_more).performClick();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) items.performItemClick(null, i, 0);
        }
    }

    private void openSubscribed() {
        openSubscribed("http://feeds.test/1.xml", false);
    }

    /** Podcast 1 with two unplayed episodes (Eleven saved or not), opened from the Podcasts list. */
    private void openSubscribed(String feed, boolean elevenSaved) {
        addPodcast(1, "Subscribed", feed);
        ContentValues v = new ContentValues();
        v.put("link", "http://site.test/");
        v.put("description", "What it is");
        // With no selection, every podcast row is updated, and only podcast 1 exists here.
        resolver.update(PodcastsContract.podcastsUri, v, null, null);
        addEpisode(10, 1, "Ten", false, false);
        addEpisode(11, 1, "Eleven", false, elevenSaved);
        launch();
        await("podcasts", () -> content() instanceof PodcastListFragment);
        row((RecyclerView) activity.findViewById(R.id.podcasts_list), 0).performClick();
        // Three adapter items for two episodes: the adapter shows one more item than there are
        // episodes.
        await("episodes", () -> content() instanceof PodcastFragment && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 3);
    }

    /** Serves the fetched feed with art of the one colour rgb and returns its URL. */
    private String feedWithArt(int rgb) throws IOException {
        // feed() starts the server and serves plain RSS. /feed.xml is then replaced, under the
        // same URL, by a version that declares the itunes namespace and adds an itunes:image
        // pointing at /art.png.
        String feed = feed();
        http.put("/art.png", png(rgb), "image/png");
        http.put("/feed.xml", RSS.replace("<rss version=\"2.0\">", "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes"
                + ".com/dtds/podcast-1.0.dtd\">").replace("<channel>", "<channel><itunes:image href=\""
                + http.url("/art.png") + "\"/>").getBytes(StandardCharsets.UTF_8), "application/rss+xml");
        return feed;
    }

    private String episodes(String column) {
        // Reads back as text such as "[10 1, 11 0]": each episode id followed by the column's
        // value.
        return rows(EpisodesContract.episodesUri, new String[]{"_id", column}, null).toString();
    }

    @Test
    public void showsHeaderAndEpisodesWhoseRowsPlayAndAct() {
        openSubscribed();
        assertEquals("Subscribed|Subscribed people", text(R.id.podcast_title) + "|" + text(R.id.podcast_artist));
        // Eleven (date 11000) is newer than Ten, so it is row 1 and Ten is row 2.
        assertEquals("Eleven", ((TextView) row(list(), 1).findViewById(R.id.item_episode_title)).getText().toString());

        row(list(), 1).findViewById(R.id.item_episode_play).performClick();
        Intent play = shadowOf(activity.getApplication()).getNextStartedService();
        // Skips the other services started earlier until the ADD_EPISODE intent comes up.
        while (!"br.jm.podcasts.player.action.ADD_EPISODE".equals(play.getAction()))
            play = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("Subscribed", play.getStringExtra("podcastTitle"));

        // Row 2 is Ten, so only episode 10 is queued, starred and marked played.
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
        // Marking unplayed asks nothing and goes straight to both rows.
        await("all unplayed", () -> count(EpisodesContract.episodesUri, "played = 0") == 2);
    }

    @Test
    public void selectedEpisodesAreStarredAndQueued() {
        openSubscribed();
        // The long press starts a selection with Eleven, and the tap adds Ten, so starring touches
        // both rows.
        row(list(), 1).performLongClick();
        row(list(), 2).performClick();
        menu(R.id.cab_podcast_star);
        await("starred", () -> count(EpisodesContract.episodesUri, "starred = 1") == 2);

        // A fresh long press selects only Eleven, so exactly one queue row results.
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
        // With a user list present, subscribing goes on to the "add to lists" dialog that the test
        // waits for.
        resolver.insert(ListsContract.listsUri, list);
        // ACTION_VIEW with the feed URL opens the podcast without subscribing to it.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(feed()), context, MainActivity.class));
        await("fetched", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));

        content().getView().findViewById(R.id.fab_subscribe).performClick();
        await("subscribed", () -> count(EpisodesContract.episodesUri, null) == 2);
        await("add to lists", () -> activity.getString(R.string.add_to_lists).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored row takes server_id "id1" from the backend show whose feed matches.
        assertEquals(Arrays.asList("id1 " + feed()), rows(PodcastsContract.podcastsUri,
                new String[]{"server_id", "feed"}, null));

        // While a sync runs, the button refuses with a toast and the podcast stays.
        SyncHelper.requestSyncNow();
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        assertEquals(activity.getString(R.string.sync_in_prog_try), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(PodcastsContract.podcastsUri, null));

        // Cancels the sync so the next tap can unsubscribe.
        android.content.ContentResolver.cancelSync(android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()).getAccountsByType("br.jm.podcasts.free")[0],
                "br.jm.podcasts.free.subscriptionsprovider");
        // The unsubscribe then runs with external storage unmounted and must still delete the
        // podcast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        await("unsubscribed", () -> activity.getString(R.string.pod_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(PodcastsContract.podcastsUri, null));
    }

    @Test
    public void turningWhileSubscribingStillStoresThePodcast() throws Exception {
        PodcastApi.baseUrl = startBackend(1);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(feed()), context, MainActivity.class));
        await("fetched", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        // Recreates the activity while the subscribe is still running. activity is reassigned
        // because the new instance replaces the old one.
        controller.recreate();
        activity = controller.get();
        await("subscribed", () -> count(EpisodesContract.episodesUri, null) == 2 && activity.getPodcastsById().size() == 1);
    }

    /** The view's top in the window. */
    private static int top(View v) {
        int[] at = new int[2];
        // Index 1 holds the y position in the window.
        v.getLocationInWindow(at);
        return at[1];
    }

    /** Sideways the bar holds the toolbar, the title and the author above the list, its button on its bottom edge. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void sidewaysTheBarLiesAboveTheListAndItsButtonSubscribes() throws Exception {
        PodcastApi.baseUrl = startBackend(1);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(feed()), context, MainActivity.class));
        await("fetched", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast") && list().getAdapter().getItemCount() == 2);
        View root = activity.getWindow().getDecorView(), view = content().getView();
        View bar = view.findViewById(R.id.podcast_bar), artist = view.findViewById(R.id.podcast_artist);
        View fab = view.findViewById(R.id.fab_subscribe), toolbar = view.findViewById(R.id.toolbar);
        int barBottom = top(bar) + bar.getHeight();
        assertTrue(top(artist) + artist.getHeight() <= barBottom && barBottom < root.getHeight());
        // The button's centre lies on the bar's bottom edge: for a bar ending at 200 and a
        // 56-pixel button, the button's top is 172.
        assertEquals(barBottom, top(fab) + fab.getHeight() / 2);
        assertTrue(top(list()) >= barBottom);
        assertTrue(top(toolbar) >= top(bar) && top(toolbar) + toolbar.getHeight() <= barBottom); // white icons on the dark bar

        tap(fab);
        await("subscribed", () -> count(EpisodesContract.episodesUri, null) == 2);
    }

    /** Art of one bright colour: the header shows a darker shade of it, which subscribing stores with it. */
    @Test
    public void brightArtworkGivesADarkerHeaderColourThatSubscribingStores() throws Exception {
        PodcastApi.baseUrl = startBackend(1);
        // The served artwork is one solid colour, given as rgb.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(feedWithArt(0xc81e1e)), context, MainActivity.class));
        await("coloured", () -> content() instanceof PodcastFragment && content().getView() != null
                && content().getView().findViewById(R.id.podcast_header_color).getBackground() instanceof ColorDrawable);
        int header = ((ColorDrawable) content().getView().findViewById(R.id.podcast_header_color).getBackground()).getColor();

        content().getView().findViewById(R.id.fab_subscribe).performClick();
        await("subscribed", () -> count(EpisodesContract.episodesUri, null) == 2);
        // The colour the header showed before subscribing equals the dark colour stored with the
        // podcast.
        assertEquals(storedDarkColor(), header);
    }

    private int rowOf(String title) {
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            TextView t = (TextView) row(list(), i).findViewById(R.id.item_episode_title);
            // Rows without an episode title view are skipped. -1 means no row has that title.
            if (t != null && t.getText().toString().equals(title)) return i;
        }
        return -1;
    }

    /** Long-presses the first title's row and taps the others, then runs the selection menu's item. */
    private void selected(int item, String... titles) {
        // The long press starts the selection, and each tap adds one more row to it.
        row(list(), rowOf(titles[0])).performLongClick();
        for (int i = 1; i < titles.length; i++) row(list(), rowOf(titles[i])).performClick();
        menu(item);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the work the button posted run before the test reads results.
        ShadowLooper.idleMainLooper();
    }

    /** The last service intent started with this action, or null. */
    private Intent started(String action) {
        Intent found = null;
        // Drains the whole queue of started services and keeps the last match, so a second call
        // for the same action finds nothing new.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; )
            if (action.equals(i.getAction())) found = i;
        return found;
    }

    private File elevensFile() throws Exception {
        // Uses the same path builder as the app for Eleven's media, so deleting the saved file
        // hits this file.
        File file = new File(PodcastFileCache.buildFilePath("Eleven", "Subscribed", "http://media.test/11.mp3"));
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, which would fail the test.
        assertTrue(file.createNewFile());
        return file;
    }

    /** Also M7: the queued row holds the episode title as "episode" and the media URL as "url". */
    @Test
    public void rowMenuQueuesTheDownloadOnceAskedAndDeletesTheSavedFile() throws Exception {
        openSubscribed("http://feeds.test/1.xml", true);
        File file = elevensFile();

        rowMenu(rowOf("Ten"), R.id.item_episode_save);
        // The positive answer queues a download row carrying the title, the podcast and the URL,
        // and starts the RESUME service intent.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("10 Ten Subscribed http://media.test/10.mp3"), rows(DownloadsContract.downloadsUri,
                new String[]{"episode_id", "episode", "podcast", "url"}, null));
        assertNotNull(started("br.jm.podcasts.downloads.RESUME"));

        rowMenu(rowOf("Eleven"), R.id.item_episode_unsave);
        // Unsaving Eleven deletes its file, clears saved, and cancels its download by episode id
        // 11.
        assertFalse(file.exists());
        assertEquals("[10 0, 11 0]", episodes("saved"));
        assertEquals(11, started("br.jm.podcasts.downloads.CANCEL_BY_EPISODE").getIntExtra("episode", -1));
    }

    @Test
    public void selectedEpisodesAreSavedTheirFilesDeletedAndMarkedPlayedAndUnplayed() throws Exception {
        openSubscribed("http://feeds.test/1.xml", true);
        File file = elevensFile();

        selected(R.id.cab_podcast_save, "Ten", "Eleven");
        // With the negative answer, a download row for Ten is still queued.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("10 Ten http://media.test/10.mp3"), rows(DownloadsContract.downloadsUri,
                new String[]{"episode_id", "episode", "url"}, null));

        selected(R.id.cab_podcast_unsave, "Ten", "Eleven");
        await("files deleted", () -> !file.exists() && count(DownloadsContract.downloadsUri, null) == 0
                && list().getAdapter().getItemViewType(rowOf("Eleven")) == 3); // VIEW_TYPE_EPISODE, not saved
        assertEquals("[10 0, 11 0]", episodes("saved"));

        selected(R.id.cab_podcast_played, "Ten", "Eleven");
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Once both are played, the list holds four adapter items.
        await("played", () -> episodes("played").equals("[10 1, 11 1]") && list().getAdapter().getItemCount() == 4);

        selected(R.id.cab_podcast_unplayed, "Ten", "Eleven");
        await("unplayed", () -> episodes("played").equals("[10 0, 11 0]"));
    }

    @Test
    public void menuSharesTheFeedAndUpdatesTheArtwork() throws Exception {
        String feed = feedWithArt(0);
        // Registers one activity for plain-text ACTION_SEND, so the share submenu lists exactly
        // that app.
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = sender.activityInfo.name = "send.test";
        sender.activityInfo.applicationInfo = new ApplicationInfo();
        sender.activityInfo.applicationInfo.packageName = "send.test";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sender);
        openSubscribed(feed, false);

        menu(R.id.menu_podcast_share);
        SubMenu apps = ((Toolbar) content().getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_podcast_share).getSubMenu();
        // Picks the only app in the submenu, which receives the feed URL as EXTRA_TEXT.
        apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("send.test", sent.getComponent().getPackageName());
        assertEquals(feed, sent.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.menu_podcast_up_art);
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The progress dialog closes when the artwork update is done.
        await("artwork", () -> !progress.isShowing());
        assertTrue(PodcastFileCache.getArtFile(1).exists());
        // The art column stores the itunes:image URL taken from the feed.
        assertEquals(Arrays.asList(http.url("/art.png")), rows(PodcastsContract.podcastsUri, new String[]{"art"}, null));
    }
}
