/*
 * Immutable entry of a popular list, set once in the constructor and read through getters for id,
 * title and feed.
 */
package br.jm.podcasts.model;

/**
 * One podcast of the backend's popular list.
 */
public class PodcastSummary {

    private String id;
    private String title;
    private String feed;
    private boolean hasArtwork;

    public PodcastSummary(String id, String title, String feed, boolean hasArtwork) {
        this.id = id;
        this.title = title;
        this.feed = feed;
        this.hasArtwork = hasArtwork;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFeed() {
        return feed;
    }
}
