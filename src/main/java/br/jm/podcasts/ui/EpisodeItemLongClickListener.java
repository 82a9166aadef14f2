/*
 * Long-click handler for an episode row. If the fragment is not already selecting and its podcast
 * has a positive id, it starts selection mode with the episodes contextual menu, beginning at the
 * pressed row. It reaches the fragment through the holder's adapter, even though an adapter is
 * also passed in.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

class EpisodeItemLongClickListener implements View.OnLongClickListener {

	final PodcastEpisodeViewHolder holder;
	final EpisodeAdapter adapter;

	EpisodeItemLongClickListener(PodcastEpisodeViewHolder h, EpisodeAdapter a) {
		holder = h;
		adapter = a;
	}

	@Override
	public boolean onLongClick(View v) {
		/**
		 * This allows for long clicks to be ignored when pod is not subscribed or in selection mode
		 */
		if (!holder.adapter.fragment.isInSelectionMode() && holder.adapter.fragment.podcast != null && holder.adapter.fragment.podcast.getId() > 0) {
			int position = holder.getAdapterPosition();
			// The row's episode index is passed along with the contextual menu and an end
			// callback.
			holder.adapter.fragment.startSelectionModeWithBack(R.menu.episodes_cab,
				new EpisodeSelectionMenuListener(holder.adapter.fragment),
				holder.adapter.fragment.adjustPosition(position),
				new ActionModeFinishListener(this));
			// Rebinds every row so they all redraw now that selection mode has started.
			holder.adapter.fragment.adapter.notifyDataSetChanged();
		}
		// A true return consumes the long press even when it was ignored, so no ordinary click
		// follows it.
		return true;
	}
}
