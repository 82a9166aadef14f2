/*
 * Checks how the played, starred and saved flags are stored and what they do to the playback
 * position and the queue, for one episode and for a whole podcast. Episodes are inserted with a
 * chosen podcast, played flag and position. state() renders an episode as one string, so each
 * check compares all four values at once.
 */
package br.jm.podcasts.data;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.QueueItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EpisodeDaoTest extends DataTestBase {

    @Test
    public void playedSavedAndStarredAreStoredAndPlayingDropsTheQueueEntry() {
        int episode = insertEpisode(1, false, 500);
        int other = insertEpisode(1, false, 0);
        QueueQueries.insertQueueEntry(resolver, new QueueItem(episode, 1, "e", "p", 0));
        QueueQueries.insertQueueEntry(resolver, new QueueItem(other, 1, "o", "p", 1));

        // Marking the queued episode played sets its position from 500 to 0 and removes its queue
        // entry, which leaves the other episode as the new head.
        EpisodeDao.setPlayed(resolver, episode, true);
        EpisodeDao.setStarred(resolver, episode, true);
        assertEquals("played true starred true saved false position 0", state(episode));
        assertEquals(other, QueueQueries.getFirstQueueEpisodeId(resolver));
        assertEquals(1, QueueQueries.countQueue(resolver));

        // Saving the episode clears its played flag and keeps the star.
        EpisodeDao.setSaved(resolver, episode, true);
        assertEquals("played false starred true saved true position 0", state(episode));
    }

    @Test
    public void markingAPodcastPlayedChangesOnlyItsUnplayedEpisodesAndItsQueue() {
        int played = insertEpisode(1, true, 300);
        int unplayed = insertEpisode(1, false, 200);
        int elsewhere = insertEpisode(2, false, 100);
        QueueQueries.insertQueueEntry(resolver, new QueueItem(unplayed, 1, "u", "p", 0));
        QueueQueries.insertQueueEntry(resolver, new QueueItem(elsewhere, 2, "e", "q", 1));

        // The returned count is the one unplayed episode of podcast 1. The already played one
        // keeps position 300, while the newly played one drops to 0 and leaves the queue.
        assertEquals(1, EpisodeDao.setPlayedForPodcast(resolver, 1, true));

        assertEquals("played true starred false saved false position 300", state(played));
        assertEquals("played true starred false saved false position 0", state(unplayed));
        assertEquals("played false starred false saved false position 100", state(elsewhere));
        assertEquals(elsewhere, QueueQueries.getFirstQueueEpisodeId(resolver));
        assertEquals(1, QueueQueries.countQueue(resolver));
    }

    private int insertEpisode(int podcastId, boolean played, int position) {
        Episode episode = new Episode();
        episode.setTitle("t");
        episode.setMediaUrl("http://m/" + podcastId);
        episode.setPlayed(played);
        episode.setPosition(position);
        return Integer.parseInt(EpisodeDao.insertEpisode(resolver, episode, podcastId).getLastPathSegment());
    }

    private String state(int episodeId) {
        Episode e = EpisodeDao.getEpisode(resolver, episodeId);
        return "played " + e.isPlayed() + " starred " + e.isStarred() + " saved " + e.isSaved()
                + " position " + e.getPosition();
    }
}
