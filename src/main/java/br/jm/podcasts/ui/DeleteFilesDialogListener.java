/*
 * Positive button of the mark-played dialog: it starts the given task with a single true, which
 * MarkPlayedTask reads as a request to delete the media files as well.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeleteFilesDialogListener implements DialogInterface.OnClickListener {
    final EpisodeMenuItemListener owner;
    final AsyncTask task;

    DeleteFilesDialogListener(EpisodeMenuItemListener owner, AsyncTask task){
        this.owner = owner;
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which){
        task.execute(new Boolean[]{Boolean.valueOf(true)});
    }
}
