/*
 * Shared setup for PlayerService tests: a local HTTP server, a podcast "Pod" whose feed points at
 * it, a log of every UPDATE_UI broadcast, and helpers that queue episodes, deliver intents and
 * advance the main looper. queueEpisode makes an episode playable in three places at once: bytes
 * served over HTTP, ShadowMediaPlayer media info for its URL, and a queue row after the current
 * last one. send calls onStartCommand on the service field directly, so startService must run
 * first. The server is closed after each test.
 */
package br.jm.podcasts.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.model.QueueItem;

import static org.robolectric.Shadows.shadowOf;

/** A podcast with queued episodes served by LocalHttp, and the UPDATE_UI codes the player broadcasts. */
public abstract class PlayerTestBase extends DataTestBase {

    protected LocalHttp http;
    protected int podcastId;
    /**
     * One entry per broadcast in arrival order: code 4 becomes "4@" plus its position extra, any
     * other code just the number, and -1 stands for a missing extra.
     */
    protected final List<String> ui = new ArrayList<>();

    @Before
    public void podcastAndUiLog() throws Exception {
        http = new LocalHttp();
        // The new podcast's id is the last path segment of the URI that the insert returns.
        podcastId = Integer.parseInt(PodcastQueries.insertPodcast(resolver,
                new Podcast(0, "s1", "Pod", "Artist", null, http.url("/feed"), 0, 0, false)).getLastPathSegment());
        // The receiver is registered with LocalBroadcastManager, so only local broadcasts of this
        // action reach the log.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                int code = i.getIntExtra("code", -1);
                ui.add(code == 4 ? "4@" + i.getIntExtra("position", -1) : String.valueOf(code));
            }
        }, new IntentFilter("br.jm.podcasts.player.action.UPDATE_UI"));
    }

    /** The service as the app starts it (onCreate, then one intent per action). */
    protected PlayerService service;

    /**
     * Only onCreate runs here; each action then arrives through send.
     */
    protected void startService() {
        service = Robolectric.buildService(PlayerService.class).create().get();
    }

    protected void send(String action, String key, int value) {
        Intent intent = new Intent(context, PlayerService.class).setAction(action);
        // A null key sends the action with no extra.
        if (key != null) intent.putExtra(key, value);
        // Flags 0 and start id 1 are used every time; idleFor(0) then runs the tasks already due,
        // so state changes the service posts to the main looper are visible on return.
        service.onStartCommand(intent, 0, 1);
        idleFor(0);
    }

    protected void send(String action) {
        send(action, null, 0);
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due, including
     * delayed tasks such as progress ticks.
     */
    protected static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected double castVolume() {
        return com.google.android.gms.cast.Cast.CastApi.getVolume(service.castApiClient);
    }

    protected int position() {
        return service.playbackController.getPosition();
    }

    protected MediaPlayer mediaPlayer() {
        try {
            // mediaPlayer is private to LocalPlayback, so it is read by reflection; a missing
            // field or refused access fails the test as an AssertionError.
            Field f = LocalPlayback.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(service.playbackController);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeHttp() {
        http.close();
    }

    /** An episode of durationMs whose media URL is served (and known to ShadowMediaPlayer), appended to the queue. */
    protected int queueEpisode(String title, int durationMs, int mediaType) {
        // For example "Big Show" with type 0 becomes "/Big_Show.mp3"; any type other than 0 gets
        // ".mp4" and video/mp4.
        String path = "/" + title.replace(' ', '_') + (mediaType == 0 ? ".mp3" : ".mp4");
        http.put(path, new byte[1024], mediaType == 0 ? "audio/mpeg" : "video/mp4");
        Episode e = new Episode();
        e.setTitle(title);
        e.setMediaUrl(http.url(path));
        e.setMediaType(mediaType);
        int id = Integer.parseInt(EpisodeDao.insertEpisode(resolver, e, podcastId).getLastPathSegment());
        // A preparation delay of 0 lets preparation finish as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(http.url(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Using the last queue order plus one appends the episode behind everything already
        // queued.
        QueueQueries.insertQueueEntry(resolver, new QueueItem(id, podcastId, title, "Pod",
                QueueQueries.getLastQueueOrder(resolver) + 1));
        return id;
    }
}
