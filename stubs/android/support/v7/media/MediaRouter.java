/*
 * Stand-in for mediarouter-v7's MediaRouter (not served here). It offers the default route and one
 * Cast device route, whose extras hold its CastDevice; the Cast route is found when a callback
 * first asks for discovery. Selecting a route tells the callbacks whose selector the old or new
 * route matches (a Cast route matches any Cast category, whatever its app id). One router per
 * application.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    private static MediaRouter instance;

    private final Context context;
    private final RouteInfo defaultRoute =
            new RouteInfo("DEFAULT_ROUTE", "Phone", null, "android.media.intent.category.LIVE_AUDIO");
    private final RouteInfo castRoute;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private RouteInfo selectedRoute = defaultRoute;

    private MediaRouter(Context context) {
        this.context = context;
        Bundle extras = new Bundle();
        new CastDevice("Cast device").putInBundle(extras);
        castRoute = new RouteInfo("CAST_DEVICE_ROUTE", "Cast device", extras, CastMediaControlIntent.CATEGORY_CAST);
        routes.add(defaultRoute);
    }

    public static MediaRouter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MediaRouter(context.getApplicationContext());
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        RouteInfo oldRoute = selectedRoute;
        selectedRoute = route;
        for (Map.Entry<Callback, MediaRouteSelector> c : new ArrayList<>(callbacks.entrySet())) {
            if (oldRoute.matchesSelector(c.getValue())) {
                c.getKey().onRouteUnselected(this, oldRoute);
            }
            if (route.matchesSelector(c.getValue())) {
                c.getKey().onRouteSelected(this, route);
            }
        }
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
        if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0 && !routes.contains(castRoute)) {
            routes.add(castRoute);
            for (Map.Entry<Callback, MediaRouteSelector> c : new ArrayList<>(callbacks.entrySet())) {
                if (castRoute.matchesSelector(c.getValue())) {
                    c.getKey().onRouteAdded(this, castRoute);
                }
            }
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public static class RouteInfo {

        private final String id;
        private final String name;
        private final Bundle extras;
        private final String category;

        RouteInfo(String id, String name, Bundle extras, String category) {
            this.id = id;
            this.name = name;
            this.extras = extras;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String c : selector.controlCategories) {
                if (c.startsWith(category)) {
                    return true;
                }
            }
            return false;
        }
    }

    public abstract static class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
