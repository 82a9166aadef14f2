/*
 * Connects PlayerFragment to the media player service. On connection it stores the service taken
 * from the binder, sets bound, and pushes the service's current playback state into the fragment.
 * On disconnection it only clears bound and leaves playerService set.
 */
package br.jm.podcasts.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.jm.podcasts.media.PlayerBinder;

class MediaServiceConnection implements ServiceConnection {

    final PlayerFragment host;

    MediaServiceConnection(PlayerFragment host) {
        this.host = host;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the bound service to return a PlayerBinder from onBind.
        PlayerBinder mediaBinder = (PlayerBinder) service;
        host.playerService = mediaBinder.getService();
        host.bound = true;
        host.setPlaybackState(host.playerService.getPlaybackState());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        host.bound = false;
    }
}
