/*
 * Receives the result of a Cast pause request: on failure it reports error -1 to the playback
 * listener and logs the status code, and on success nothing happens here because the new state
 * arrives through the status listener.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.Status;

class PauseCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;

    PauseCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onPauseResult((MediaChannelResult) result);
    }

    public void onPauseResult(MediaChannelResult result) {
        Status status = result.getStatus();
        if (!status.isSuccess()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to toggle pause: " + status.getStatusCode());
        }
    }
}
