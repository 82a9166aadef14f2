/*
 * Play button for any other episode. It replaces the whole queue with just this episode, then asks
 * MainActivity to play it by id.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.view.View;

import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.QueueItem;

class PlayEpisodeClickListener implements View.OnClickListener {
	
	PlayEpisodeClickListener(EpisodeAdapter a, Episode e) {
		adapter = a;
		episode = e;
	}
	
	final EpisodeAdapter adapter;
	final Episode episode;
	
	@Override
	public void onClick(View v) {
		ContentResolver cr = adapter.fragment.getActivity().getContentResolver();

		// A played episode is marked unplayed before playback
		if (episode.isPlayed()) {
			// A played episode is marked unplayed before it is replayed.
			br.jm.podcasts.data.EpisodeDao.setPlayed(cr, episode.getId(), false);
		}
		// Replace the queue with this episode and start playback
		br.jm.podcasts.data.QueueQueries.clearQueue(cr, true);
		// The queue was just cleared, so this entry at order 0 is its only item.
		br.jm.podcasts.data.QueueQueries.insertQueueEntry(cr, new QueueItem(episode.getId(), episode.getPodcastId(), episode.getTitle(), adapter.fragment.podcast.getTitle(), 0));
		((MainActivity) adapter.fragment.getActivity()).playEpisode(episode.getId());
	}
}
