/*
 * Runs the downloads screen of MainActivity, opened by the VIEW_DOWNLOADS action. It reads the
 * count and each row's status from the DynamicListView, presses the start/cancel button, drags and
 * swipes rows, and follows a row into the episode screen. Commands the activity sends to
 * DownloadService are only recorded, so runStartedDownloadService replays the latest one into
 * TestDevice.downloadService. Local sockets that stall after 500 of 2000 bytes hold a download at
 * 25%, so its live status can be read. idleUntil moves the main looper's clock forward so that
 * delayed UI work runs.
 */
package br.jm.podcasts.downloads;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.jm.podcasts.TestDevice;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.util.DownloadService;
import br.jm.podcasts.util.FormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsScreenTest extends DownloadTestBase {

    /**
     * Set by open(), and finished after each test only if a test opened it.
     */
    private MainActivity activity;

    @Before
    public void device() {
        TestDevice.boot();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void finish() {
        if (activity != null) activity.finish();
    }

    /** Opens the screen as the download notification does. */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).setAction("br.jm.podcasts.action.VIEW_DOWNLOADS")).setup().get();
        // The list loads asynchronously, so opening waits until the fragment in main_content_frame
        // has a list with at least one row.
        await("the downloads", () -> list() != null && list().getCount() > 0);
    }

    private View screen() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        return f == null ? null : f.getView();
    }

    private DynamicListView list() {
        View v = screen();
        return v == null ? null : (DynamicListView) v.findViewById(R.id.downloads_list);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        DynamicListView list = list();
        // A fixed 480x2000 measure and layout makes the list create its row views. getChildAt
        // counts from the first visible row, hence the subtraction.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String status(int position) {
        return text(row(position), R.id.item_download_status);
    }

    /** Runs the command the app sent DownloadService last, as the device would. */
    private void runStartedDownloadService() {
        List<Intent> started = shadowOf(activity.getApplication()).getAllStartedServices();
        // Only the last start is replayed. The assertion fails if it was meant for another
        // service, such as the player.
        Intent last = started.get(started.size() - 1);
        assertEquals(new ComponentName(context, DownloadService.class), last.getComponent());
        TestDevice.downloadService.onStartCommand(last, 0, 1);
    }

    /** A server that sends the headers of 2000 bytes and the first 500, then holds the connection until closed. */
    private static ServerSocket stall() throws Exception {
        // Port 0 takes any free port, and the server listens on loopback only. Each stalling
        // server accepts one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                // The header promises 2000 bytes but only 500 follow, so the client stays at 25%
                // with the connection open. The loop holds it until the test's try-with-resources
                // closes the ServerSocket. The exceptions that closing raises are ignored.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes());
                out.write(new byte[500]);
                out.flush();
                while (!server.isClosed()) Thread.sleep(20);
            } catch (Exception ignored) {
            }
        }).start();
        return server;
    }

    /** The status of a download that has 500 of its 2000 bytes. */
    private String quarter() {
        // 500 of 2000 bytes is 25%. The sizes go through FormatUtils so the string matches the
        // row's format exactly.
        return activity.getString(R.string.downloading_int, 25, FormatUtils.formatFileSize(500), FormatUtils.formatFileSize(2000));
    }

    private void idleUntil(String what, int ms, BooleanSupplier condition) {
        await(what, () -> {
            // Each try moves the main looper's clock ms milliseconds forward, then checks. await
            // adds 10 ms of real sleep between tries for the download thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void queueShowsCountAndStatusStartAllShowsLiveProgressAndCancelAllStops() throws Exception {
        // Slow and Next each stall at 25% on their own server. Failed, between them, is marked
        // failed and is not fetched by this run.
        try (ServerSocket stalling = stall(); ServerSocket alsoStalling = stall()) {
            queueAt("Slow", "http://127.0.0.1:" + stalling.getLocalPort() + "/Slow.mp3");
            markFailed(queue("Failed", bytes(10, 1)));
            queueAt("Next", "http://127.0.0.1:" + alsoStalling.getLocalPort() + "/Next.mp3");

            open();
            // The count includes the failed row.
            assertEquals("3 episodes", text(screen(), R.id.downloads_count));
            assertEquals("Slow Pod " + activity.getString(R.string.not_downloading),
                    text(row(0), R.id.item_download_episode) + " " + text(row(0), R.id.item_download_podcast) + " " + status(0));
            assertEquals(activity.getString(R.string.failed), status(1));
            TextView button = (TextView) screen().findViewById(R.id.downloads_button);
            assertEquals(activity.getString(R.string.start), button.getText().toString());

            button.performClick();
            runStartedDownloadService();
            assertEquals(activity.getString(R.string.cancel), button.getText().toString());
            // The first row shows the stalled 25%, the failed row keeps its label, and
            // notification 2 carries "25%" as its info text.
            idleUntil("25% on the first row", 500, () -> status(0).equals(quarter()));
            assertEquals(activity.getString(R.string.failed), status(1));
            assertEquals("25%", notification(2).extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());

            // Swiped away, the download stops and the service goes on with the next: the button still cancels.
            list().dismiss(0);
            // After Slow is swiped away, the rows are Failed at 0 and Next at 1. Position 1 must
            // therefore reach 25% from the second stalling server.
            idleUntil("25% on the next", 500, () -> status(1).equals(quarter()));
            assertEquals(activity.getString(R.string.cancel), button.getText().toString());

            // The second press cancels. The service stops itself, Next's row falls back to
            // not_downloading, and the two remaining rows stay queued.
            button.performClick();
            assertEquals(activity.getString(R.string.start), button.getText().toString());
            assertEquals(activity.getString(R.string.not_downloading), status(1));
            assertTrue(shadowOf(TestDevice.downloadService).isStoppedBySelf());
            assertEquals(2, count(DownloadsContract.downloadsUri, null));
        }
    }

    /** A long press on the first row, then a drag of dy pixels and the drop. */
    private void dragFirstRow(float dy) {
        View first = row(0);
        // Touches start at the vertical middle of the first row, at x 10. The long click puts the
        // list into drag mode. Moves then follow in 10-pixel steps up to dy, and a dy of 0 sends
        // none. The looper runs 1 s of clock afterwards so the drop can finish.
        float y = first.getTop() + first.getHeight() / 2f;
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list().getOnItemLongClickListener().onItemLongClick(list(), first, 0, list().getItemIdAtPosition(0));
        for (int d = 10; d <= dy; d += 10) list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + d, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Also X7: a drop in place leaves the list loading. */
    @Test
    public void dragReordersTheQueueAndSwipingRowsAwayDeletesThemAndTheirFilesUntilTheEmptyState() throws Exception {
        int one = queue("One", bytes(10, 1));
        int two = queue("Two", bytes(10, 2));
        open();
        // A drop in place, with no moves at all.
        dragFirstRow(0);
        int three = queue("Three", bytes(10, 3));
        await("the third row", () -> text(screen(), R.id.downloads_count).equals("3 episodes"));

        // Dragging 1.5 row heights puts One below Two. The expected orders are One 1, Two 0 and
        // Three 2.
        dragFirstRow(row(0).getHeight() * 3 / 2f);
        await("the reload", () -> text(row(0), R.id.item_download_episode).equals("Two"));
        assertEquals(Arrays.asList(one + " 1", two + " 0", three + " 2"), rows(DownloadsContract.downloadsUri,
                new String[] {"episode_id", "download_order"}, null));

        // A file is written for Two only so its deletion by the swipe can be checked.
        Files.write(file("Two").toPath(), new byte[3]);
        list().dismiss(0);
        idleUntil("two rows", 100, () -> text(screen(), R.id.downloads_count).equals("2 episodes"));
        assertFalse(file("Two").exists());
        assertEquals(Arrays.asList(one + "", three + ""), rows(DownloadsContract.downloadsUri, new String[] {"episode_id"}, null));

        // Both remaining rows are swiped away. The screen must then show its empty-state view with
        // no_downloads.
        list().dismiss(0);
        list().dismiss(1);
        idleUntil("the empty state", 100, () -> screen().findViewById(R.id.empty_title) != null);
        assertEquals(activity.getString(R.string.no_downloads), text(screen(), R.id.empty_title));
    }

    /** Also M10: a long press on the episode's download progress takes it out of the queue and the service moves on. */
    @Test
    public void aRowSwipedAwayBeforeTheServiceBindsIsDeleted() throws Exception {
        // Binding to DownloadService fails from here on, so the screen never gets the service. The
        // swipe must still delete the row by itself.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, DownloadService.class));
        queue("One", bytes(10, 1));
        int two = queue("Two", bytes(10, 2));
        open();
        list().dismiss(0);
        idleUntil("one row", 100, () -> count(DownloadsContract.downloadsUri, null) == 1);
        assertEquals(Arrays.asList(two + ""), rows(DownloadsContract.downloadsUri, new String[] {"episode_id"}, null));
    }

    @Test
    public void tapOpensTheEpisodeAndALongPressOnItsProgressCancelsItsDownload() throws Exception {
        try (ServerSocket stalling = stall()) {
            int slow = queueAt("Slow", "http://127.0.0.1:" + stalling.getLocalPort() + "/Slow.mp3");
            int next = queue("Next", null);
            // The download is started directly on the device's service before the screen opens.
            // Slow stalls at 25%, and Next has no body, so it will 404.
            TestDevice.downloadService.onStartCommand(new Intent("br.jm.podcasts.downloads.RESUME"), 0, 1);
            open();
            // Tapping the row opens the episode screen. The wait covers both the title and a save
            // label at the stalled 25%.
            list().performItemClick(row(0), 0, list().getItemIdAtPosition(0));
            idleUntil("the episode screen", 500, () -> screen().findViewById(R.id.episode_title) != null
                    && text(screen(), R.id.episode_title).equals("Slow") && text(screen(), R.id.episode_save).equals(quarter()));

            // The long press sends a cancel command, replayed below. The service moves to Next,
            // Slow's row is deleted, and the label returns to save.
            screen().findViewById(R.id.episode_save).performLongClick();
            runStartedDownloadService();
            assertEquals(next, TestDevice.downloadService.getCurrentEpisodeId());
            assertEquals(activity.getString(R.string.save), text(screen(), R.id.episode_save));
            assertEquals(0, count(DownloadsContract.downloadsUri, "episode_id = ?", "" + slow));
            // Waits until Next's 404 ends the service's work before the stalling server is closed.
            idleUntil("the next one's 404", 100, () -> !TestDevice.downloadService.isDownloading());
        }
    }

    /** Files: the app finds the file the download wrote (else it marks the episode unsaved and asks). */
    @Test
    public void aDownloadedEpisodePlaysFromItsFile() {
        int one = queue("One", bytes(10, 1));
        open();
        screen().findViewById(R.id.downloads_button).performClick();
        runStartedDownloadService();
        // Polls the database until the service marks the episode saved. Only then is play tried.
        await("the download", () -> EpisodeDao.getEpisode(resolver, one).isSaved());

        activity.playEpisode(one);
        List<Intent> started = shadowOf(activity.getApplication()).getAllStartedServices();
        assertEquals("br.jm.podcasts.player.action.ADD_EPISODE", started.get(started.size() - 1).getAction());
        assertTrue(EpisodeDao.getEpisode(resolver, one).isSaved());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
