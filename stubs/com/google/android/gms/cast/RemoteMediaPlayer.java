/*
 * Stand-in for the Cast SDK's RemoteMediaPlayer (play-services-cast), which can't be had here. It
 * acts as the stand-in receiver's player itself: it keeps the media, state and position (the
 * position runs on while playing) and tells its OnStatusUpdatedListener after each command, on the
 * main looper. The receiver plays one media at a time, so these are the device's and outlive the
 * sender's player (a sender that joins again finds them); a launch or stop of the app clears them.
 * The stand-in receiver does not learn the media's length, so the stream duration is 0 (unknown).
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public interface OnStatusUpdatedListener {

        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private static MediaInfo mediaInfo;
    private static int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private static long position;
    private static long positionTime;

    private OnStatusUpdatedListener listener;

    /** The receiver app ends: its media goes. */
    static void clear() {
        mediaInfo = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        position = 0;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        this.listener = listener;
    }

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    /** The stand-in receiver sends no messages. */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    public long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            // The position grows from the last command's time with no cap. The Cast SDK's estimate
            // stops at a known duration, but this stub never knows the duration.
            return position + SystemClock.elapsedRealtime() - positionTime;
        }
        return position;
    }

    public long getStreamDuration() {
        return 0;
    }

    /** No status before any media is loaded. */
    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(playerState);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo,
                                                  boolean autoplay, long playPosition) {
        RemoteMediaPlayer.mediaInfo = mediaInfo;
        return update(client, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                playPosition);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return update(client, MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return update(client, MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return update(client, MediaStatus.PLAYER_STATE_IDLE, getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long seekPosition) {
        return update(client, playerState, seekPosition);
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return update(client, playerState, getApproximateStreamPosition());
    }

    /** Without media the player stays idle; each command is answered with success. */
    private PendingResult<MediaChannelResult> update(GoogleApiClient client, int state, long newPosition) {
        if (mediaInfo != null) {
            playerState = state;
            position = newPosition;
            positionTime = SystemClock.elapsedRealtime();
        }
        client.deliver(() -> {
            if (listener != null) {
                listener.onStatusUpdated();
            }
        });
        final Status status = new Status(0);
        return new PendingResult<MediaChannelResult>(client, () -> status);
    }
}
