// Stand-in for Google Play services analytics (com.google.android.gms.analytics), which can't be
// had here. A tracker keeps the configuration it was made from and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
