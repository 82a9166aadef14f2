/*
 * Footer click handler that asks the adapter's owning dialog to show its add-filter dialog.
 */
package br.jm.podcasts.ui;

import android.view.View;

class AddFilterClickListener implements View.OnClickListener {
	final FilterListAdapter adapter;

	AddFilterClickListener(FilterListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.fragment.showAddFilterDialog();
	}
}
