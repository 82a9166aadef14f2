/*
 * Setup for the download tests, run before each test. It marks external storage mounted, starts a
 * LocalHttp server, and inserts "Pod" with its feed URL on that server, keeping the new podcast's
 * id. It then registers the UPDATE_UI logger. queue and queueAt add an episode and its
 * download-queue row in one step. await pumps the main looper while a download proceeds on another
 * thread. closeHttp shuts the server after each test.
 */
package br.jm.podcasts.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A podcast "Pod" whose episodes' media LocalHttp serves, and a log of the UPDATE_UI broadcasts. */
public abstract class DownloadTestBase extends DataTestBase {

    /**
     * A new server for every test, closed by closeHttp.
     */
    protected LocalHttp http;
    /**
     * Parsed from the last segment of the URI that insertPodcast returns. Every episode and
     * download row the helpers create belongs to this podcast.
     */
    protected int podcastId;
    /** "position/length#episode", or "cancelled#episode" for each UPDATE_UI broadcast. */
    protected final List<String> ui = new ArrayList<>();

    @Before
    public void podcastServerAndUiLog() throws Exception {
        // Set first, so any code that checks external storage while the test runs sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        http = new LocalHttp();
        podcastId = Integer.parseInt(PodcastQueries.insertPodcast(resolver,
                new Podcast(0, "s1", "Pod", "Artist", null, http.url("/feed"), 0, 0, false)).getLastPathSegment());
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // A broadcast missing an extra is logged with the defaults -9 (position or length)
                // or -1 (episode), which makes a missing extra visible in assertions.
                ui.add((i.getBooleanExtra("cancelled", false) ? "cancelled"
                        : i.getIntExtra("position", -9) + "/" + i.getIntExtra("length", -9))
                        + "#" + i.getIntExtra("episode", -1));
            }
        }, new IntentFilter("br.jm.podcasts.downloads.UPDATE_UI"));
    }

    @After
    public void closeHttp() {
        http.close();
    }

    /** An episode whose media is served (a 404 when body is null), put at the end of the download queue. */
    protected int queue(String title, byte[] body) {
        if (body != null) http.put("/" + title + ".mp3", body, "audio/mpeg");
        // The URL is built from the title even when nothing is served there, so file() can later
        // rebuild the same path.
        return queueAt(title, http.url("/" + title + ".mp3"));
    }

    protected int queueAt(String title, String url) {
        Episode e = new Episode();
        e.setTitle(title);
        e.setMediaUrl(url);
        int id = Integer.parseInt(EpisodeDao.insertEpisode(resolver, e, podcastId).getLastPathSegment());
        // The queue row carries the same URL as the episode, so the service fetches from this
        // test's server.
        DownloadQueue.addToQueue(resolver, new DownloadItem(id, podcastId, title, "Pod", url, -1, 0));
        return id;
    }

    /** Marks the episode's row failed (error 2), as a failed download leaves it. */
    protected void markFailed(int episodeId) {
        ContentValues failed = new ContentValues();
        failed.put("error", 2);
        // Matches rows by episode_id, so every row of that episode is marked.
        resolver.update(DownloadsContract.downloadsUri, failed, "episode_id = ?", new String[] {"" + episodeId});
    }

    /** The episode's file as the players and deleters name it. */
    protected File file(String title) {
        // Built from the title, "Pod" and the URL that queue() uses. It therefore names the file
        // only for episodes queued through queue(), not for queueAt with another URL.
        return new File(PodcastFileCache.buildFilePath(title, "Pod", http.url("/" + title + ".mp3")));
    }

    /** Runs the main looper until the condition holds (the download runs on a pool thread); at most 10 s. */
    protected static void await(String what, BooleanSupplier condition) {
        // 1000 rounds of 10 ms sleep give about 10 s. The looper is idled before each check, so a
        // condition that posted work has made true is seen without any sleep.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so callers' lambdas and tests need not
                // declare it.
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    protected static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // Each byte is i*31+seed cut to 8 bits. Bodies with different seeds differ, so
        // equal-length files can be told apart.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }
}
