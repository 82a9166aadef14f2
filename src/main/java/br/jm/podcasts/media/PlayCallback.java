package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;
import com.google.android.gms.common.api.Status;

/**
 * Result of the resume request from CastPlayback.play. Only failure is acted on: it is reported as
 * error -1 and logged.
 */
class PlayCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;

    PlayCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onPlayResult((ai) result);
    }

    public void onPlayResult(ai result) {
        Status status = result.b();
        if (!status.e()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to play: " + status.f());
        }
    }
}
