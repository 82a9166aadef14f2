/*
 * Negative button of the mark-played dialog: it starts the given task with a single false, so
 * MarkPlayedTask marks episodes played and leaves their files alone.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class KeepFilesDialogListener implements DialogInterface.OnClickListener {
    final EpisodeMenuItemListener owner;
    final AsyncTask task;

    KeepFilesDialogListener(EpisodeMenuItemListener owner, AsyncTask task){
        this.owner = owner;
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which){
        task.execute(new Boolean[]{Boolean.valueOf(false)});
    }
}
