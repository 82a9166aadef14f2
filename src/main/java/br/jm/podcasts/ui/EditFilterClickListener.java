/*
 * Row click handler that hands the stored adapter position to editFilter, which subtracts one for
 * the header.
 */
package br.jm.podcasts.ui;

import android.view.View;

class EditFilterClickListener implements View.OnClickListener {
	final FilterListAdapter adapter;
	final int position;

	EditFilterClickListener(FilterListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.editFilter(position);
	}
}
