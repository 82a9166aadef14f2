/*
 * Immutable search result whose accessors use catalogue-style names: getServerId returns id and
 * getArtist returns provider, the same getter names Podcast has.
 */
package br.jm.podcasts.model;

/**
 * One result row of a backend search. id is the server id.
 */
public class PodcastEntry {

    private String id;
    private String title;
    private String provider;
    private String feed;

    public PodcastEntry(String id, String title, String provider, String feed) {
        this.id = id;
        this.title = title;
        this.provider = provider;
        this.feed = feed;
    }

    public String getServerId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return provider;
    }

    public String getFeed() {
        return feed;
    }

}
