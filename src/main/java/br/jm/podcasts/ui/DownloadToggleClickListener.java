/*
 * Toggles downloads from the start/cancel button. With a network available, it either asks the app
 * to start the download service with the resume action or cancels the running download, then
 * redraws the rows. Without a network it only shows a toast.
 */
package br.jm.podcasts.ui;

import android.view.View;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.NetworkUtils;

/**
 * Listen to start/cancel download button.
 */
class DownloadToggleClickListener implements View.OnClickListener {
    final DownloadsFragment fragment;

    DownloadToggleClickListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Download requires internet connection before anything
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity(), false)) {
            // Start downloads, or cancel the current ones
            if (fragment.service == null || !fragment.service.isDownloading()) {
                // A null service counts as not downloading, so a press before binding completes
                // still starts the service.
                fragment.downloadButton.setText(R.string.cancel);
                AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.RESUME", null);
            } else {
                fragment.downloadButton.setText(R.string.start);
                fragment.progress = -1;
                fragment.service.cancelDownload(false);
            }

            // Redraws the rows so their status follows the new button state.
            fragment.adapter.notifyDataSetChanged();
            // Let user know what went wrong
        } else {
            Toast.makeText(fragment.getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
