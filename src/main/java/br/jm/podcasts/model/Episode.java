/*
 * Carries one episode's fields between the database, the UI and Parcel-based hand-offs. Two
 * comparators order episodes by dateTime, and the descending one swaps the arguments of the
 * ascending one. writeToParcel and CREATOR must list the fields in exactly the same order and
 * types, so adding a field means changing both together. getDay derives a day key from dateTime
 * for grouping by local date.
 */
package br.jm.podcasts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Comparator;

/**
 * An episode, one row of the episodes table.
 */
public class Episode implements Parcelable {

    public static final Comparator<Episode> DATE_ASC_COMPARATOR = new Comparator<Episode>() {
        @Override
        public int compare(Episode a, Episode b) {
            // Compares explicitly instead of subtracting, because subtracting two longs and
            // narrowing to int can overflow and flip the sign. An unknown date of -1 sorts before
            // any episode with a non-negative dateTime.
            return a.dateTime < b.dateTime ? -1 : (a.dateTime == b.dateTime ? 0 : 1);
        }
    };

    public static final Comparator<Episode> DATE_DESC_COMPARATOR = new Comparator<Episode>() {
        @Override
        public int compare(Episode a, Episode b) {
            // Reversing the arguments gives descending order without a second comparison body;
            // equal dates still give 0.
            return DATE_ASC_COMPARATOR.compare(b, a);
        }
    };

    private int id;
    private String title;
    // the feed's pubDate text
    private String date;
    // -1 means the date is unknown
    private long dateTime = -1;
    private String mediaUrl;
    private String art;
    private String link;
    private String description;
    private boolean saved;
    private boolean starred;
    private String size;
    private int duration;
    private int position;
    // 0 audio, 1 video
    private int mediaType;
    private boolean played;
    private int podcastId;

    public Episode() {
    }

    public Episode(int id, String title, String date, long dateTime, String mediaUrl, String art,
                   String link, String description, boolean saved, boolean starred, String size,
                   int duration, int position, int mediaType, boolean played, int podcastId) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.dateTime = dateTime;
        this.mediaUrl = mediaUrl;
        this.art = art;
        this.link = link;
        this.description = description;
        this.saved = saved;
        this.starred = starred;
        this.size = size;
        this.duration = duration;
        this.position = position;
        this.mediaType = mediaType;
        this.played = played;
        this.podcastId = podcastId;
    }

    /**
     * Shorter constructor for rows read without date, media URL, link or size: those stay null and
     * dateTime is -1. Its argument order differs from the full constructor (starred comes before
     * duration, saved after played), so arguments must be passed in this order.
     */
    public Episode(int id, String title, String art, String description, boolean starred,
                   int duration, int position, int mediaType, boolean played, boolean saved,
                   int podcastId) {
        this(id, title, null, -1, null, art, null, description, saved, starred, null, duration,
                position, mediaType, played, podcastId);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * The start of the local calendar day of the episode's date.
     */
    public long getDay() {
        // Uses the default time zone of Calendar.getInstance, so the same instant can give
        // different day keys on devices in different zones. An unknown dateTime of -1 still gives
        // a value, the start of the local day holding that instant, so callers must check dateTime
        // first.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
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

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVideo() {
        // Only the value 1 counts as video; any other mediaType, not just 0, is treated as not
        // video.
        return mediaType == 1;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public int getPodcastId() {
        return podcastId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(date);
        out.writeLong(dateTime);
        out.writeString(mediaUrl);
        out.writeString(art);
        out.writeString(link);
        out.writeString(description);
        // Booleans travel as the ints 1 or 0 and are read back by comparing with 1.
        out.writeInt(saved ? 1 : 0);
        out.writeInt(starred ? 1 : 0);
        out.writeString(size);
        out.writeInt(duration);
        out.writeInt(position);
        out.writeInt(mediaType);
        out.writeInt(played ? 1 : 0);
        out.writeInt(podcastId);
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            // Values are read in write order and passed straight to the full constructor, whose
            // parameter order matches writeToParcel. Java evaluates arguments left to right, which
            // keeps each read aligned with its write.
            return new Episode(in.readInt(), in.readString(), in.readString(), in.readLong(),
                    in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt() == 1, in.readInt() == 1, in.readString(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt() == 1, in.readInt());
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
