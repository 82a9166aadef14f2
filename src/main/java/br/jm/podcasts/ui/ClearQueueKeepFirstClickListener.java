/*
 * Dialog button handler that clears the play queue through QueueQueries with false, using the
 * resolver given at construction. The dialog and the button index are ignored, so any button wired
 * to it clears the queue.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

import br.jm.podcasts.data.QueueQueries;

class ClearQueueKeepFirstClickListener implements DialogInterface.OnClickListener {
	final ContentResolver resolver;
	final BasePlayerFragment owner;
	ClearQueueKeepFirstClickListener(BasePlayerFragment owner, ContentResolver resolver) {
		this.owner = owner;
		this.resolver = resolver;
	}
	/**
	 * Clears the queue with false. Unlike ClearWholeQueueClickListener, it sends no widget update
	 * broadcast.
	 */
	public void onClick(DialogInterface dialog, int which) {
		QueueQueries.clearQueue(resolver, false);
	}
}
