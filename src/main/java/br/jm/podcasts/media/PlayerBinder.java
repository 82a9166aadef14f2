/*
 * Binder that hands its PlayerService instance to whoever holds it.
 */
package br.jm.podcasts.media;

import android.os.Binder;

public class PlayerBinder extends Binder {

    final PlayerService service;

    public PlayerBinder(PlayerService service) {
        this.service = service;
    }

    public PlayerService getService() {
        return service;
    }
}
