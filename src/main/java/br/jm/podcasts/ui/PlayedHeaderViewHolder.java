/*
 * Row for the "Played" section header. The list_header layout's root must be a TextView, because
 * the constructor casts it to set the text.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class PlayedHeaderViewHolder extends RecyclerView.ViewHolder {

	public PlayedHeaderViewHolder(EpisodeAdapter a, View itemView) {
		super(itemView);
		adapter = a;
		((TextView) itemView).setText(R.string.played_episodes);
	}
	
	final EpisodeAdapter adapter;
}
