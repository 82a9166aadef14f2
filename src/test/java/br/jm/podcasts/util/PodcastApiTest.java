/*
 * Runs PodcastApi against a local PodcastBackend loaded from a TSV stub. The static baseUrl is
 * pointed at the backend before each test and restored afterwards, so other tests see the default.
 * One test pages through search results; the other uploads a podcast and then finds it by feed, by
 * search and on the popular list.
 */
package br.jm.podcasts.util;

import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.model.PodcastEntry;
import br.jm.podcasts.model.PodcastSummary;

import java.util.ArrayList;

import backend.PodcastBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PodcastApiTest {

    private PodcastBackend backend;
    private String defaultUrl;

    @Before
    public void startBackend() throws Exception {
        backend = new PodcastBackend(0, "stubs/backend/podcasts.tsv");
        // baseUrl is static and shared, so the old value is saved here and put back in
        // stopBackend.
        defaultUrl = PodcastApi.baseUrl;
        PodcastApi.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        PodcastApi.baseUrl = defaultUrl;
        backend.stop();
    }

    @Test
    public void searchFillsEntriesPageByPageUntilTheBackendIsDone() throws Exception {
        ArrayList<PodcastEntry> entries = new ArrayList<>();

        // Each call appends one page to entries. false after page 0 means more pages remain, and
        // true after page 1 means the backend has no more, here after 10 + 1 = 11 results.
        assertFalse(PodcastApi.searchPodcasts(entries, "radio network", 0));
        assertEquals(10, entries.size());
        assertTrue(PodcastApi.searchPodcasts(entries, "radio network", 1));
        assertEquals(11, entries.size());
        PodcastEntry last = entries.get(10);
        assertEquals("p11 Weekend Cycling Example Radio Network http://feeds.example.org/weekend-cycling.xml",
                last.getServerId() + " " + last.getTitle() + " " + last.getArtist() + " " + last.getFeed());
    }

    @Test
    public void uploadedPodcastIsFoundByFeedBySearchAndOnThePopularList() throws Exception {
        String feed = "http://feeds.test/new.xml";
        assertNull(PodcastApi.findIdByFeed(feed));
        Podcast podcast = new Podcast();
        // A non-ASCII letter and quotes in the title check that both survive the upload and the
        // search response.
        podcast.setTitle("Caf\u00e9 \"Talk\"");
        podcast.setArtist("Someone");
        podcast.setFeed(feed);
        podcast.setArt("http://img.test/a.png");

        String id = PodcastApi.uploadPodcast(podcast);

        assertEquals(id, PodcastApi.findIdByFeed(feed));
        ArrayList<PodcastEntry> found = new ArrayList<>();
        // The lowercase query matches the artist Someone, and the upload is expected as the first
        // hit.
        assertTrue(PodcastApi.searchPodcasts(found, "someone", 0));
        assertEquals(id + " Caf\u00e9 \"Talk\"", found.get(0).getServerId() + " " + found.get(0).getTitle());
        ArrayList<PodcastSummary> popular = PodcastApi.parsePodcastList(
                NetworkUtils.fetchDocument(PodcastApi.baseUrl + "/podcasts/popular"));
        PodcastSummary added = popular.get(popular.size() - 1);
        // The popular list is fetched as a raw document and parsed, and the test expects 13
        // entries with the upload last.
        assertEquals(13 + " " + id + " " + feed, popular.size() + " " + added.getId() + " " + added.getFeed());
    }
}
