/*
 * The later choice of the review dialog only records the constructor's timestamp as the last
 * review request time; pref_didnt_review is left unchanged, unlike the rate and decline listeners.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ReviewLaterListener
        implements DialogInterface.OnClickListener {

    final MainActivity2 activity;
    final SharedPreferences preferences;
    final long timestamp;

    ReviewLaterListener(MainActivity2 owner,
            SharedPreferences prefs, long time) {
        activity = owner;
        preferences = prefs;
        timestamp = time;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        preferences.edit().putLong("pref_last_rev_req",
                timestamp).apply();
    }
}
