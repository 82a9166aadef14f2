/*
 * Runs the podcast sync adapter against a feed served by LocalHttp and checks what it stores and
 * starts. In every test, podcast 1 points at a three-item feed, and onPerformSync is called
 * directly with the manual flag set or not. The preferences, emulated network and battery decide
 * whether an automatic sync may proceed. Each sync, skipped or not, is expected to broadcast that
 * it finished.
 */
package br.jm.podcasts.data;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.util.DownloadService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PodcastSyncAdapterTest extends DataTestBase {

    /**
     * Items in feed order Three, Two, One, each with an audio enclosure whose URL item builds from
     * the title.
     */
    private static final String FEED = "<rss><channel><title>Cast</title>"
            + item("Three", "Wed, 03 Jan 2024 10:00:00 +0000") + item("Two", "Tue, 02 Jan 2024 10:00:00 +0000")
            + item("One", "Mon, 01 Jan 2024 10:00:00 +0000") + "</channel></rss>";

    private final LocalHttp http = new LocalHttp();

    /**
     * Declared only because the field initializer creates LocalHttp, whose constructor throws
     * IOException.
     */
    public PodcastSyncAdapterTest() throws Exception {
    }

    @Before
    public void podcastWithItsFeed() {
        http.put("/feed.xml", FEED.getBytes(StandardCharsets.UTF_8), "application/rss+xml");
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("title", "Cast");
        values.put("feed", http.url("/feed.xml"));
        values.put("loading", 0);
        resolver.insert(PodcastsContract.podcastsUri, values);
    }

    @After
    public void close() {
        http.close();
    }

    @Test
    public void syncStoresNewEpisodesQueuesAutoDownloadsAndStartsThem() {
        // One is already stored and played, with the media URL the feed gives it, so only Two and
        // Three are new.
        storeEpisode("One", "http://media.test/One.mp3");
        ContentValues list = new ContentValues();
        list.put("name", "Auto");
        list.put("state", 1);
        list.put("media", -1);
        list.put("date_period", -1);
        list.put("from_all", 1);
        list.put("auto_download", 1);
        resolver.insert(ListsContract.listsUri, list);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_auto_resume_downloads", true).commit();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));

        sync(true);

        // One stays played while Two and Three arrive unplayed, stored oldest first, so _id order
        // runs against the feed order.
        assertEquals(Arrays.asList("One 1", "Two 0", "Three 0"),
                rows(EpisodesContract.episodesUri, new String[]{"title", "played"}, null));
        assertEquals(Arrays.asList("Two http://media.test/Two.mp3 0", "Three http://media.test/Three.mp3 1"),
                rows(DownloadsContract.downloadsUri, new String[]{"episode", "url", "download_order"}, null));
        // With resume-downloads on and Wi-Fi connected, the sync starts DownloadService with the
        // resume action.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(DownloadService.class.getName() + " br.jm.podcasts.downloads.RESUME",
                started.getComponent().getClassName() + " " + started.getAction());
        assertFinishedBroadcasts(1);
    }

    @Test
    public void automaticSyncWaitsForWifiAndBatteryAsSet() {
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        // An automatic sync on mobile data only, with the Wi-Fi preference at its default, stores
        // nothing.
        sync(false);
        assertEquals(0, count(EpisodesContract.episodesUri, null));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_wifi", false)
                .putBoolean("pref_save_battery", true).commit();
        // Wi-Fi is no longer required but battery saving is: at 15 per cent and discharging
        // nothing is stored, and at 50 the sync goes through.
        setBattery(15);
        sync(false);
        assertEquals(0, count(EpisodesContract.episodesUri, null));

        setBattery(50);
        sync(false);
        assertEquals(3, count(EpisodesContract.episodesUri, null));
        // Three syncs give three finished broadcasts, so the skipped ones announce it too.
        assertFinishedBroadcasts(3);
    }

    @Test
    public void storedEpisodeWithoutATitleDoesNotStopTheSync() {
        // A stored episode with no title and a media URL not in the feed must not stop the three
        // new items being stored, which gives four rows.
        storeEpisode(null, "http://media.test/Older.mp3");

        sync(true);

        assertEquals(4, count(EpisodesContract.episodesUri, null));
        assertFinishedBroadcasts(1);
    }

    private static String item(String title, String date) {
        return "<item><title>" + title + "</title><pubDate>" + date + "</pubDate><enclosure url=\"http://media.test/"
                + title + ".mp3\" type=\"audio/mpeg\" length=\"1000\"/></item>";
    }

    private void storeEpisode(String title, String url) {
        Episode episode = new Episode();
        episode.setTitle(title);
        episode.setMediaUrl(url);
        episode.setPlayed(true);
        EpisodeDao.insertEpisode(resolver, episode, 1);
    }

    private void sync(boolean manual) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        // Calls onPerformSync on a new adapter without the sync manager, with a null provider
        // client and a fresh SyncResult.
        new PodcastSyncAdapter(context, true).onPerformSync(new Account("a", "br.jm.podcasts.free"), extras,
                "br.jm.podcasts.free.subscriptionsprovider", null, new SyncResult());
    }

    private void setBattery(int level) {
        // Sticky, so the last level sent stays readable to any later lookup of the battery state;
        // a level over a scale of 100 reads as a percentage.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void assertFinishedBroadcasts(int expected) {
        int n = 0;
        // Counts every finish broadcast the application sent, across all syncs of the test.
        for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
            if ("br.jm.podcasts.sync.UPDATE_FINISHED".equals(i.getAction())) n++;
        }
        assertEquals(expected, n);
    }
}
