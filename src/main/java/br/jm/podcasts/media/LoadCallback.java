package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;

class LoadCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;

    LoadCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onLoadResult((ai) result);
    }

    public void onLoadResult(ai result) {
        // On a successful load, the duration is read from the channel and published. A failed load
        // is not reported here.
        if (result.b().e()) {
            Log.d("CastPlayback", "Media loaded successfully");
            playback.duration = (int) playback.mediaChannel.b();
            playback.listener.onDurationChanged(playback.duration);
        }
    }
}
