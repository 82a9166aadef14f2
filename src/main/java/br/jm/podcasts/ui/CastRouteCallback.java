/*
 * Bridges media-router events to the player service for the owning activity. A route that appears
 * within five seconds of the activity's scan start is reselected if its id matches the saved one.
 * Selecting a route saves its id, listens for the unselect broadcast and sends a cast action with
 * the route's extras. Unselecting stops listening and switches playback back to local.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;

import br.jm.podcasts.media.PlayerService;

import java.util.Date;

class CastRouteCallback extends MediaRouter.Callback {

    final MainActivity2 activity;

    CastRouteCallback(MainActivity2 owner) {
        activity = owner;
    }

    @Override
    public void onRouteAdded(MediaRouter router, RouteInfo route) {
        // Only routes reported within 5000 ms of activity.routeScanTime are checked against the
        // saved route id.
        if (new Date().getTime() - activity.routeScanTime <= 5000L) {
            String lastRoute = PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .getString("cast_route", null);
            if (lastRoute != null && route.getId().equals(lastRoute)) {
                router.selectRoute(route);
            }
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, RouteInfo route) {
        // With the scan time at zero, any later onRouteAdded falls far outside the five-second
        // window, so no further route is picked automatically.
        activity.routeScanTime = 0;
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                activity.unselectRouteReceiver, new IntentFilter(
                        "br.jm.podcasts.action.UNSELECT_ROUTE"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("cast_route", route.getId()).apply();
        activity.startService(new Intent(activity, PlayerService.class)
                .setAction("br.jm.podcasts.player.action.CAST")
                .replaceExtras(route.getExtras()));
    }

    @Override
    public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                activity.unselectRouteReceiver);
        activity.startService(new Intent(activity, PlayerService.class)
                .setAction("br.jm.podcasts.player.action.LOCAL"));
    }
}
