/*
 * Checks the podcast queries behind subscribing and unsubscribing. Podcasts waiting to load are
 * handed out one at a time until each is marked loaded, and deleting a podcast clears its rows
 * from every related table. The second test builds two podcasts with a row in each table, so a
 * wrong filter shows up as a missing or extra row for the other podcast.
 */
package br.jm.podcasts.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.model.Podcast;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PodcastQueriesTest extends DataTestBase {

    @Test
    public void loadingPodcastsAreHandedOutOneByOneUntilLoaded() {
        PodcastQueries.insertLoadingPodcast(resolver, "Zeta", "http://z/feed");
        PodcastQueries.bulkInsertLoadingPodcastsWithServerId(resolver, Collections.singletonList("Alpha"),
                Collections.singletonList("http://a/feed"), Collections.singletonList("s1"));

        // Zeta comes out first, in insertion order, and has no server id, which the string shows
        // as null.
        Podcast first = PodcastQueries.getLoadingPodcast(resolver);
        assertEquals("Zeta http://z/feed null", first.getTitle() + " " + first.getFeed() + " " + first.getServerId());
        PodcastQueries.setPodcastLoaded(resolver, first.getId());
        Podcast second = PodcastQueries.getLoadingPodcast(resolver);
        assertEquals("Alpha http://a/feed s1", second.getTitle() + " " + second.getFeed() + " " + second.getServerId());
        PodcastQueries.setPodcastLoaded(resolver, second.getId());
        // With both marked loaded there is nothing left to hand out, so the call returns null.
        assertNull(PodcastQueries.getLoadingPodcast(resolver));

        Cursor loaded = PodcastQueries.queryLoadedPodcasts(resolver);
        loaded.moveToFirst();
        assertEquals(2, loaded.getCount());
        // The loaded cursor starts with Alpha, although Zeta was inserted first.
        assertEquals("Alpha", loaded.getString(loaded.getColumnIndex("title")));
        loaded.close();
    }

    @Test
    public void deletingAPodcastRemovesItsRowsFromEveryTable() throws Exception {
        addPodcastWithEverything(1);
        addPodcastWithEverything(2);

        PodcastQueries.deletePodcast(resolver, 1);

        for (Uri uri : new Uri[]{EpisodesContract.episodesUri, ListsPodcastsContract.listsPodcastsUri,
                QueueContract.queueUri, DownloadsContract.downloadsUri}) {
            // The episodes table names its podcast column podcast; the others name it podcast_id.
            String column = uri == EpisodesContract.episodesUri ? "podcast" : "podcast_id";
            assertEquals(uri.toString(), 0, count(uri, column + " = ?", "1"));
            assertEquals(uri.toString(), 1, count(uri, column + " = ?", "2"));
        }
        assertEquals(0, count(PodcastsContract.podcastsUri, "_id = ?", "1"));
        assertEquals(1, count(PodcastsContract.podcastsUri, "_id = ?", "2"));
    }

    private void addPodcastWithEverything(int id) {
        ContentValues values = new ContentValues();
        // Explicit ids let the checks name podcasts 1 and 2; the other rows carry only the podcast
        // reference.
        values.put("_id", id);
        values.put("loading", 0);
        resolver.insert(PodcastsContract.podcastsUri, values);
        values = new ContentValues();
        values.put("podcast", id);
        resolver.insert(EpisodesContract.episodesUri, values);
        for (Uri uri : new Uri[]{ListsPodcastsContract.listsPodcastsUri, QueueContract.queueUri,
                DownloadsContract.downloadsUri}) {
            values = new ContentValues();
            values.put("podcast_id", id);
            resolver.insert(uri, values);
        }
    }
}
