/*
 * Navigation click handler that closes the about screen by finishing its activity.
 */
package br.jm.podcasts.ui;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final AboutDevActivity activity;

	FinishOnClickListener(AboutDevActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
