/*
 * Dialog button handler that starts the given task with the single Boolean argument false. It is
 * the counterpart of MarkPlayedClearListener, which passes true.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class MarkPlayedKeepListener implements DialogInterface.OnClickListener {

    final PodcastFragment parent;
    final AsyncTask task;

    MarkPlayedKeepListener(PodcastFragment parent,
                           AsyncTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        task.execute(new Boolean[]{false});
    }
}
