package br.jm.podcasts.util;

import android.text.Html;
import android.util.Xml;

import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * A parser for RSS podcast feeds
 */
public class FeedParser {
    // We don't use namespaces
    private static final String namespace = null;
    private Podcast podcast;
    private ArrayList episodes;
    private String serverId;
    private String feedUrl;

    public FeedParser(String serverId, String feedUrl) {
        this.serverId = serverId;
        this.feedUrl = feedUrl;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public ArrayList getEpisodes() {
        return episodes;
    }

    public boolean isPodcastMissing() {
        return podcast == null;
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parseRss(parser);
        } finally {
            in.close();
        }
    }

    // Parses the contents of an RSS feed
    private void parseRss(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "rss");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "channel":
                    parseChannel(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
    }

    // Parses the contents of a channel and its child tags
    private void parseChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "channel");
        podcast = new Podcast();
        podcast.setServerId(serverId);
        podcast.setFeed(feedUrl);
        episodes = new ArrayList<>();
        boolean usedSubtitle = false;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                case "title":
                    podcast.setTitle(readText(parser, tagName));
                    break;
                case "description":
                    //an already set description is kept unless it came from the subtitle
                    if (podcast.getDescription() == null || usedSubtitle) {
                        String description = readRawText(parser, tagName);
                        if (description != null) {
                            description =
                                    description
                                            .replaceAll("<img(.*?)\\/>", "")
                                            .replaceAll("<img(.*?)<\\/img>", "")
                                            //if <p> not used, replace \n with <br>
                                            .replace("\n", "<br>")
                                            //trim whitespace left over from replacement
                                            .trim();
                            if (description.length() > 0 && Html.fromHtml(description).toString().trim().length() > 0) {
                                //don't save description unless contains non-whitespace content after stripping html
                                podcast.setDescription(description);
                            }
                        }
                    } else {
                        skip(parser);
                    }
                    break;
                case "itunes:subtitle":
                    if (podcast.getDescription() == null) {
                        podcast.setDescription(readRawText(parser, tagName));
                        //if podcast has subtitle, use only for description
                        usedSubtitle = true;
                    } else {
                        skip(parser);
                    }
                    break;
                case "link":
                    //website address
                    podcast.setLink(readText(parser, tagName));
                    break;
                case "itunes:image":
                    //first image found is kept
                    if (podcast.getArt() == null) {
                        //set image url attr
                        podcast.setArt(readAttribute(parser, tagName, "href"));
                    } else {
                        skip(parser);
                    }
                    break;
                case "media:thumbnail":
                    if (podcast.getArt() == null) {
                        podcast.setArt(readAttribute(parser, tagName, "url"));
                    } else {
                        skip(parser);
                    }
                    break;
                case "itunes:author":
                    podcast.setArtist(readText(parser, tagName));
                    break;
                case "itunes:owner":
                    //if no author, use owner name
                    if (podcast.getArtist() == null) {
                        podcast.setArtist(parseOwner(parser));
                    } else {
                        skip(parser);
                    }
                    break;
                case "itunes:summary":
                    podcast.setDescription(readRawText(parser, tagName));
                    break;
                case "item":
                    Episode episode = parseItem(parser);
                    if (episode.getMediaUrl() != null) {
                        episodes.add(episode);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
    }

    // Parses the contents of an episode. If it encounters a title, description, url, or pubDate tag, hands them off
    // to their respective "read" methods for processing. Otherwise, skips the tag.
    private Episode parseItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "item");
        Episode episode = new Episode();
        String pubDate;
        boolean usedSubtitle = false;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                case "title":
                    episode.setTitle(readText(parser, tagName));
                    break;
                case "description":
                    String description = readRawText(parser, tagName);
                    if (description != null) {
                        description =
                                description
                                        .replaceAll("<img(.*?)\\/>", "")
                                        .replaceAll("<img(.*?)<\\/img>", "")
                                        //if <p> not used, replace \n with <br>
                                        .replace("\n", "<br>")
                                        //trim whitespace left over from replacement
                                        .trim();
                        if (description.length() > 0 && Html.fromHtml(description).toString().trim().length() > 0) {
                            //don't save description unless contains non-whitespace content after stripping html
                            episode.setDescription(description);
                        }
                    }
                    break;
                case "itunes:subtitle":
                    if (episode.getDescription() == null) {
                        episode.setDescription(readRawText(parser, tagName));
                        //if episode has subtitle, use only for description
                        usedSubtitle = true;
                    } else {
                        skip(parser);
                    }
                    break;
                case "itunes:summary":
                    if (episode.getDescription() == null || usedSubtitle) {
                        episode.setDescription(readRawText(parser, tagName));
                    } else {
                        skip(parser);
                    }
                    break;
                case "link": //site address
                    episode.setLink(readText(parser, tagName));
                    break;
                case "enclosure": //media url and type
                    parseEnclosure(parser, episode);
                    break;
                case "itunes:duration":
                    String duration = readText(parser, tagName);
                    if (duration != null) {
                        episode.setDuration(FormatUtils.parseDuration(duration));
                    }
                    break;
                case "pubDate":
                    pubDate = readText(parser, tagName);
                    if (pubDate != null) {
                        episode.setDate(pubDate);
                        episode.setDateTime(FormatUtils.parseDateMillis(pubDate));
                    }
                    break;
                case "itunes:image":
                    if (podcast.getArt() == null) {
                        episode.setArt(readAttribute(parser, tagName, "href"));
                    } else {
                        skip(parser);
                    }
                    break;
                case "media:thumbnail":
                    if (podcast.getArt() == null) {
                        episode.setArt(readAttribute(parser, tagName, "url"));
                    } else {
                        skip(parser);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        return episode;
    }

    //read generic text from tags
    private String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String text = null;
        if (parser.next() == XmlPullParser.TEXT) {
            //replace control characters
            text = parser.getText().replaceAll("[\u0000-\u001F]", "");
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return text;
    }

    //read text from tags which may contain html
    private String readRawText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String text = null;
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return text;
    }
    private String readAttribute(XmlPullParser parser, String tag, String attribute) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String value = parser.getAttributeValue(null, attribute);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return value;
    }
    private String parseOwner(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "itunes:owner");
        String name = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "itunes:name":
                    name = readText(parser, "itunes:name");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return name;
    }

    // Parses the attributes of an enclosure into the episode.
    private void parseEnclosure(XmlPullParser parser, Episode episode) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "enclosure");
        String type = parser.getAttributeValue(null, "type");
        // If the type is null, it's not a media enclosure
        if (type != null) {
            episode.setMediaUrl(parser.getAttributeValue(null, "url"));
            //0 for audio, 1 for any other type
            episode.setMediaType(type.contains("audio") ? 0 : 1);
            //drop length if not a number or less than 100 b
            String length = parser.getAttributeValue(null, "length");
            if (length != null) {
                try {
                    if (Integer.parseInt(length) < 100) {
                        length = null;
                    }
                } catch (NumberFormatException e) {
                    length = null;
                }
            }
            episode.setSize(length);
        }
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, namespace, "enclosure");
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags;
    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
