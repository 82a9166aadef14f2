/*
 * Dialog button handler that starts the given AsyncTask, whose doInBackground receives a
 * one-element Boolean array holding false. An AsyncTask executes only once.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class StartTaskFalseClickListener implements DialogInterface.OnClickListener {
	final AsyncTask task;
	final PodcastSelectionMenuListener owner;
	StartTaskFalseClickListener(PodcastSelectionMenuListener owner, AsyncTask task) {
		this.owner = owner;
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int which) {
		task.execute(new Boolean[]{false});
	}
}
