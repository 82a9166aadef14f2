package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener;
import com.google.android.gms.common.api.Status;

class StopCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;
    final boolean disconnect;

    StopCallback(CastPlayback playback, boolean disconnect) {
        this.playback = playback;
        this.disconnect = disconnect;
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
        } else if (!disconnect) {
            playback.mediaChannel.setOnStatusUpdatedListener((OnStatusUpdatedListener) null);
            playback.state = 6;
        }
    }
}
