/*
 * Receives the result of a Cast play request, sent when a paused stream is resumed; a failure is
 * reported to the playback listener as error -1 and logged with its status code.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.api.Status;

class PlayCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;

    PlayCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onPlayResult((MediaChannelResult) result);
    }

    public void onPlayResult(MediaChannelResult result) {
        Status status = result.getStatus();
        if (!status.isSuccess()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to play: " + status.getStatusCode());
        }
    }
}
