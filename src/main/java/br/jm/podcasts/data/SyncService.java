/*
 * Bound service that creates one PodcastSyncAdapter per process under a static lock, shares it
 * across every instance of the service, and returns that adapter's binder to each binding client.
 */
package br.jm.podcasts.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object lock = new Object();
    private static PodcastSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new PodcastSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
