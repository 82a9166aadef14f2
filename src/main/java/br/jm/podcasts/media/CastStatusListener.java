/*
 * Receives status updates from the Cast receiver and maps them to the local playback states 6 to
 * 9. A waiting pendingStatusCallback takes priority: it gets the mapped state once and is cleared,
 * and that update changes nothing else. Otherwise the listener fills in a missing duration and
 * fires listener events only when the state actually changes.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener;

class CastStatusListener implements OnStatusUpdatedListener {

    final CastPlayback playback;

    CastStatusListener(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onStatusUpdated() {
        Log.i("CastPlayback", "Remote player status updated");
        MediaStatus mediaStatus = playback.mediaChannel.getMediaStatus();
        // A pending callback consumes this update alone; an unknown player state or a missing
        // status is reported as -1.
        if (playback.pendingStatusCallback != null) {
            // map the remote player state to the local playback state
            if (mediaStatus != null)
                switch (mediaStatus.getPlayerState()) {

                    case MediaStatus.PLAYER_STATE_IDLE:
                        playback.pendingStatusCallback.onStatusReceived(6);
                        break;

                    case MediaStatus.PLAYER_STATE_PLAYING:
                        playback.pendingStatusCallback.onStatusReceived(8);
                        break;

                    case MediaStatus.PLAYER_STATE_PAUSED:
                        playback.pendingStatusCallback.onStatusReceived(9);
                        break;

                    case MediaStatus.PLAYER_STATE_BUFFERING:
                        playback.pendingStatusCallback.onStatusReceived(7);
                        break;

                    default:
                        playback.pendingStatusCallback.onStatusReceived(-1);
                }
            else
                playback.pendingStatusCallback.onStatusReceived(-1);
            // Cleared so that later updates take the normal path below.
            playback.pendingStatusCallback = null;
        } else if (mediaStatus != null) {

            // Duration 0 means unknown, so the first update that has a status fetches it and
            // notifies the listener once.
            if (playback.duration == 0) {
                playback.duration = (int) playback.mediaChannel.getStreamDuration();
                playback.listener.onDurationChanged(playback.duration);
            }

            switch (mediaStatus.getPlayerState()) {

                case MediaStatus.PLAYER_STATE_IDLE:
                    // The guard keeps repeated idle updates from firing stop events twice.
                    if (playback.state != 6) {
                        playback.state = 6;
                        Log.v("CastPlayback", "On stop: " + playback.duration + " - " + playback.position);
                        // An idle within 5000 of the end counts as completion. For example,
                        // duration 600000 and cached position 596000 leave 4000, so onCompleted
                        // fires. An unknown duration (0) always reports a stop.
                        if (playback.duration != 0 && playback.duration - playback.position <= 5000)
                            playback.listener.onCompleted();
                        else
                            playback.listener.onStopped();
                    }
                    break;

                case MediaStatus.PLAYER_STATE_PLAYING:
                    if (playback.state != 8) {
                        playback.state = 8;
                        playback.listener.onPlaying();
                    }
                    break;

                case MediaStatus.PLAYER_STATE_PAUSED:
                    if (playback.state != 9) {
                        playback.state = 9;
                        playback.listener.onPaused();
                    }
                    break;

                // Buffering and other states leave the local state unchanged on this path.
                default:
                    break;
            }
        }
    }
}
