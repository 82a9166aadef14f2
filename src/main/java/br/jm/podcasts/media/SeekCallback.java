/*
 * Receives the result of a Cast seek: a failure reports error -1 and logs the status code, and a
 * success reads the channel's approximate position into the cached position and reports it.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.Status;

class SeekCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;

    SeekCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onSeekResult((MediaChannelResult) result);
    }

    public void onSeekResult(MediaChannelResult result) {
        Status status = result.getStatus();
        if (!status.isSuccess()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to seek: " + status.getStatusCode());
        } else {
            // The channel's estimate is stored, not the requested target.
            playback.position = (int) playback.mediaChannel.getApproximateStreamPosition();
            playback.listener.onPositionChanged(playback.position);
        }
    }
}
