/*
 * Stand-in for Google Mobile Ads' AdRequest (Play services ads, not served here): an empty
 * request that AdView takes and does nothing with.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
