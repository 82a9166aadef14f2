/*
 * Receiver that selects the media router's default route, which unselects any cast route; the
 * intent's contents are ignored.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RouteReceiver extends BroadcastReceiver {

    final MainActivity2 activity;

    RouteReceiver(MainActivity2 owner) {
        activity = owner;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // Fall back to the default route.
        activity.mediaRouter
                .selectRoute(activity.mediaRouter.getDefaultRoute());
    }
}
