/*
 * Handles the review dialog being cancelled by saving the timestamp given at construction as the
 * last review request time, written asynchronously through apply.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ReviewCancelListener
        implements DialogInterface.OnCancelListener {

    final MainActivity2 activity;
    final SharedPreferences preferences;
    final long timestamp;

    ReviewCancelListener(MainActivity2 owner,
            SharedPreferences prefs, long time) {
        activity = owner;
        preferences = prefs;
        timestamp = time;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        preferences.edit().putLong("pref_last_rev_req",
                timestamp).apply();
    }
}
