/*
 * Closes SubscriptionsErrorActivity when the view this listener is set on is clicked.
 */
package br.jm.podcasts.ui;

import android.view.View;

class ErrorCloseListener implements View.OnClickListener {

    final SubscriptionsErrorActivity activity;

    ErrorCloseListener(SubscriptionsErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
