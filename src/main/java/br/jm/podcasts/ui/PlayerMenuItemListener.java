/*
 * Toolbar menu handler that delegates to the owner's handleMenuItem and returns its result as the
 * handled flag.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class PlayerMenuItemListener implements Toolbar.OnMenuItemClickListener {
	final BasePlayerFragment owner;
	PlayerMenuItemListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	public boolean onMenuItemClick(MenuItem item) {
		return owner.handleMenuItem(item);
	}
}
