package br.jm.podcasts.model;

/**
 * One row of the play queue. order and itemOrder name the same item_order column.
 */
public class QueueItem {

    private int id = -1;
    private int episodeId;
    private int podcastId;
    private String episode;
    private String podcast;
    private int order;

    public QueueItem(int id, int episodeId, int podcastId, String episode, String podcast,
                     int order) {
        this(episodeId, podcastId, episode, podcast, order);
        this.id = id;
    }

    public QueueItem(int episodeId, int podcastId, String episode, String podcast, int order) {
        this.episodeId = episodeId;
        this.podcastId = podcastId;
        this.episode = episode;
        this.podcast = podcast;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public int getPodcastId() {
        return podcastId;
    }

    public String getEpisode() {
        return episode;
    }

    public String getPodcast() {
        return podcast;
    }

    public String getEpisodeTitle() {
        return episode;
    }

    public String getPodcastTitle() {
        return podcast;
    }

    public int getOrder() {
        return order;
    }

    public int getItemOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
