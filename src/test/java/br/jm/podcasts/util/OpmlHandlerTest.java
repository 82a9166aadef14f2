/*
 * Checks OpmlHandler against a real file: readOpml writes OPML text to the cache directory and
 * parses it through a file Uri, then the tests import chosen outlines with importSelected. The
 * checked positions index the flattened title list. The feeds passed in are those already in the
 * provider, and matching outlines are skipped. DataTestBase supplies the resolver and context,
 * plus the rows and count helpers used to inspect the podcasts table.
 */
package br.jm.podcasts.util;

import android.net.Uri;
import android.util.SparseBooleanArray;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.model.Podcast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OpmlHandlerTest extends DataTestBase {

    @Test
    public void checkedFeedsNotYetSubscribedBecomeLoadingPodcasts() throws Exception {
        OpmlHandler opml = readOpml("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>Feeds</title></head><body>"
                + "<outline text=\"A\" type=\"rss\" xmlUrl=\"http://a.test/feed\"/>"
                + "<outline text=\"Group\"><outline text=\"B\" type=\"rss\" xmlUrl=\"http://b.test/feed\"/>"
                + "<outline text=\"C\" type=\"rss\" xmlUrl=\"http://c.test/feed\"/></outline>"
                + "<outline text=\"D\" type=\"rss\" xmlUrl=\"http://d.test/feed\"/></body></opml>");
        // Nested outlines are flattened in document order, and the Group outline, which has no
        // xmlUrl, gets no entry, so positions 0 to 3 are A, B, C and D.
        assertEquals(Arrays.asList("A", "B", "C", "D"), opml.getTitles());
        PodcastQueries.insertPodcast(resolver, subscribed("http://b.test/feed"));

        // Positions 0, 1 and 3 pick A, B and D. B is already subscribed, so only A and D are
        // added, with their outline titles and loading set to 1; C stays unchecked.
        assertTrue(opml.importSelected(resolver, checked(0, 1, 3), PodcastQueries.getPodcastFeeds(resolver)));

        // The pre-existing B row keeps a null title and loading 0, because subscribed sets only
        // the feed.
        assertEquals(Arrays.asList("null http://b.test/feed 0", "D http://d.test/feed 1", "A http://a.test/feed 1"),
                rows(PodcastsContract.podcastsUri, new String[]{"title", "feed", "loading"}, null));
    }

    @Test
    public void importWithNothingNewAddsNothingAndWithNothingCheckedFails() throws Exception {
        OpmlHandler opml = readOpml("<opml><body><outline text=\"A\" xmlUrl=\"http://a.test/feed\"/></body></opml>");
        PodcastQueries.insertPodcast(resolver, subscribed("http://a.test/feed"));

        // importSelected returns true when something was checked, even if every checked feed is
        // already subscribed, and false when nothing was checked; either way no row is added.
        assertTrue(opml.importSelected(resolver, checked(0), PodcastQueries.getPodcastFeeds(resolver)));
        assertFalse(opml.importSelected(resolver, checked(), PodcastQueries.getPodcastFeeds(resolver)));
        assertEquals(1, count(PodcastsContract.podcastsUri, null));
    }

    private OpmlHandler readOpml(String text) throws Exception {
        File file = new File(context.getCacheDir(), "feeds.opml");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        OpmlHandler opml = new OpmlHandler(Uri.fromFile(file));
        opml.readOpml(resolver);
        return opml;
    }

    private static Podcast subscribed(String feed) {
        Podcast podcast = new Podcast();
        podcast.setFeed(feed);
        return podcast;
    }

    /**
     * Marks each given position true; unlisted positions are absent and read as unchecked.
     */
    private static SparseBooleanArray checked(int... positions) {
        SparseBooleanArray checked = new SparseBooleanArray();
        for (int position : positions) checked.put(position, true);
        return checked;
    }
}
