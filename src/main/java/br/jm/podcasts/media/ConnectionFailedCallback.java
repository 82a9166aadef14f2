/*
 * When the Google API client cannot connect, the service is asked to move playback back to the
 * device.
 */
package br.jm.podcasts.media;

import com.google.android.gms.common.ConnectionResult;

class ConnectionFailedCallback implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    final PlayerService service;

    ConnectionFailedCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        service.switchToLocalPlayback();
    }
}
