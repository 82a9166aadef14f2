/*
 * Handles the result of a Cast stop request. A failure reports error -1 and logs the status code.
 * A successful stop with notify leaves reporting to the idle status update. A successful silent
 * stop detaches the status listener and sets state 6 itself, so the idle update cannot fire
 * onStopped or onCompleted.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.Status;

class StopCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;
    final boolean notify;

    StopCallback(CastPlayback playback, boolean notify) {
        this.playback = playback;
        this.notify = notify;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onStopResult((MediaChannelResult) result);
    }

    public void onStopResult(MediaChannelResult result) {
        Status status = result.getStatus();
        if (!status.isSuccess()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to stop: " + status.getStatusCode());
        } else if (!notify) {
            playback.mediaChannel.setOnStatusUpdatedListener(null);
            playback.state = 6;
        }
    }
}
