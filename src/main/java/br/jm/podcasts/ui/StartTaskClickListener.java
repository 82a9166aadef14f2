/*
 * Dialog button handler that starts the given AsyncTask with no parameters. An AsyncTask can
 * execute only once, so a second click on the same listener throws.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class StartTaskClickListener implements DialogInterface.OnClickListener {
    final AsyncTask task;
    final PodcastSelectionMenuListener owner;
    StartTaskClickListener(PodcastSelectionMenuListener owner, AsyncTask task) {
        this.owner = owner;
        this.task = task;
    }
    public void onClick(DialogInterface dialog, int which) {
        task.execute(new Void[0]);
    }
}
