/*
 * Binds a PodcastFragment, a selection array and a content resolver to a dialog button, so the
 * click runs queueSelectedDownloads with them.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * Dialog button handler that calls queueSelectedDownloads with false and the positions that were
 * checked when the dialog was built.
 */
class SelectedQueueOnlyListener implements DialogInterface.OnClickListener {

    final PodcastFragment parent;
    final SparseBooleanArray checked;
    final ContentResolver resolver;

    SelectedQueueOnlyListener(PodcastFragment parent, SparseBooleanArray checked, ContentResolver resolver) {
        this.parent = parent;
        this.checked = checked;
        this.resolver = resolver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored; whichever button gets this listener makes the same call.
        parent.queueSelectedDownloads(false, checked, resolver);
    }
}
