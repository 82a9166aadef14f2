/*
 * Row for an episode that is both saved and starred. Both label-and-icon pairs are made visible at
 * creation, so binding never has to toggle them.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

public class SavedStarredEpisodeViewHolder extends PodcastEpisodeViewHolder {

	public SavedStarredEpisodeViewHolder(EpisodeAdapter a, View itemView) {
		super(a, itemView);
		// Indicate that episode has been saved and starred
		itemView.findViewById(R.id.item_episode_saved).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.item_episode_savedIc).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.item_episode_starred).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.item_episode_starredIc).setVisibility(View.VISIBLE);
	}
}
