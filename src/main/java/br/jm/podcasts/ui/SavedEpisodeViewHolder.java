/*
 * Episode row whose saved label and icon are shown once at creation; the adapter picks this type
 * only for saved, unstarred episodes.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

public class SavedEpisodeViewHolder extends PodcastEpisodeViewHolder {

	public SavedEpisodeViewHolder(EpisodeAdapter a, View itemView) {
		super(a, itemView);
		// Indicate that episode has been saved
		itemView.findViewById(R.id.item_episode_saved).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.item_episode_savedIc).setVisibility(View.VISIBLE);
	}
}
