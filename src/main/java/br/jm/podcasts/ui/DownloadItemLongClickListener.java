/*
 * Starts dragging the long-pressed download row, after deactivating the progress receiver so it
 * drops its row view references during the move; returning true consumes the click.
 */
package br.jm.podcasts.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens to long clicks to drag items.
 */
class DownloadItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadsFragment fragment;

    DownloadItemLongClickListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Enable dragging
        fragment.receiver.setActive(false);
        fragment.listView.startDragging(position);
        return true;
    }
}
