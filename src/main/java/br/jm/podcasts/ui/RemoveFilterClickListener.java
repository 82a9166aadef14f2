/*
 * Remove-button handler that hands the stored adapter position to removeFilter, which clears the
 * filter and refreshes the list.
 */
package br.jm.podcasts.ui;

import android.view.View;

class RemoveFilterClickListener implements View.OnClickListener {
	final FilterListAdapter adapter;
	final int position;

	RemoveFilterClickListener(FilterListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.removeFilter(position);
	}
}
