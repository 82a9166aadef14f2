/*
 * Handles a tap on a row. In selection mode it toggles that episode's selection and rebinds the
 * list so activated states update; otherwise it opens the episode.
 */
package br.jm.podcasts.ui;

import android.view.View;

class EpisodeItemClickListener implements View.OnClickListener {

	final PodcastEpisodeViewHolder holder;
	final EpisodeAdapter adapter;

	EpisodeItemClickListener(PodcastEpisodeViewHolder h, EpisodeAdapter a) {
		holder = h;
		adapter = a;
	}

	@Override
	public void onClick(View v) {
		// Adapter positions also count placeholder and header rows, so adjustPosition turns them
		// into episode indexes.
		int position = holder.getAdapterPosition();
		if (holder.adapter.fragment.isInSelectionMode()) {
			holder.adapter.fragment.toggleSelectionAt(holder.adapter.fragment.adjustPosition(position));
			holder.adapter.fragment.adapter.notifyDataSetChanged();
		} else {
			holder.adapter.fragment.openEpisode(holder.adapter.fragment.adjustPosition(position));
		}
	}
}
