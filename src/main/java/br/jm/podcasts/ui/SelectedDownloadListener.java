/*
 * Dialog button handler that hands the stored checked-position array to
 * PodcastFragment.queueSelectedDownloads with true, queuing each checked unsaved episode, starting
 * the download service and leaving selection mode.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

class SelectedDownloadListener implements DialogInterface.OnClickListener {

    final PodcastFragment fragment;
    final SparseBooleanArray checked;
    final ContentResolver cr;

    SelectedDownloadListener(PodcastFragment f, SparseBooleanArray sba, ContentResolver cr) {
        fragment = f;
        checked = sba;
        this.cr = cr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.queueSelectedDownloads(true, checked, cr);
    }
}
