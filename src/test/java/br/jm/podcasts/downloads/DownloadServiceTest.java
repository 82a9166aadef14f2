/*
 * Drives DownloadService by calling onStartCommand directly with RESUME and the CANCEL_* actions.
 * The episodes come from DownloadTestBase, queued with media served over local HTTP. The tests
 * check which episode the service is on, the download-queue rows it leaves, the bytes written to
 * disk, its notifications, the "downloading" preference and the logged UPDATE_UI broadcasts.
 * Downloads run off the main thread, so tests that wait for one use await, which keeps pumping the
 * main looper.
 */
package br.jm.podcasts.downloads;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.DownloadService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadServiceTest extends DownloadTestBase {

    /**
     * Built and created fresh before each test by createService, so no state carries across tests.
     */
    private DownloadService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    /**
     * Sets the class on the given intent and prefixes its action with "br.jm.podcasts.downloads.",
     * then delivers it with start id 1. The intent passed in is changed in place.
     */
    private void send(String action, Intent extras) {
        service.onStartCommand(extras.setClass(context, DownloadService.class)
                .setAction("br.jm.podcasts.downloads." + action), 0, 1);
    }

    private String notificationText(int id) {
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private boolean downloadingPref() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("downloading", false);
    }

    @Test
    public void resumeFetchesEachRowInTurnResumingPartsThenReportsFailuresAndStops() throws Exception {
        // The first 1200 bytes of One's file are written as zeros beforehand. A resumed download
        // then asks only for bytes from 1200 on, so the final file is the served body with its
        // first 1200 bytes still zero. Gone has no body, so the server answers 404.
        byte[] body = bytes(5000, 1);
        int one = queue("One", body);
        int gone = queue("Gone", null);
        try (FileOutputStream partial = new FileOutputStream(file("One"))) {
            partial.write(new byte[1200]);
        }

        send("RESUME", new Intent());
        assertEquals(one, service.getCurrentEpisodeId());
        // The service runs in the foreground under notification id 2, whose content intent opens
        // the downloads screen.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("br.jm.podcasts.action.VIEW_DOWNLOADS",
                shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getAction());
        assertTrue(downloadingPref());

        await("the queue to end", () -> shadowOf(service).isStoppedBySelf());
        byte[] expected = body.clone();
        Arrays.fill(expected, 0, 1200, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(file("One").toPath()));
        assertTrue(EpisodeDao.getEpisode(resolver, one).isSaved());
        assertEquals("5000", EpisodeDao.getEpisode(resolver, one).getSize());
        // The position is a percentage: "100/5000" is 100% of a 5000-byte length for episode One.
        assertTrue(ui.contains("100/5000#" + one));
        // The 404 is fetched exactly once. Gone's row stays in the queue, and notification 4
        // reports err_downs.
        assertEquals(1, http.hits("/Gone.mp3"));
        assertEquals(Arrays.asList(gone + ""), rows(DownloadsContract.downloadsUri, new String[] {"episode_id"}, null));
        assertEquals(context.getString(R.string.err_downs), notificationText(4));
        assertFalse(service.isDownloading());
        assertFalse(downloadingPref());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelAllStopsTheDownloadKeepsItsRowAndRetriesFailedRows() {
        int one = queue("One", bytes(100, 2));
        int failed = queue("Failed", bytes(100, 3));
        // Failed's row starts with error 2, as a failed download leaves it.
        markFailed(failed);

        send("RESUME", new Intent());
        // CANCEL_ALL comes right after RESUME. The service stops and drops its foreground state,
        // and both rows stay. One's error remains 0, while Failed's goes from 2 to 1.
        send("CANCEL_ALL", new Intent());
        assertEquals(-1, service.getCurrentEpisodeId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(Arrays.asList(one + " 0", failed + " 1"),
                rows(DownloadsContract.downloadsUri, new String[] {"episode_id", "error"}, null));
        await("the cancel broadcast", () -> ui.contains("cancelled#" + one));
        assertFalse(downloadingPref());
    }

    @Test
    public void cancelCurrentOrByEpisodeOrPodcastMovesOnOnlyWhenTheCurrentDownloadMatches() {
        // A separate service that has nothing running still stops itself on a cancel.
        DownloadService idle = Robolectric.buildService(DownloadService.class).create().get();
        idle.onStartCommand(new Intent("br.jm.podcasts.downloads.CANCEL_BY_PODCAST").putExtra("podcast", podcastId), 0, 1);
        assertTrue(shadowOf(idle).isStoppedBySelf());

        int a = queue("A", bytes(100, 4));
        int b = queue("B", bytes(100, 5));
        int c = queue("C", bytes(100, 6));
        int d = queue("D", bytes(100, 7));
        send("RESUME", new Intent());
        // Cancelling another podcast, or only queued episodes (b and c) that are not current,
        // leaves A downloading.
        send("CANCEL_BY_PODCAST", new Intent().putExtra("podcast", podcastId + 1));
        send("CANCEL_BY_EPISODES", new Intent().putIntegerArrayListExtra("episodes", new ArrayList<>(Arrays.asList(b, c))));
        assertEquals(a, service.getCurrentEpisodeId());

        // Each current row is deleted before its cancel is sent. The service's next pick is then
        // the next row still in the table: A, then B, C and D.
        DownloadQueue.deleteByEpisodeId(resolver, a);
        send("CANCEL_BY_EPISODE", new Intent().putExtra("episode", a));
        assertEquals(b, service.getCurrentEpisodeId());
        DownloadQueue.deleteByEpisodeId(resolver, b);
        send("CANCEL_CURRENT", new Intent());
        assertEquals(c, service.getCurrentEpisodeId());
        DownloadQueue.deleteByEpisodeId(resolver, c);
        // Unlike the earlier list of b and c, this list holds the current episode, so the service
        // moves on to D.
        send("CANCEL_BY_EPISODES", new Intent().putIntegerArrayListExtra("episodes", new ArrayList<>(Arrays.asList(c))));
        assertEquals(d, service.getCurrentEpisodeId());
        DownloadQueue.deleteByEpisodeId(resolver, d);
        // With D's row gone, nothing is left. The service stops, and notification 4 says eps_saved
        // instead of an error.
        send("CANCEL_BY_PODCASTS", new Intent().putIntegerArrayListExtra("podcasts", new ArrayList<>(Arrays.asList(podcastId))));
        assertFalse(service.isDownloading());
        assertEquals(context.getString(R.string.eps_saved), notificationText(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
        await("the cancel broadcast", () -> ui.contains("cancelled#" + d));
    }
}
