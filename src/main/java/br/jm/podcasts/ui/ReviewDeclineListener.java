/*
 * Declining the review prompt writes false under pref_didnt_review and stores the constructor's
 * timestamp as the last request time.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ReviewDeclineListener
        implements DialogInterface.OnClickListener {

    final MainActivity2 activity;
    final SharedPreferences preferences;
    final long timestamp;

    ReviewDeclineListener(MainActivity2 owner,
            SharedPreferences prefs, long time) {
        activity = owner;
        preferences = prefs;
        timestamp = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both values go through one editor, so they are applied together.
        preferences.edit().putBoolean("pref_didnt_review", false)
                .putLong("pref_last_rev_req", timestamp)
                .apply();
    }
}
