package br.jm.podcasts.media;

import android.os.Bundle;
import android.preference.PreferenceManager;

class SessionConnectionCallbacks implements com.google.android.gms.common.api.r {

    final PlayerService service;

    SessionConnectionCallbacks(PlayerService service) {
        this.service = service;
    }

    @Override
    public void a(Bundle hint) {
        // castConnected is set by a(int). On the next call, only the media channel is re-created.
        // Otherwise a stored session id is rejoined, or a new session is started.
        if (service.castConnected) {
            service.castConnected = false;
            ((CastPlayback) service.playbackController).createMediaChannel();
        } else {
            String sessionId = PreferenceManager.getDefaultSharedPreferences(service).getString("cast_session", null);
            if (sessionId != null)
                com.google.android.gms.cast.a.b.b(service.castApiClient, "YOUR_CAST_APP_ID", sessionId).a(new SessionRestoreCallback(this));
            else
                com.google.android.gms.cast.a.b.a(service.castApiClient, "YOUR_CAST_APP_ID").a(new SessionStartCallback(this));
        }
    }

    @Override
    public void a(int cause) {
        service.castConnected = true;
    }
}
