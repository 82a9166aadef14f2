package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;
import com.google.android.gms.common.api.Status;

/**
 * Result of the request sent by CastPlayback.pause. Only failure is acted on: it is reported as
 * error -1 and logged.
 */
class PauseCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;

    PauseCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onPauseResult((ai) result);
    }

    public void onPauseResult(ai result) {
        Status status = result.b();
        if (!status.e()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to toggle pause: " + status.f());
        }
    }
}
