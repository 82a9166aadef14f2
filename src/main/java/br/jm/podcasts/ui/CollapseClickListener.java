package br.jm.podcasts.ui;

import android.view.View;

/**
 * Collapses the player's host panel when the view is clicked.
 */
class CollapseClickListener implements View.OnClickListener {
	final PlayerFragment2 owner;
	CollapseClickListener(PlayerFragment2 owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.host.collapse();
	}
}
