/*
 * Base for main-screen tests. start sets up the environment and then builds MainActivity, keeping
 * the controller and activity for the tests and for finish. The environment is Wi-Fi connected,
 * storage mounted, and the download and player services bindable with their real binders. Helpers
 * insert podcast and episode rows through the resolver, serve an RSS feed over LocalHttp, and run
 * PodcastBackend with shows pointing at that feed. Other helpers lay out list rows and wait by
 * idling the main looper. finish runs after each test and tears these down.
 */
package br.jm.podcasts.ui.main;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.PodcastBackend;
import br.jm.podcasts.LocalHttp;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.util.DownloadService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the app does and gives the tests a few ways to look at it. */
public abstract class MainTestBase extends DataTestBase {

    /**
     * Two items, newest first, each with an audio enclosure. Subscribing to this feed yields two
     * episode rows and the title "Fetched Cast".
     */
    protected static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Fetched Cast</title><link>http://site.test/</link><description>About it</description>"
            + "<item><title>Newest</title><pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate>"
            + "<enclosure url=\"http://media.test/2.mp3\" type=\"audio/mpeg\" length=\"20\"/></item>"
            + "<item><title>Oldest</title><pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate>"
            + "<enclosure url=\"http://media.test/1.mp3\" type=\"audio/mpeg\" length=\"10\"/></item>"
            + "</channel></rss>";

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    protected MainActivity start(Intent intent) {
        // These are set before setup runs the activity from onCreate to onResume, so whatever it
        // reads while starting already sees them.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        bindable(DownloadService.class);
        bindable(PlayerService.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs what start-up posted to the main looper before the test looks at the activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Binding the service gives its real binder, as the system does. */
    protected void bindable(Class<? extends Service> service) {
        Intent intent = new Intent(context, service);
        // Creates the service and calls onBind itself. Robolectric then hands that binder to any
        // bindService whose intent matches this one.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, service), binder);
    }

    protected MainActivity launch() {
        // The launcher intent starts MainActivity as the home screen would.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    protected LocalHttp http;
    protected PodcastBackend backend;

    @After
    public void finish() {
        // The activity is destroyed before the HTTP server and backend close, so the activity goes
        // down while they are still reachable.
        if (controller != null) controller.pause().stop().destroy(); // its loaders stop with it
        if (http != null) http.close();
        if (backend != null) backend.stop();
    }

    /** Serves RSS at /feed.xml and returns its URL. */
    protected String feed() throws IOException {
        // The server is created once and reused, so repeated calls return the same URL.
        // startBackend calls this once per row.
        if (http == null) http = new LocalHttp();
        http.put("/feed.xml", RSS.getBytes(StandardCharsets.UTF_8), "application/rss+xml");
        return http.url("/feed.xml");
    }

    /** Starts the backend stand-in holding "Show 1".."Show n", all with the feed of feed(). */
    protected String startBackend(int n) throws IOException {
        StringBuilder rows = new StringBuilder();
        // Each row is tab-separated: id, title, maker and feed URL, then an empty last field. For
        // n = 2 the rows are "id1\tShow 1\tMaker\t<feed>\t" and "id2\tShow 2\tMaker\t<feed>\t".
        for (int i = 1; i <= n; i++) rows.append("id").append(i).append("\tShow ").append(i).append("\tMaker\t")
                .append(feed()).append("\t\n");
        File data = File.createTempFile("podcasts", ".tsv");
        // The temp file is removed when the JVM exits, not when the test ends.
        data.deleteOnExit();
        Files.write(data.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        backend = new PodcastBackend(0, data.getPath());
        // Tests assign this URL to PodcastApi.baseUrl.
        return backend.url();
    }

    protected boolean checked(int drawerItemId) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(drawerItemId).isChecked();
    }

    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), its clock 20 ms a step. */
    protected void await(String what, BooleanSupplier condition) {
        // Up to 500 steps. Each step moves the looper clock 20 ms and sleeps 20 ms of real time,
        // so about ten seconds pass before failing. The sleep lets background threads finish and
        // post back.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is checked after idling, so the looper always runs at least one step,
            // even when the condition already held.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void addPodcast(int id, String title, String feed) {
        ContentValues v = new ContentValues();
        // A fixed _id lets addEpisode refer to the podcast through its podcast column.
        v.put("_id", id);
        v.put("title", title);
        v.put("artist", title + " people");
        v.put("feed", feed);
        v.put("server_id", "s" + id);
        v.put("color_1", -1);
        v.put("color_2", -1);
        v.put("loading", 0);
        resolver.insert(PodcastsContract.podcastsUri, v);
    }

    protected void addEpisode(int id, int podcast, String title, boolean played, boolean saved) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("podcast", podcast);
        v.put("title", title);
        v.put("media_url", "http://media.test/" + id + ".mp3");
        v.put("media_type", 0);
        // date_time grows with the id, 1000 per id, so episode 11 (11000) is newer than episode 10
        // (10000).
        v.put("date_time", 1000L * id);
        v.put("played", played ? 1 : 0);
        v.put("saved", saved ? 1 : 0);
        v.put("starred", 0);
        resolver.insert(EpisodesContract.episodesUri, v);
    }

    /** Lays the list out so its rows exist, and returns the row at the adapter position. */
    protected View row(RecyclerView list, int position) {
        // Measures the list at exactly 480 by 4000 pixels so that many rows are bound. A position
        // beyond what fits has no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Returns null when the position is not laid out.
        return h == null ? null : h.itemView;
    }
}
