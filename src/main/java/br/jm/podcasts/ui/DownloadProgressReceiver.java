package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.FormatUtils;

/**
 * Receiver for download progress changes.
 */
class DownloadProgressReceiver extends BroadcastReceiver {
    final DownloadsFragment fragment;

    DownloadProgressReceiver(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Views of the downloading row. They stay null until the adapter links them.
     */
    private ProgressBar progressBar;
    private TextView statusView;
    /**
     * False while dragging, so broadcasts are ignored.
     */
    private boolean active;

    /**
     * Unlink from views.
     */
    public void clearViews() {
        statusView = null;
        progressBar = null;
    }

    /**
     * Set new progress bar related to downloads.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Set new status text related to downloads.
     */
    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored while inactive, for other actions, or before the service binds.
        if (active && intent.getAction().equals("br.jm.podcasts.downloads.UPDATE_UI") && fragment.service != null) {
            // No views linked yet, notify adapter so views get remapped
            if (statusView == null) {
                // With no linked views, a redraw lets getView link the active row.
                fragment.adapter.notifyDataSetChanged();
            } else {
                // Download was cancelled
                if (intent.getBooleanExtra("cancelled", false)) {
                    // -1 resets the shared state, so rebuilt rows show no progress.
                    fragment.progress = -1;
                    fragment.totalBytes = -1;

                    progressBar.setProgress(0);
                    statusView.setText(R.string.not_downloading);

                    fragment.downloadButton.setText(fragment.service.isDownloading() ? R.string.cancel : R.string.start);

                    // Unlinked so later updates must go through a redraw first.
                    statusView = null;
                    progressBar = null;
                    // A progress update from downloading
                } else {
                    // Missing extras read as -1 and show the starting state. Example: position 50,
                    // length 2000000 shows 1000000 bytes.
                    fragment.progress = intent.getIntExtra("position", -1);
                    fragment.totalBytes = intent.getIntExtra("length", -1);

                    // Update progress views if started downloading
                    if (fragment.progress > 0) {
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(fragment.progress);
                        statusView.setText(
                                statusView.getContext().getString(R.string.downloading_int, fragment.progress,
                                        FormatUtils.formatFileSize((int)(fragment.progress / 100f * fragment.totalBytes)),
                                        FormatUtils.formatFileSize(fragment.totalBytes)));
                        // Or is still starting up
                    } else {
                        progressBar.setIndeterminate(true);
                        statusView.setText(R.string.starting_down);
                    }
                }
            }
        }
    }

    /**
     * Listen to download progress updates or not.
     */
    public void setActive(boolean active) {
        // Deactivating also drops the view links.
        this.active = active;
        // Do not keep references to particular views
        if (!this.active) clearViews();
    }
}
