/*
 * Holds the views of one filter row, looked up once when the holder is created, together with the
 * adapter that created it. A field is null when the inflated layout lacks that id.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

class FilterViewHolder extends RecyclerView.ViewHolder {
	final ImageView icon;
	final TextView typeText;
	final TextView summaryText;
	final View removeButton;

	final FilterListAdapter adapter;

	public FilterViewHolder(FilterListAdapter adapter, View v) {
		super(v);

		this.adapter = adapter;

		icon = (ImageView) v.findViewById(R.id.filter_icon);
		typeText = (TextView) v.findViewById(R.id.filter_type);
		// Can be null for a layout without filter_summary; the adapter checks before setting text.
		summaryText = (TextView) v.findViewById(R.id.filter_summary);
		removeButton = v.findViewById(R.id.filter_remove);
	}
}
