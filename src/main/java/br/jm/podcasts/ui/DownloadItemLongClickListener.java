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
        fragment.listView.a(position);
        // Destroyed so a reload cannot rebuild the list mid-drag. The move listener restarts it.
        fragment.getLoaderManager().destroyLoader(0);
        // Returning true consumes the long click, so no item click follows.
        return true;
    }
}
