/*
 * Implements Playback on a Google Cast receiver through a RemoteMediaPlayer channel, sending play,
 * pause, seek, load and stop as asynchronous requests whose results come back in the small
 * ResultCallback classes. createMediaChannel builds the channel, and setStatusCallback calls it
 * when an API client exists; destroyMediaChannel removes it. The state, position, duration,
 * listener and pendingStatusCallback fields are package-visible so CastStatusListener and the
 * result callbacks can update them. Apart from play setting loading, state changes come back
 * through receiver status updates rather than the request methods. setCallback must be called
 * before play, because the load path reports onLoading directly.
 */
package br.jm.podcasts.media;

import android.net.Uri;
import android.util.Log;

import br.jm.podcasts.model.Episode;

import com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;

public class CastPlayback implements Playback {

    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    /**
     * Starts at 6 (stopped) and is changed by play, setState, CastStatusListener and StopCallback.
     */
    int state = 6;
    com.google.android.gms.cast.RemoteMediaPlayer mediaChannel;
    /**
     * Last known position: refreshed from the channel by getPosition, stop and SeekCallback, and
     * kept as the seek target while no channel exists.
     */
    int position;
    /**
     * Stream duration from the channel; 0 means not yet known, which makes CastStatusListener
     * fetch it on the next status update.
     */
    int duration;
    private int episodeId;
    PlaybackCallback listener;
    private OnStatusUpdatedListener mediaChannelCallback = new CastStatusListener(this);
    /**
     * One-shot: the next status update hands it the mapped state and clears it, instead of
     * updating this object's state.
     */
    StatusCallback pendingStatusCallback;

    /**
     * With state 6 and episodeId -1, the first play always takes the load path rather than
     * resuming.
     */
    CastPlayback(com.google.android.gms.common.api.GoogleApiClient apiClient) {
        this.episodeId = -1;
        this.position = 0;
        this.apiClient = apiClient;
    }

    @Override
    public void setStatusCallback(StatusCallback callback) {
        // Stored before the channel is created so that the status update triggered by
        // createMediaChannel finds it.
        this.pendingStatusCallback = callback;
        if (apiClient != null) {
            createMediaChannel();
        }
    }

    @Override
    public void play(Episode episode, String title, String artist, String artwork) {
        boolean newEpisode = episodeId != episode.getId();
        // Resumes on the receiver only when paused (9) on the same episode; any other state, or a
        // different episode, loads the media again.
        if (state == 9 && !newEpisode) {
            mediaChannel.play(apiClient).setResultCallback(new PlayCallback(this));
        } else {
            // State stays 7 (loading) until CastStatusListener reports playing.
            state = 7;
            listener.onLoading();
            // Loading starts from the episode's saved position.
            position = episode.getPosition();
            episodeId = episode.getId();
            com.google.android.gms.cast.MediaMetadata mediaMetadata = new com.google.android.gms.cast.MediaMetadata(1);
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", episode.getTitle());
            mediaMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE", title);
            mediaMetadata.putString("com.google.android.gms.cast.metadata.ALBUM_ARTIST", artist);
            if (artwork != null) {
                mediaMetadata.addImage(new WebImage(Uri.parse(artwork), 384, 384));
            }
            String contentType;
            // Media type 0 is sent as MP3 audio; every other type is sent as MP4 video.
            if (episode.getMediaType() == 0)
                contentType = "audio/mp3";
            else
                contentType = "video/mp4";
            com.google.android.gms.cast.MediaInfo.Builder mediaInfoBuilder = new com.google.android.gms.cast.MediaInfo.Builder(episode.getMediaUrl());
            mediaInfoBuilder.setContentType(contentType).setStreamType(1).setMetadata(mediaMetadata);
            com.google.android.gms.cast.MediaInfo mediaInfo = mediaInfoBuilder.build();
            // mediaChannelCallback is set again here, because StopCallback replaces it with null
            // when stopping without notifying.
            mediaChannel.setOnStatusUpdatedListener(mediaChannelCallback);
            // Autoplay is true, so the receiver starts once loaded; LoadCallback then reads the
            // duration.
            mediaChannel.load(apiClient, mediaInfo, true, position).setResultCallback(new LoadCallback(this));
        }
    }

    @Override
    public void pause() {
        // Only a playing (8) stream is paused; calls in any other state are ignored.
        if (state == 8) {
            mediaChannel.pause(apiClient).setResultCallback(new PauseCallback(this));
        }
    }

    @Override
    public void stop(boolean notify) {
        // Captured before the request, so getPosition still returns it once the state becomes 6.
        position = (int) mediaChannel.getApproximateStreamPosition();
        // The request goes out only when the receiver has reported media and the client is
        // connected; otherwise nothing is sent and no callback fires.
        if (mediaChannel.getMediaStatus() != null && apiClient.isConnected()) {
            mediaChannel.stop(apiClient).setResultCallback(new StopCallback(this, notify));
        }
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
        return state;
    }

    @Override
    public void seekTo(int position) {
        // Without a channel, only the target is stored. With a channel, the seek is sent only
        // while playing (8) or paused (9), and other states drop the request.
        if (mediaChannel == null) {
            this.position = position;
        } else if (state == 8 || state == 9) {
            mediaChannel.seek(apiClient, position).setResultCallback(new SeekCallback(this));
        }
    }

    @Override
    public int getPosition() {
        // While stopped (6), the cached position is kept, so the value captured by stop survives.
        if (mediaChannel != null && state != 6)
            position = (int) mediaChannel.getApproximateStreamPosition();
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getVideoWidth() {
        // Remote playback draws nothing locally, so the video size is reported as 0.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.listener = callback;
    }

    boolean hasMediaChannel() {
        return mediaChannel != null;
    }

    /**
     * Reuses an existing channel, registers it for messages on its namespace, then requests a
     * status; the resulting update reaches CastStatusListener, which consumes
     * pendingStatusCallback if one is set.
     */
    void createMediaChannel() {
        if (mediaChannel == null) {
            mediaChannel = new com.google.android.gms.cast.RemoteMediaPlayer();
            mediaChannel.setOnStatusUpdatedListener(mediaChannelCallback);
        }
        try {
            com.google.android.gms.cast.Cast.CastApi.setMessageReceivedCallbacks(apiClient, mediaChannel.getNamespace(), mediaChannel);
        } catch (IOException e) {
            // A registration failure is only logged; the status request below still runs.
            Log.e("CastPlayback", "Exception while creating media channel", e);
        }
        mediaChannel.requestStatus(apiClient).setResultCallback(new StatusRequestCallback(this));
    }

    /**
     * Unregisters the channel and drops it, so hasMediaChannel turns false; if unregistering
     * throws, the channel stays in place.
     */
    public void destroyMediaChannel() {
        try {
            if (mediaChannel != null) {
                com.google.android.gms.cast.Cast.CastApi.removeMessageReceivedCallbacks(apiClient, mediaChannel.getNamespace());
                mediaChannel = null;
            }
        } catch (IOException e) {
            Log.e("CastPlayback", "Exception while removing channel", e);
        }
    }

}
