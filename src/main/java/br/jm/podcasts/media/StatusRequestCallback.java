/*
 * Logs the result of the status request made when a media channel is created; the status itself
 * reaches CastStatusListener, so nothing else happens here.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;

class StatusRequestCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;

    StatusRequestCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onStatusResult((MediaChannelResult) result);
    }

    public void onStatusResult(MediaChannelResult result) {
        if (!result.getStatus().isSuccess()) {
            Log.e("CastPlayback", "Failed to request status.");
        } else {
            Log.v("CastPlayback", "Media channel created.");
        }
    }
}
