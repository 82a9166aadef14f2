/*
 * Implements Playback on the device with Android's MediaPlayer, acting as the player's listener
 * for preparation, buffering, completion, errors and seeks, and as the AudioFocusCallback of an
 * AudioFocusHelper. play builds or reuses the player and prepares it asynchronously. onPrepared
 * then starts output through updatePlayback, which matches the player to the audio focus level,
 * and onSeekComplete finishes the case where the player first had to seek to the saved position. A
 * Wi-Fi lock is held while a non-saved episode streams and is released on pause or stop.
 * setCallback must be called before play, pause or any player event, since they all report through
 * the callback.
 */
package br.jm.podcasts.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.Surface;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.util.PodcastFileCache;

import java.io.IOException;

public class LocalPlayback implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, AudioFocusCallback, Playback {

    private int state;
    private int episodeId;
    private PlaybackCallback callback;
    private MediaPlayer mediaPlayer = null;
    private int position;
    /**
     * True only between onPrepared and the next prepareMediaPlayer or full release; position reads
     * and resuming in place depend on it.
     */
    private boolean prepared;
    private PlayerService service;
    private AudioFocusHelper audioFocusHelper = null;
    /**
     * Starts without focus; requestAudioFocus, abandonFocus and the focus callbacks move it.
     */
    private AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    protected WifiManager.WifiLock wifiLock;

    LocalPlayback(PlayerService service) {
        this.service = service;
        this.state = 6;
        this.episodeId = -1;
        this.position = 0;
        // A full Wi-Fi lock keeps the radio awake while streaming; play, pause and stop acquire
        // and release it.
        wifiLock = ((WifiManager) this.service.getSystemService(Context.WIFI_SERVICE)).
                createWifiLock(WifiManager.WIFI_MODE_FULL, "wondercasts");
        audioFocusHelper = new AudioFocusHelper(this.service.getApplicationContext(), this);
    }

    @Override
    public void setStatusCallback(StatusCallback callback) {
        // Local playback has no remote status, so the callback is answered at once with -1, the
        // value CastStatusListener uses for an unknown state.
        if (callback != null)
            callback.onStatusReceived(-1);
    }

    @Override
    public void play(Episode episode, String title, String artist, String artwork) {
        // Focus is requested first; if it is not granted, updatePlayback will not start the
        // player.
        requestAudioFocus();
        boolean newEpisode = episodeId != episode.getId();
        // Resumes in place only when paused (9) on the same, prepared episode. Otherwise the
        // player is rebuilt from the episode's saved position.
        if (state == 9 && !newEpisode && prepared) {
            // pause released the lock, so a streamed episode takes it again on resume.
            if (!episode.isSaved())
                wifiLock.acquire();
            updatePlayback();
            callback.onPlaying();
        } else {
            state = 6;
            position = episode.getPosition();
            episodeId = episode.getId();
            // Only the Wi-Fi lock is dropped here; the existing player object is kept and reset by
            // prepareMediaPlayer.
            releaseMediaPlayer(false);
            try {
                prepareMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (episode.isSaved()) {
                    // Saved episodes play from the cached file path built from the episode title,
                    // podcast title and media URL.
                    String filePath = PodcastFileCache.buildFilePath(episode.getTitle(), title, episode.getMediaUrl());
                    mediaPlayer.setDataSource(filePath);
                } else {
                    mediaPlayer.setDataSource(episode.getMediaUrl());
                }
                // Preparation completes in onPrepared; the state is 7 until then.
                mediaPlayer.prepareAsync();
                state = 7;
                callback.onLoading();
                if (!episode.isSaved()) {
                    wifiLock.acquire();
                } else if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            } catch (IOException e) {
                // If the data source fails, the state stays 6 (stopped) and only an error is
                // reported.
                e.printStackTrace();
                callback.onError(R.string.error_cant_play);
            }
        }
    }

