/*
 * Drives PlayerService with intents and checks its playback state, the media player's data source,
 * the positions saved on episode rows, the foreground notification and the UI broadcasts. Each
 * test queues episodes through PlayerTestBase and then calls send, which delivers one intent and
 * drains the main looper, so the assertions see settled results. A fresh service is created before
 * every test. Playback states are compared as raw numbers, the same ones the service returns and
 * mirrors into pref_service_state.
 */
package br.jm.podcasts.media;

import android.app.Notification;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerServiceTest extends PlayerTestBase {

    @Before
    public void start() {
        startService();
    }

    /**
     * Reads the state the service mirrors into default preferences; -1 means it has never been
     * written.
     */
    private int prefState() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_service_state", -1);
    }

    @Test
    public void playStreamsTheQueueHeadInTheForegroundAndReportsProgressUntilPausedOrStopped() {
        // Both episodes last ten minutes, so the queue head "One" is still playing through every
        // idle period below.
        int first = queueEpisode("One", 600000, 0);
        queueEpisode("Two", 600000, 0);

        // The data source being the HTTP URL, not a file path, shows that an episode that isn't
        // saved is streamed.
        send(PlayerService.ACTION_PLAY);
        assertEquals(8, service.getPlaybackState());
        assertEquals(first, service.getEpisodeId());
        assertEquals(DataSource.toDataSource(http.url("/One.mp3")), shadowOf(mediaPlayer()).getDataSource());
        // 600000 is the duration registered for the URL in queueEpisode, so the service copies
        // what the player reports into the episode row.
        assertEquals(600000, EpisodeDao.getEpisode(resolver, first).getDuration());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pod", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.actions.length);
        assertEquals(8, prefState());

        // The log is cleared so only the next three seconds count: three broadcasts arrive, and
        // the first is a code 4 progress report carrying a position.
        ui.clear();
        idleFor(3000);
        assertEquals(3, ui.size());
        assertTrue(ui.get(0).startsWith("4@"));

        // Pausing writes state 9, leaves the foreground and stores the current position on the
        // episode row.
        send(PlayerService.ACTION_PAUSE);
        assertEquals(9, prefState());
        assertTrue(shadowOf(service).isForegroundStopped());
        int pausedAt = position();
        assertEquals(pausedAt, EpisodeDao.getEpisode(resolver, first).getPosition());
        ui.clear();
        // No broadcasts and an unchanged position over two idle seconds show that the progress
        // ticks stop on pause.
        idleFor(2000);
        assertEquals(Arrays.asList(), ui);
        assertEquals(pausedAt, position());

        // Rewind stops at 0; stop keeps the position, and PLAY resumes there.
        send(PlayerService.ACTION_SEEK, "position", 10000);
        send(PlayerService.ACTION_REWIND);
        assertEquals(0, position());
        send(PlayerService.ACTION_SEEK, "position", 42000);
        // Stop writes state 6, keeps the 42000 position on the row, stops the service and removes
        // its notification.
        send(PlayerService.ACTION_STOP);
        assertEquals(6, prefState());
        assertEquals(42000, EpisodeDao.getEpisode(resolver, first).getPosition());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        send(PlayerService.ACTION_PLAY);
        assertEquals(8, service.getPlaybackState());
        // The 1000 ms delta allows the resumed player to move on a little before the position is
        // read.
        assertEquals(42000, position(), 1000);
    }

    @Test
    public void resumingAStreamTakesTheWifiLockAgain() {
        queueEpisode("One", 600000, 0);
        send(PlayerService.ACTION_PLAY);
        // The lock is read from the LocalPlayback controller, the same object across pause and
        // play, so one reference shows whether the lock is taken and released.
        WifiManager.WifiLock lock = ((LocalPlayback) service.playbackController).wifiLock;
        assertTrue(lock.isHeld());
        send(PlayerService.ACTION_PAUSE);
        assertFalse(lock.isHeld());
        send(PlayerService.ACTION_PLAY);
        assertTrue(lock.isHeld());
    }

    @Test
    public void playAfterAPauseWhileLoadingPlaysTheEpisodeFromItsPosition() {
        int one = queueEpisode("One", 600000, 0);
        EpisodeDao.setPosition(resolver, one, 42000);
        // Registering the URL again with a preparation delay of -1 replaces queueEpisode's info,
        // so preparation never ends on its own and the service waits in state 7 until the test
        // fires the prepared listener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(http.url("/One.mp3")),
                new ShadowMediaPlayer.MediaInfo(600000, -1));
        send(PlayerService.ACTION_PLAY);
        assertEquals(7, service.getPlaybackState());
        // EMULATE makes the shadow answer calls made while the player is still preparing the way a
        // real player would, instead of ignoring them.
        shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        send(PlayerService.ACTION_PAUSE);
        // A pause and a play that both arrive during loading still leave the service in state 7.
        send(PlayerService.ACTION_PLAY);
        assertEquals(7, service.getPlaybackState());
        shadowOf(mediaPlayer()).invokePreparedListener();
        idleFor(0);
        // Once prepared, the player is playing from the stored 42000 and not from 0, despite the
        // pause in between.
        assertEquals(8, service.getPlaybackState());
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(42000, position());
    }

    @Test
    public void atTheEndTheEpisodeIsMarkedPlayedAndTheNextQueuedOnePlays() {
        int first = queueEpisode("One", 600000, 0);
        // The second episode lasts 4000 ms, so the 4500 ms idle below runs it past its end.
        int second = queueEpisode("Two", 4000, 0);
        send(PlayerService.ACTION_PLAY);
        // Fast forward stops at the end, which completes the episode.
        send(PlayerService.ACTION_SEEK, "position", 590000);
        send(PlayerService.ACTION_FF);
        // Completing "One" marks it played and moves straight on to "Two" in state 8.
        assertTrue(EpisodeDao.getEpisode(resolver, first).isPlayed());
        assertEquals(second, service.getEpisodeId());
        assertEquals(8, service.getPlaybackState());

        idleFor(4500);
        assertTrue(EpisodeDao.getEpisode(resolver, second).isPlayed());
        // After the last queued episode completes, state 6 and an empty queue show that completed
        // episodes leave the queue.
        assertEquals(6, service.getPlaybackState());
        assertEquals(0, QueueQueries.countQueue(resolver));
    }

    @Test
    public void aDownloadedEpisodePlaysItsFileAndStopMarkDeletesItWithPrefDelete() throws Exception {
        int id = queueEpisode("One", 600000, 0);
        // A saved episode, mounted external storage and a file at the path PodcastFileCache builds
        // from title, podcast and URL together make the service play the local file.
        EpisodeDao.setSaved(resolver, id, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(PodcastFileCache.buildFilePath("One", "Pod", http.url("/One.mp3")));
        assertTrue(file.createNewFile());
        // The file path needs its own media info, because the shadow player only knows sources
        // that have been registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_delete", true).commit();

        send(PlayerService.ACTION_PLAY);
        assertEquals(8, service.getPlaybackState());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(mediaPlayer()).getDataSource());

        // With pref_delete on, STOP_MARK stops (state 6), deletes the file, marks the episode
        // played and not saved, and removes it from the queue.
        send(PlayerService.ACTION_STOP_MARK);
        assertEquals(6, service.getPlaybackState());
        assertFalse(file.exists());
        assertTrue(EpisodeDao.getEpisode(resolver, id).isPlayed());
        assertFalse(EpisodeDao.getEpisode(resolver, id).isSaved());
        assertEquals(0, QueueQueries.countQueue(resolver));
    }
}
