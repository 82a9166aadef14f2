/*
 * Handles the result of a Cast media load: on success it reads the stream duration from the
 * channel and reports it to the playback listener, and a failed load is not acted on here.
 */
package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;

class LoadCallback implements com.google.android.gms.common.api.ResultCallback {

    final CastPlayback playback;

    LoadCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onLoadResult((MediaChannelResult) result);
    }

    public void onLoadResult(MediaChannelResult result) {
        if (result.getStatus().isSuccess()) {
            Log.d("CastPlayback", "Media loaded successfully");
            // Filling duration here stops CastStatusListener from fetching it again.
            playback.duration = (int) playback.mediaChannel.getStreamDuration();
            playback.listener.onDurationChanged(playback.duration);
        }
    }
}
