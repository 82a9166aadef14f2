/*
 * Click handler that asks the owner fragment's host panel to collapse.
 */
package br.jm.podcasts.ui;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	CollapseClickListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.host.collapse();
	}
}
