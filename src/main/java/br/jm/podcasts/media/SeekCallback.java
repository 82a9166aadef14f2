package br.jm.podcasts.media;

import android.util.Log;

import com.google.android.gms.cast.ai;
import com.google.android.gms.common.api.Status;

class SeekCallback implements com.google.android.gms.common.api.aa {

    final CastPlayback playback;

    SeekCallback(CastPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void a(com.google.android.gms.common.api.z result) {
        this.onSeekResult((ai) result);
    }

    public void onSeekResult(ai result) {
        Status status = result.b();
        if (!status.e()) {
            playback.listener.onError(-1);
            Log.w("CastPlayback", "Unable to seek: " + status.f());
        } else {
            // After a successful seek, the position is read back from the channel instead of
            // reusing the requested value.
            playback.position = (int) playback.mediaChannel.a();
            playback.listener.onPositionChanged(playback.position);
        }
    }
}
