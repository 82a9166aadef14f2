package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds a header row. The adapter casts its item view to a TextView when binding.
 */
class HeaderViewHolder2 extends RecyclerView.ViewHolder {

	final EpisodeListAdapter adapter;

	HeaderViewHolder2(EpisodeListAdapter episodeListAdapter, View view) {
		super(view);
		adapter = episodeListAdapter;
	}
}
