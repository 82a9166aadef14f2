/*
 * Row for unsubscribed podcasts, whose play and menu buttons are hidden but still take up space.
 */
package br.jm.podcasts.ui;

import android.view.View;

public class PlainEpisodeViewHolder extends PodcastEpisodeViewHolder {

	public PlainEpisodeViewHolder(EpisodeAdapter a, View itemView) {
		super(a, itemView);
		playView.setVisibility(View.INVISIBLE);
		moreView.setVisibility(View.INVISIBLE);
	}
}
