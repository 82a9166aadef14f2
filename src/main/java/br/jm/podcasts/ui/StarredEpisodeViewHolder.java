/*
 * Episode row that shows the starred label and icon at creation; the adapter gives this type to
 * starred episodes that are not saved.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

public class StarredEpisodeViewHolder extends PodcastEpisodeViewHolder {

	public StarredEpisodeViewHolder(EpisodeAdapter a, View itemView) {
		super(a, itemView);
		// Indicate that episode has been starred
		itemView.findViewById(R.id.item_episode_starred).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.item_episode_starredIc).setVisibility(View.VISIBLE);
	}
}
