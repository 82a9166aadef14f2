/*
 * Sends a click on its view to the activity's back handling, so it acts like pressing Back.
 */
package br.jm.podcasts.ui;

import android.view.View;

class LicensesBackClickListener implements View.OnClickListener {

    final LicensesActivity activity;

    LicensesBackClickListener(LicensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
