/*
 * View holder for day header rows in EpisodeListAdapter. It keeps only the item view and a
 * back-reference to the adapter that created it.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds a header row. The adapter casts its item view to a TextView when binding.
 */
class DayHeaderViewHolder extends RecyclerView.ViewHolder {

	final EpisodeListAdapter adapter;

	DayHeaderViewHolder(EpisodeListAdapter episodeListAdapter, View view) {
		super(view);
		adapter = episodeListAdapter;
	}
}
