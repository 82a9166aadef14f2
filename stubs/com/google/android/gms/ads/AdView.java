/*
 * Stand-in for Google Mobile Ads' AdView (Play services ads, not served here): a plain view that
 * shows an "Ad" placeholder. loadAd loads nothing and nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
    }
}
