/*
 * Rating from the review dialog records the same preference changes as declining,
 * pref_didnt_review false and the last request timestamp, then opens the url_store string with a
 * view intent.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import br.jm.podcasts.free.R;

class ReviewRateListener
        implements DialogInterface.OnClickListener {

    final MainActivity2 activity;
    final SharedPreferences preferences;
    final long timestamp;

    ReviewRateListener(MainActivity2 owner,
            SharedPreferences prefs, long time) {
        activity = owner;
        preferences = prefs;
        timestamp = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preferences.edit().putBoolean("pref_didnt_review", false)
                .putLong("pref_last_rev_req", timestamp)
                .apply();
        // Preferences are applied before launching, so they are recorded even if starting the
        // activity fails.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(activity.getString(R.string.url_store))));
    }
}
