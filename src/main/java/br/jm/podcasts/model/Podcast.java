/*
 * Holds one podcast's catalog data and display colours for the UI and for Parcel hand-offs. id,
 * color1 and color2 start at -1, so an unsaved podcast and one without colours can be told apart.
 * writeToParcel writes twelve values. CREATOR reads the first six through the constructor and
 * assigns the rest directly, so both sides must keep the same order.
 */
package br.jm.podcasts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A podcast, one row of the podcasts table. color1 and color2 are the vibrant and dark vibrant
 * colours of its art.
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
    /**
     * Shares color1's -1 default, so a fresh podcast has neither colour.
     */
    private int color2 = -1;
    private boolean loading;
    private boolean removed;
    private boolean header;

    public Podcast() {
    }

    /**
     * Takes no link, description, removed or header. link and description stay null until set, and
     * removed and header stay false.
     */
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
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

    public void setColor1(int color1) {
        this.color1 = color1;
    }

    public void setColor2(int color2) {
        this.color2 = color2;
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
            // The constructor gets placeholder colours 0 and loading false, which are overwritten
            // from the parcel right after. link and description are read in between because they
            // were written before the colours.
            Podcast podcast = new Podcast(in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), 0, 0, false);
            podcast.link = in.readString();
            podcast.description = in.readString();
            podcast.color1 = in.readInt();
            podcast.color2 = in.readInt();
            podcast.loading = in.readInt() == 1;
            // header is not written to the parcel, so a restored podcast always has header false.
            podcast.removed = in.readInt() == 1;
            return podcast;
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };
}
