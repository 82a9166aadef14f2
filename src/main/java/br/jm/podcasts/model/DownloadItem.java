/*
 * Plain value holder for a download-queue row. It is built either from a stored row with its id,
 * or as a new entry that has no id yet. All fields are set only in the constructors and read
 * through getters.
 */
package br.jm.podcasts.model;

/**
 * One row of the download queue. error: 0 pending, 1 retry, 2 failed.
 */
public class DownloadItem {

    /**
     * Stays -1 when the shorter constructor is used, which marks an item without a row id yet.
     */
    private int id = -1;
    private int episodeId;
    private int podcastId;
    private String episodeTitle;
    private String podcastTitle;
    private String url;
    /**
     * The queue position exactly as the caller gave it; nothing here keeps orders unique.
     */
    private int downloadOrder;
    private int error;

    public DownloadItem(int id, int episodeId, int podcastId, String episodeTitle,
                        String podcastTitle, String url, int downloadOrder, int error) {
        // The shared fields are filled by the delegated constructor first, then the id overwrites
        // the -1 default.
        this(episodeId, podcastId, episodeTitle, podcastTitle, url, downloadOrder, error);
        this.id = id;
    }

    public DownloadItem(int episodeId, int podcastId, String episodeTitle, String podcastTitle,
                        String url, int downloadOrder, int error) {
        this.episodeId = episodeId;
        this.podcastId = podcastId;
        this.episodeTitle = episodeTitle;
        this.podcastTitle = podcastTitle;
        this.url = url;
        this.downloadOrder = downloadOrder;
        this.error = error;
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

    public String getUrl() {
        return url;
    }

    public int getDownloadOrder() {
        return downloadOrder;
    }

    public int getError() {
        return error;
    }

}
