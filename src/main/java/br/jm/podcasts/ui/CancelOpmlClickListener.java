/*
 * Cancel button handler that sets RESULT_CANCELED on the OPML activity before finishing it, so the
 * caller receives that result.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.view.View;

class CancelOpmlClickListener implements View.OnClickListener {
	final OpmlActivity activity;
	CancelOpmlClickListener(OpmlActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
