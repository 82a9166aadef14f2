/*
 * Import button handler that passes control to the activity's importSelected.
 */
package br.jm.podcasts.ui;

import android.view.View;

class ImportOpmlClickListener implements View.OnClickListener {
	final OpmlActivity activity;
	ImportOpmlClickListener(OpmlActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.importSelected();
	}
}
