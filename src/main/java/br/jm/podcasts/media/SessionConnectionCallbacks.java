package br.jm.podcasts.media;

import android.os.Bundle;
import android.preference.PreferenceManager;

class SessionConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks {

    final PlayerService service;

    SessionConnectionCallbacks(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onConnected(Bundle hint) {
        // castConnectionSuspended is set by onConnectionSuspended. On the next call, only the media
        // channel is re-created. Otherwise a stored session id is rejoined, or a new session is
        // started.
        if (service.castConnectionSuspended) {
            service.castConnectionSuspended = false;
            ((CastPlayback) service.playbackController).createMediaChannel();
        } else {
            String sessionId = PreferenceManager.getDefaultSharedPreferences(service).getString("cast_session", null);
            if (sessionId != null)
                com.google.android.gms.cast.Cast.CastApi.joinApplication(service.castApiClient, "YOUR_CAST_APP_ID", sessionId).setResultCallback(new SessionRestoreCallback(this));
            else
                com.google.android.gms.cast.Cast.CastApi.launchApplication(service.castApiClient, "YOUR_CAST_APP_ID").setResultCallback(new SessionStartCallback(this));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        service.castConnectionSuspended = true;
    }
}
