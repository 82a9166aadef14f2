package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;
import com.google.android.gms.cast.am;
import com.google.android.gms.common.api.Status;

class StopCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;
    final boolean disconnect;

    StopCallback(CastPlayback playback, boolean disconnect) {
        this.playback = playback;
        this.disconnect = disconnect;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onStopResult((ai) result);
    }

    public void onStopResult(ai result) {
        Status status = result.b();
        if (!status.e()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to stop: " + status.f());
        } else if (!disconnect) {
            playback.mediaChannel.a((am) null);
            playback.state = 6;
        }
    }
}
