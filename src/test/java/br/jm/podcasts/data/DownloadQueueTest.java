/*
 * Checks the download queue's ordering and error handling on three queued episodes of podcast 1.
 * Items come out in insertion order, an error can take one out of the pending set, and resetting
 * failed errors brings it back at its original place.
 */
package br.jm.podcasts.data;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DownloadQueueTest extends DataTestBase {

    @Test
    public void pendingItemsComeInOrderAndFailedOnesWaitForAReset() {
        int[] episodes = new int[3];
        for (int i = 0; i < 3; i++) {
            Episode episode = new Episode();
            episode.setPlayed(true);
            episodes[i] = Integer.parseInt(EpisodeDao.insertEpisode(resolver, episode, 1).getLastPathSegment());
            DownloadQueue.addToQueue(resolver, new DownloadItem(episodes[i], 1, "e", "p", "http://m/" + i, -1, 0));
        }
        // Queuing a played episode marks it unplayed again.
        assertFalse(EpisodeDao.getEpisode(resolver, episodes[0]).isPlayed());

        DownloadItem first = DownloadQueue.getFirstPending(resolver);
        assertEquals(episodes[0] + " 0 http://m/0", first.getEpisodeId() + " " + first.getDownloadOrder() + " " + first.getUrl());
        // Error 2 takes the item out of pending, so the next head is the second episode.
        DownloadQueue.setErrorForItem(resolver, first.getId(), 2);
        DownloadItem second = DownloadQueue.getFirstPending(resolver);
        assertEquals(episodes[1], second.getEpisodeId());
        DownloadQueue.setErrorForItem(resolver, second.getId(), 1);

        // Error 1 leaves its item pending: two are pending and both are failed, and the reset
        // brings back only the error-2 item.
        assertEquals(2, DownloadQueue.countPending(resolver));
        assertEquals(2, DownloadQueue.countFailed(resolver));
        assertEquals(1, DownloadQueue.resetFailedErrors(resolver));
        assertEquals(3, DownloadQueue.countPending(resolver));
        assertEquals(episodes[0], DownloadQueue.getFirstPending(resolver).getEpisodeId());
    }
}
