/*
 * Caches a download row's text views and progress bar in the row's tag, so recycled rows skip
 * their findViewById lookups.
 */
package br.jm.podcasts.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder class for downloads.
 */
class DownloadViewHolder {
    final DownloadAdapter adapter;
    TextView podcastText, episodeText, statusText;
    ProgressBar progressBar;

    DownloadViewHolder(DownloadAdapter adapter) {
        this.adapter = adapter;
    }
}
