/*
 * Caches one queue row's three text views, kept in the row's tag by QueueAdapter.getView.
 */
package br.jm.podcasts.ui;

import android.widget.TextView;

class QueueViewHolder {

    final QueueAdapter adapter;

    TextView episodeTitle;
    TextView podcastTitle;
    TextView orderText;

    QueueViewHolder(QueueAdapter adapter) {
        this.adapter = adapter;
    }
}
