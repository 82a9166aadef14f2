/*
 * Serves a fixed RSS document from a LocalHttp server and checks what NetworkUtils.fetchFeed
 * builds from it: the channel becomes one Podcast, and each item with an enclosure becomes an
 * Episode. Each test registers a path with put and fetches it through url, and the server is
 * closed after every test. FEED is package-visible because SubscriptionServiceTest reuses it with
 * a local image URL swapped in.
 */
package br.jm.podcasts.util;

import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * The channel has an escaped HTML description and iTunes owner and image tags; the three items
     * cover audio with full metadata, video with only an enclosure, and an item with no enclosure
     * at all.
     */
    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>\n"
            + "<title>Test Cast</title><link>http://site.test/</link>\n"
            + "<description>About &lt;b&gt;things&lt;/b&gt;</description>\n"
            + "<itunes:owner><itunes:name>Owner Name</itunes:name></itunes:owner>\n"
            + "<itunes:image href=\"http://img.test/cover.png\"/>\n"
            + "<item><title>Talk</title><link>http://site.test/1</link><description>Notes</description>\n"
            + "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate><itunes:duration>1:02:03</itunes:duration>\n"
            + "<enclosure url=\"http://media.test/1.mp3\" type=\"audio/mpeg\" length=\"12345\"/></item>\n"
            + "<item><title>Clip</title><enclosure url=\"http://media.test/2.mp4\" type=\"video/mp4\" length=\"50\"/></item>\n"
            + "<item><title>No media</title></item>\n"
            + "</channel></rss>";

    private final LocalHttp http = new LocalHttp();

    /**
     * An empty constructor that declares Exception lets field initializers such as the LocalHttp
     * one throw checked exceptions.
     */
    public FeedParserTest() throws Exception {
    }

    @After
    public void close() {
        http.close();
    }

    @Test
    public void feedBecomesAPodcastAndItsEpisodesWithEnclosures() throws Exception {
        http.put("/feed.xml", FEED.getBytes(StandardCharsets.UTF_8), "application/rss+xml");

        FeedParser parser = NetworkUtils.fetchFeed("server-1", http.url("/feed.xml"));

        Podcast p = parser.getPodcast();
        // The fields are joined with | so that one assertion shows every mismatch at once. The
        // expected description has the &lt; and &gt; entities decoded, the art comes from the
        // itunes:image href, and the artist comes from the itunes:owner name.
        assertEquals("Test Cast|About <b>things</b>|http://site.test/|http://img.test/cover.png|Owner Name|server-1|"
                        + http.url("/feed.xml"),
                p.getTitle() + "|" + p.getDescription() + "|" + p.getLink() + "|" + p.getArt() + "|"
                        + p.getArtist() + "|" + p.getServerId() + "|" + p.getFeed());
        ArrayList<Episode> episodes = parser.getEpisodes();
        // Only two of the three items are expected, because the item without an enclosure yields
        // no Episode.
        assertEquals(2, episodes.size());
        Episode talk = episodes.get(0);
        // Media type 0 goes with audio/mpeg here, and the size is the enclosure length. Duration
        // 1:02:03 is 3600 + 120 + 3 = 3723 seconds, stored as 3723000 milliseconds, and the last
        // field is the pubDate in epoch milliseconds.
        assertEquals("Talk|Notes|http://site.test/1|http://media.test/1.mp3|0|12345|3723000|1704189600000",
                talk.getTitle() + "|" + talk.getDescription() + "|" + talk.getLink() + "|" + talk.getMediaUrl()
                        + "|" + talk.getMediaType() + "|" + talk.getSize() + "|" + talk.getDuration() + "|"
                        + talk.getDateTime());
        Episode clip = episodes.get(1);
        // The video enclosure gives media type 1. The test expects a null size despite the length
        // attribute, and -1 as the date when pubDate is absent.
        assertEquals("Clip|1|null|-1", clip.getTitle() + "|" + clip.getMediaType() + "|" + clip.getSize()
                + "|" + clip.getDateTime());
    }

    @Test
    public void feedWithoutAChannelHasNoPodcast() throws Exception {
        http.put("/empty.xml", "<rss version=\"2.0\"></rss>".getBytes(StandardCharsets.UTF_8), "text/xml");

        // A document with no channel element is reported through isPodcastMissing rather than an
        // exception, and a null server id is accepted.
        assertTrue(NetworkUtils.fetchFeed(null, http.url("/empty.xml")).isPodcastMissing());
    }
}
