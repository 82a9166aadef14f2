/*
 * Caches one episode row's views and sets its click and long-click handlers once, at creation. The
 * podcast's color is read from the adapter's fragment at that time.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

/**
 * Base holder for every episode row. onBindViewHolder depends on each episode view type extending
 * it.
 */
public class PodcastEpisodeViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Each view is found by id once here. Every row layout must contain item_episode_play, and the
	 * adapter's fragment must already have its podcast, since both are used at once.
	 */
	public PodcastEpisodeViewHolder(EpisodeAdapter a, View root) {
		super(root);
		adapter = a;
		titleView = (TextView) root.findViewById(R.id.item_episode_title);
		dateView = (TextView) root.findViewById(R.id.item_episode_date);
		notesView = (TextView) root.findViewById(R.id.item_episode_notes);
		playView = (ImageView) root.findViewById(R.id.item_episode_play);
		moreView = root.findViewById(R.id.item_episode_more);

		// Tint the play button with the podcast's color, or the default one
		playView.setColorFilter(a.fragment.podcast.getColor1() == -1 ? root.getContext().getResources().getColor(R.color.default_vibrant_color) : a.fragment.podcast.getColor1());

		// Listeners are attached once per holder. They read the adapter position at click time, so
		// recycling does not leave them pointing at old rows.
		root.setOnClickListener(new EpisodeItemClickListener(this, a));
		root.setOnLongClickListener(new EpisodeItemLongClickListener(this, a));
	}

	/**
	 * Handed to both listeners along with the holder.
	 */
	final EpisodeAdapter adapter;
	TextView titleView;
	TextView dateView;
	TextView notesView;
	ImageView playView;
	View moreView;
}
