/*
 * Dialog button handler that clears the queue through QueueQueries with true and then asks the
 * widget provider to refresh. It uses the context given at construction for the broadcast and the
 * resolver for the queue change.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.widget.SimpleWidgetProvider;

class ClearWholeQueueClickListener implements DialogInterface.OnClickListener {
	final ContentResolver resolver;
	final Context context;
	final BasePlayerFragment owner;
	ClearWholeQueueClickListener(BasePlayerFragment owner, ContentResolver resolver, Context context) {
		this.owner = owner;
		this.resolver = resolver;
		this.context = context;
	}
	/**
	 * Clears the queue with true, then sends an explicit broadcast to SimpleWidgetProvider asking
	 * for a manual update. Only that receiver gets the broadcast.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The queue call comes before the broadcast, so the widget is only asked to update after
		// the clear has been requested.
		QueueQueries.clearQueue(resolver, true);
		// The receiver sees this action string on the intent, so renaming it here needs the same
		// change wherever the provider reads it.
		Intent i = new Intent(context, SimpleWidgetProvider.class)
				.setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE");
		context.sendBroadcast(i);
	}
}
