/*
 * Handles the result of launching the Cast receiver application. On success it records the session
 * id and saves it under cast_session, so a later connection rejoins that session instead of
 * launching again, and then switches the service to a new CastPlayback. On failure, playback moves
 * back to the device.
 */
package br.jm.podcasts.media;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SessionStartCallback implements com.google.android.gms.common.api.ResultCallback {

    final SessionConnectionCallbacks parent;

    SessionStartCallback(SessionConnectionCallbacks parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onSessionStarted((com.google.android.gms.cast.Cast.ApplicationConnectionResult) result);
    }

    public void onSessionStarted(com.google.android.gms.cast.Cast.ApplicationConnectionResult result) {
        if (result.getStatus().isSuccess()) {
            parent.service.castSessionId = result.getSessionId();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.service);
            prefs.edit().putString("cast_session", parent.service.castSessionId).apply();
            parent.service.castApplicationStarted = true;
            parent.service.switchPlayer(new CastPlayback(parent.service.castApiClient), true);
        } else {
            parent.service.switchToLocalPlayback();
        }
    }
}
