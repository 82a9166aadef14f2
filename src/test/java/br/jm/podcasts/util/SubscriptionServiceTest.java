/*
 * Drives SubscriptionService end to end. Podcasts are queued as loading rows in the provider,
 * AppController.resumeSubscriptions requests the service, and runService polls until the service
 * stops itself. LocalHttp serves the feed and artwork, while a stub PodcastBackend answers
 * PodcastApi calls through the swapped static baseUrl, which is restored after each test. Feeds
 * that load end with loading 0, episodes, a server id and cached art. Failed feeds are deleted and
 * reported through a notification that opens SubscriptionsErrorActivity, whose buttons either drop
 * the failures or queue them again.
 */
package br.jm.podcasts.util;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import br.jm.podcasts.AppController;
import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.SubscriptionsErrorActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.PodcastBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionServiceTest extends DataTestBase {

    private final LocalHttp http = new LocalHttp();
    private PodcastBackend backend;
    private String defaultUrl;

    public SubscriptionServiceTest() throws Exception {
    }

    @Before
    public void startServers() throws Exception {
        backend = new PodcastBackend(0, "stubs/backend/podcasts.tsv");
        defaultUrl = PodcastApi.baseUrl;
        PodcastApi.baseUrl = backend.url();
        // External storage is reported as mounted, so code that checks its state before writing
        // cached files finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServers() {
        PodcastApi.baseUrl = defaultUrl;
        backend.stop();
        http.close();
    }

    @Test
    public void queuedSubscriptionIsLoadedWithEpisodesServerIdAndArtwork() throws Exception {
        http.put("/feed.xml", feedWithArt("/cover.png"), "application/rss+xml");
        http.put("/cover.png", png(0x1e3cc8), "image/png");
        // The queued title is kept: the expected row has Queued rather than the channel title,
        // while the artist and art come from the feed.
        PodcastQueries.insertLoadingPodcast(resolver, "Queued", http.url("/feed.xml"));

        ServiceController<SubscriptionService> service = runService();

        assertEquals(Collections.singletonList("Queued Owner Name " + http.url("/cover.png") + " 0"),
                rows(PodcastsContract.podcastsUri, new String[]{"title", "artist", "art", "loading"}, null));
        // A non-null id shows that the service registered the feed with the backend.
        assertNotNull(PodcastApi.findIdByFeed(http.url("/feed.xml")));
        // There are two episodes because the item without an enclosure is dropped.
        assertEquals(Arrays.asList("Clip", "Talk"), rows(EpisodesContract.episodesUri, new String[]{"title"}, null));
        // The art file for podcast 1 exists, so the artwork was downloaded and cached.
        assertTrue(PodcastFileCache.getArtFile(1).exists());
        storedDarkColor();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failedFeedIsRemovedAndReportedWhileFailedArtworkStillLoads() throws Exception {
        http.put("/feed.xml", feedWithArt("/missing.png"), "application/rss+xml");
        // The first entry points at a path the server never registered, so its feed fetch fails.
        // The second has a valid feed whose art path is missing.
        PodcastQueries.bulkInsertLoadingPodcastsWithServerId(resolver, Arrays.asList("Broken", "No art"),
                Arrays.asList(http.url("/gone.xml"), http.url("/feed.xml")), Arrays.asList("s9", "p01"));

        runService();

        // Only the working podcast remains, loaded and with its server id kept, so a failed
        // artwork download does not fail the subscription.
        assertEquals(Collections.singletonList("No art 0 p01"),
                rows(PodcastsContract.podcastsUri, new String[]{"title", "loading", "server_id"}, null));
        // The feed was fetched exactly once.
        assertEquals(1, http.hits("/feed.xml"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure report is posted under notification id 5.
        Notification notification = shadowOf(nm).getNotification(5);
        // The lists in the intent are not checked here: Robolectric keeps the intent unparcelled and
        // the service clears its lists once the notification is posted.
        Intent report = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SubscriptionsErrorActivity.class.getName(), report.getComponent().getClassName());
    }

    @Test
    public void errorScreenRetriesTheFailedSubscriptionsOrIgnoresThem() {
        // The extras are parallel lists: index 0 in each describes the same failed subscription.
        Intent report = new Intent(context, SubscriptionsErrorActivity.class)
                .putStringArrayListExtra("titles", new ArrayList<>(Collections.singletonList("Broken")))
                .putStringArrayListExtra("feeds", new ArrayList<>(Collections.singletonList("http://feeds.test/gone.xml")))
                .putStringArrayListExtra("serverIds", new ArrayList<>(Collections.singletonList("s9")));

        Activity ignored = Robolectric.buildActivity(SubscriptionsErrorActivity.class, report).setup().get();
        // Ignoring finishes the screen without adding any row.
        click(ignored, R.string.subs_error_ignore);
        assertTrue(ignored.isFinishing());
        assertEquals(0, count(PodcastsContract.podcastsUri, null));

        // The same intent is reused. Because ignoring left the table empty, the retry's row is the
        // only one.
        Activity retried = Robolectric.buildActivity(SubscriptionsErrorActivity.class, report).setup().get();
        click(retried, R.string.try_again);
        assertTrue(retried.isFinishing());
        // Try again queues the subscription as a loading row with its original title, feed and
        // server id.
        assertEquals(Collections.singletonList("Broken http://feeds.test/gone.xml s9 1"),
                rows(PodcastsContract.podcastsUri, new String[]{"title", "feed", "server_id", "loading"}, null));
    }

    /**
     * Clicks the first view whose text matches the string resource; if none is on screen,
     * found.get(0) throws.
     */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Starts the service as AppController.resumeSubscriptions asks for it and runs it until it stops. */
    private ServiceController<SubscriptionService> runService() throws InterruptedException {
        AppController.getInstance().resumeSubscriptions();
        // The intent that resumeSubscriptions started is taken from the shadow application and
        // used to build the service, so the service sees the same extras.
        Intent start = shadowOf((Application) context).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<SubscriptionService> service =
                Robolectric.buildService(SubscriptionService.class, start).create().startCommand(0, 1);
        // Polls for at most 20 seconds. On timeout the service is returned still running, and
        // callers that check isStoppedBySelf then fail.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            // Volley's ImageLoader hands out its responses after a short delay on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short sleep gives other threads time to work between main-looper passes.
            Thread.sleep(20);
        }
        return service;
    }

    /**
     * Rewrites the shared FEED so its itunes:image points at path on the local server, which lets
     * a test choose between served and missing artwork.
     */
    private byte[] feedWithArt(String path) {
        return FeedParserTest.FEED.replace("http://img.test/cover.png", http.url(path)).getBytes(StandardCharsets.UTF_8);
    }
}
