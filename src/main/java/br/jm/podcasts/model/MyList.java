/*
 * Value object for a user-defined episode list: its name, its filter settings, and flags for
 * auto-download and whether it draws from all podcasts. The filters can change through setters,
 * while id and name are fixed at construction. Parcel support keeps writeToParcel and CREATOR in
 * the same field order. getPeriodMillis turns a datePeriod code into a time span for date
 * filtering.
 */
package br.jm.podcasts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user list and its filters, one row of the lists table. state is a bitmask (1 unplayed,
 * 2 started, 4 finished; 7 = any); media, saved and datePeriod use -1 for "any".
 */
public class MyList implements Parcelable {

    private int id;
    private String name;
    private int state;
    private int media;
    private int saved;
    private int datePeriod;
    private boolean starred;
    private boolean autoDownload;
    private boolean fromAll;

    public MyList(int id, String name, int state, int media, int saved, int datePeriod,
                  boolean starred, boolean autoDownload, boolean fromAll) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.media = media;
        this.saved = saved;
        this.datePeriod = datePeriod;
        this.starred = starred;
        this.autoDownload = autoDownload;
        this.fromAll = fromAll;
    }

    /**
     * Date period 0 to 3 is the last day, week, month or year.
     */
    public static long getPeriodMillis(int period) {
        // The long literal forces long arithmetic. One day is 86,400,000 ms, which fits an int,
        // but 365 days is 31,536,000,000 ms, which would overflow if computed in int.
        long day = 24L * 60 * 60 * 1000;
        switch (period) {
            case 0:
                return day;
            case 1:
                return 7 * day;
            case 2:
                // A month is taken as a fixed 30 days: 30 × 86,400,000 = 2,592,000,000 ms.
                return 30 * day;
            case 3:
                return 365 * day;
        }
        // Any other code, including the -1 "any" value, gives a span of 0 rather than an error.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getDatePeriod() {
        return datePeriod;
    }

    public void setDatePeriod(int datePeriod) {
        this.datePeriod = datePeriod;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isFromAll() {
        return fromAll;
    }

    public void setFromAll(boolean fromAll) {
        this.fromAll = fromAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(state);
        out.writeInt(media);
        out.writeInt(saved);
        out.writeInt(datePeriod);
        out.writeInt(starred ? 1 : 0);
        out.writeInt(autoDownload ? 1 : 0);
        out.writeInt(fromAll ? 1 : 0);
    }

    public static final Creator<MyList> CREATOR = new Creator<MyList>() {
        @Override
        public MyList createFromParcel(Parcel in) {
            // Read order matches writeToParcel, and the three booleans come back as ints compared
            // with 1.
            return new MyList(in.readInt(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt() == 1, in.readInt() == 1,
                    in.readInt() == 1);
        }

        @Override
        public MyList[] newArray(int size) {
            return new MyList[size];
        }
    };
}
