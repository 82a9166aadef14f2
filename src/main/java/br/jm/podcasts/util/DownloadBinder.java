/*
 * Binder handed to clients that bind to DownloadService, giving them the service instance through
 * getService.
 */
package br.jm.podcasts.util;

import android.os.Binder;

public class DownloadBinder extends Binder {

    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public DownloadService getService() {
        return service;
    }
}
