package br.jm.podcasts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A podcast, one row of the podcasts table. Callers use several names for the same column
 * (serverId/remoteId, artist/author/provider, art/imageUrl/artwork/artUrl, feed/feedUrl,
 * title/name/folderName, color1/vibrantColor/primaryColor, color2/darkVibrantColor/secondaryColor);
 * each group of names reads one field.
 */
public class Podcast implements Parcelable {

    // -1 means "not subscribed" (PodcastFragment)
    private int id = -1;
    private String serverId;
    private String title;
    private String artist;
    private String art;
    private String feed;
    private String link;
    private String description;
    // -1 means "no colour" (PaletteTask)
    private int color1 = -1;
    private int color2 = -1;
    private boolean loading;
    private boolean removed;
    private boolean header;

    public Podcast() {
    }

    public Podcast(int id, String serverId, String title, String artist, String art, String feed,
                   int color1, int color2, boolean loading) {
        this.id = id;
        this.serverId = serverId;
        this.title = title;
        this.artist = artist;
        this.art = art;
        this.feed = feed;
        this.color1 = color1;
        this.color2 = color2;
        this.loading = loading;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRemoteId() {
        return serverId;
    }

    public void setRemoteId(String remoteId) {
        this.serverId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    // the podcast's media folder is named after its title
    public String getFolderName() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAuthor() {
        return artist;
    }

    public void setAuthor(String author) {
        this.artist = author;
    }

    public String getProvider() {
        return artist;
    }

    public String getArt() {
        return art;
    }

    public String getImageUrl() {
        return art;
    }

    public void setImageUrl(String imageUrl) {
        this.art = imageUrl;
    }

    public String getArtwork() {
        return art;
    }

    public String getArtUrl() {
        return art;
    }

    public void setArtUrl(String artUrl) {
        this.art = artUrl;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getFeedUrl() {
        return feed;
    }

    public void setFeedUrl(String feedUrl) {
        this.feed = feedUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    public int getVibrantColor() {
        return color1;
    }

    public int getDarkVibrantColor() {
        return color2;
    }

    public int getPrimaryColor() {
        return color1;
    }

    public void setPrimaryColor(int color) {
        this.color1 = color;
    }

    public int getSecondaryColor() {
        return color2;
    }

    public void setSecondaryColor(int color) {
        this.color2 = color;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isHeader() {
        return header;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(serverId);
        out.writeString(title);
        out.writeString(artist);
        out.writeString(art);
        out.writeString(feed);
        out.writeString(link);
        out.writeString(description);
        out.writeInt(color1);
        out.writeInt(color2);
        out.writeInt(loading ? 1 : 0);
        out.writeInt(removed ? 1 : 0);
    }

    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            Podcast podcast = new Podcast(in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), 0, 0, false);
            podcast.link = in.readString();
            podcast.description = in.readString();
            podcast.color1 = in.readInt();
            podcast.color2 = in.readInt();
            podcast.loading = in.readInt() == 1;
            podcast.removed = in.readInt() == 1;
            return podcast;
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };
}
