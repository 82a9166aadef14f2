/*
 * Plays one episode at once from its row: it empties the playback queue, refills it with only that
 * episode and asks MainActivity to play it by id.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.view.View;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.model.QueueItem;

class EpisodeActionListener implements View.OnClickListener {
    final EpisodeListAdapter owner;
    final Episode episode;
    final Podcast podcast;

    EpisodeActionListener(EpisodeListAdapter owner, Episode episode, Podcast podcast){
        this.owner = owner;
        this.episode = episode;
        this.podcast = podcast;
    }

    public void onClick(View v){
        ContentResolver resolver = owner.fragment.getActivity().getContentResolver();
        // A played episode is marked unplayed before it starts again.
        if(episode.isPlayed()) EpisodeDao.setPlayed(resolver, episode.getId(), false);
        QueueQueries.clearQueue(resolver, true);
        // Order 0 is used because the queue was just cleared, so this episode becomes its only
        // entry.
        QueueQueries.insertQueueEntry(resolver, new QueueItem(episode.getId(), episode.getPodcastId(),
                episode.getTitle(), podcast.getTitle(), 0));
        ((MainActivity) owner.fragment.getActivity()).playEpisode(episode.getId());
    }
}
