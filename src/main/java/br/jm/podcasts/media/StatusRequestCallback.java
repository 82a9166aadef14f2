package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;

/**
 * Outcome of the status request made in createMediaChannel. It is only logged, and state mapping
 * happens in CastStatusListener.
 */
class StatusRequestCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;

    StatusRequestCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onStatusResult((ai) result);
    }

    public void onStatusResult(ai result) {
        if (!result.b().e()) {
            Log.e("CastPlayback", "Failed to request status.");
        } else {
            Log.v("CastPlayback", "Media channel created.");
        }
    }
}
