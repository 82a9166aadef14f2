/*
 * Cast session listener that ignores volume and application status changes; when the receiver
 * application disconnects, it broadcasts a route-unselect action locally and moves playback back
 * to the device.
 */
package br.jm.podcasts.media;

import android.content.Intent;

class SessionCallback extends com.google.android.gms.cast.Cast.Listener {

    final PlayerService service;

    SessionCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onApplicationStatusChanged() {
    }

    @Override
    public void onVolumeChanged() {
    }

    @Override
    public void onApplicationDisconnected(int reason) {
        service.localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.action.UNSELECT_ROUTE"));
        service.switchToLocalPlayback();
    }
}
