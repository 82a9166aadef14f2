/*
 * Dialog button handler that starts the given task with the single Boolean argument true. An
 * AsyncTask instance can run only once, so a second execute call on the same task throws.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class MarkPlayedClearListener implements DialogInterface.OnClickListener {

    final PodcastFragment parent;
    final AsyncTask task;

    MarkPlayedClearListener(PodcastFragment parent,
                            AsyncTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.execute(new Boolean[]{true});
    }
}
