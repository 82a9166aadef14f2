/*
 * Stores the bound download service on the fragment and sets its bound flag, then matches the
 * start/cancel label to the service state. If a download is running and rows are shown, it copies
 * the progress and redraws the list.
 */
package br.jm.podcasts.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.DownloadBinder;

/**
 * Receives communication from the download service.
 */
class DownloadServiceConnection implements ServiceConnection {
    final DownloadsFragment fragment;

    DownloadServiceConnection(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        fragment.service = ((DownloadBinder)binder).getService();
        fragment.bound = true;
        // Set correct start/stop button text
        if (fragment.downloadButton != null) {
            if (fragment.service.isDownloading())
                fragment.downloadButton.setText(R.string.cancel);
            else
                fragment.downloadButton.setText(R.string.start);
        }

        // If service is still downloading some episode
        if (fragment.getView() != null && fragment.service.isDownloading() && !fragment.downloads.isEmpty()) {
            // Redrawing makes getView link the current row to the receiver and show the copied
            // progress.
            fragment.progress = fragment.service.getProgress();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; fragment.service keeps its last reference.
        fragment.bound = false;
    }

}
