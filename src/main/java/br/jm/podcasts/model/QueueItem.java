/*
 * Value holder for a play-queue row. Only itemOrder can change after construction, through
 * setItemOrder; every other field is fixed.
 */
package br.jm.podcasts.model;

/**
 * One row of the play queue, ordered by item_order.
 */
public class QueueItem {

    /**
     * Stays -1 when the shorter constructor builds an item that has no stored row yet.
     */
    private int id = -1;
    private int episodeId;
    private int podcastId;
    private String episodeTitle;
    private String podcastTitle;
    private int itemOrder;

    public QueueItem(int id, int episodeId, int podcastId, String episodeTitle, String podcastTitle,
                     int itemOrder) {
        // The other fields are filled by delegation first, then the id replaces the -1 default.
        this(episodeId, podcastId, episodeTitle, podcastTitle, itemOrder);
        this.id = id;
    }

    public QueueItem(int episodeId, int podcastId, String episodeTitle, String podcastTitle, int itemOrder) {
        this.episodeId = episodeId;
        this.podcastId = podcastId;
        this.episodeTitle = episodeTitle;
        this.podcastTitle = podcastTitle;
        this.itemOrder = itemOrder;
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

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }
}
