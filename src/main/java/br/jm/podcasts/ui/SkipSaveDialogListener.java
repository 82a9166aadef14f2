/*
 * No button of the save prompt: it queues the selected episodes for download with false, the same
 * call the menu makes when no network is available.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

class SkipSaveDialogListener implements DialogInterface.OnClickListener {
    final EpisodeMenuItemListener owner;
    final ContentResolver resolver;
    final SparseBooleanArray selection;

    SkipSaveDialogListener(EpisodeMenuItemListener owner, SparseBooleanArray selection,
            ContentResolver resolver){
        this.owner = owner;
        this.selection = selection;
        this.resolver = resolver;
    }

    public void onClick(DialogInterface dialog, int which){
        // Works on the selection and resolver that the menu listener read when the item was
        // clicked.
        owner.fragment.queueSelectedDownloads(false, selection, resolver);
    }
}