    @Override
    public void pause() {
        // Only from playing (8) is the position saved and focus abandoned; from any state the
        // result is state 9 and an onPaused event.
        if (state == 8) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                position = mediaPlayer.getCurrentPosition();
            }
            // false keeps the prepared player, so a later play of the same episode resumes without
            // reloading; only the Wi-Fi lock is dropped.
            releaseMediaPlayer(false);
            abandonFocus();
        }
        state = 9;
        callback.onPaused();
    }

    @Override
    public void stop(boolean notify) {
        // The player's position is read before the state becomes stopped, which would return the
        // cached one.
        position = getPosition();
        state = 6;
        abandonFocus();
        // true destroys the player, so the next play has to load and prepare again.
        releaseMediaPlayer(true);
        if (wifiLock.isHeld())
            wifiLock.release();
        if (notify)
            callback.onStopped();
    }

    @Override
    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void seekTo(int position) {
        // Without a player, only the cached position changes; with one, onSeekComplete later
        // refreshes it.
        if (mediaPlayer == null)
            this.position = position;
        else
            mediaPlayer.seekTo(position);
    }

    @Override
    public int getPosition() {
        // While stopped (6) or before the player is prepared, the cached position is returned
        // instead of asking the player.
        if (mediaPlayer != null && state != 6 && prepared)
            position = mediaPlayer.getCurrentPosition();
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getVideoWidth() {
        // Falls back to 0 when no player exists.
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the player once and registers this object for all its events; later calls reset the
     * existing player instead. prepared is cleared either way until onPrepared runs.
     */
    private void prepareMediaPlayer() {
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running while the player plays.
            mediaPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else
            mediaPlayer.reset();
    }

    /**
     * all=true resets, releases and forgets the player; either way, a held Wi-Fi lock is released.
     */
    private void releaseMediaPlayer(boolean all) {
        if (all && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        if (wifiLock.isHeld())
            wifiLock.release();
    }

    private void abandonFocus() {
        // audioFocus changes only when the helper's abandonFocus returns true.
        if (audioFocus == AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus())
            audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Matches the player to the focus level. Without focus, a playing stream is paused. With
     * ducking, the volume drops to 0.1, and with full focus it is 1.0; a player that is not
     * playing is then started. If its position after start differs from the cached one, for
     * example 0 against a saved 90000, it is paused and sought to 90000 with state 7, and
     * onSeekComplete resumes it.
     */
    protected void updatePlayback() {
        if (audioFocus == AudioFocusState.NoFocusNoDuck) {
            if (state == 8)
                pause();
        } else {
            if (audioFocus == AudioFocusState.NoFocusCanDuck)
                mediaPlayer.setVolume(0.1f, 0.1f);
            else if (mediaPlayer != null)
                mediaPlayer.setVolume(1.0f, 1.0f);
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (position == mediaPlayer.getCurrentPosition()) {
                    state = 8;
                } else {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(position);
                    state = 7;
                }
            }
        }
    }

    private void requestAudioFocus() {
        // Skipped when already focused; audioFocus becomes Focused only when the helper returns
        // true.
        if (audioFocus != AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus())
            audioFocus = AudioFocusState.Focused;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state becomes 6 before onCompleted, so the callback sees playback as stopped.
        this.state = 6;
        this.callback.onCompleted();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // updatePlayback starts output or seeks first; onPlaying fires here only if the state
        // reached 8 directly, and otherwise onSeekComplete fires it.
        updatePlayback();
        callback.onDurationChanged(mediaPlayer.getDuration());
        if (state == 8)
            callback.onPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBufferProgress(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The position is refreshed after every seek, both seeks requested through seekTo and the
        // resume seek from updatePlayback.
        position = mp.getCurrentPosition();
        // State 7 here means updatePlayback paused in order to seek to the saved position, so
        // playback resumes now.
        if (state == 7) {
            mediaPlayer.start();
            state = 8;
            callback.onPlaying();
        }
        callback.onPositionChanged(position);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = 6;
        callback.onError(R.string.error_cant_play);
        callback.onStopped();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onAudioFocusGained() {
        audioFocus = AudioFocusState.Focused;
        // Only a stream still marked playing (8) is updated, which restores full volume; a paused
        // one stays paused.
        if (state == 8)
            updatePlayback();
    }

    @Override
    public void onAudioFocusLost(boolean canDuck) {
        // With ducking, updatePlayback lowers the volume to 0.1; without it, updatePlayback pauses
        // the playing stream.
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck :
                AudioFocusState.NoFocusNoDuck;
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            updatePlayback();
    }

    public void setSurface(SurfaceTexture surface) {
        // Requires an existing player; the surface receives its video frames.
        mediaPlayer.setSurface(new Surface(surface));
    }
}
