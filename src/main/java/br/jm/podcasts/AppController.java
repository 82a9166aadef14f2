/*
 * Keeps one process-wide Application object that other code reaches through getInstance, and
 * lazily builds shared services on it: a Volley request queue, an image loader backed by a
 * BitmapLruCache, and an analytics tracker. It also holds two artwork sizes in fields that mirror
 * default shared preferences, and it starts SubscriptionService and DownloadService through
 * intents. The static instance is set only in onCreate, so getInstance returns null until the
 * Application has been created.
 */
package br.jm.podcasts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.BitmapLruCache;
import br.jm.podcasts.util.DownloadService;
import br.jm.podcasts.util.SubscriptionService;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AppController extends Application {

    private Tracker tracker;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private BitmapLruCache imageCache;
    private static AppController instance;
    /**
     * Both sizes read as 0 from preferences until setArtSizes has stored values at least once.
     */
    private int artNormal, artSmall;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        artNormal = preferences.getInt(AppConstants.ART_NORMAL, 0);
        artSmall = preferences.getInt(AppConstants.ART_SMALL, 0);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public void setArtSizes(int normal, int small) {
        artNormal = normal;
        artSmall = small;
        // apply writes the preferences asynchronously, while the fields above change at once, so
        // the getters see the new sizes immediately.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putInt(AppConstants.ART_NORMAL, artNormal).putInt(AppConstants.ART_SMALL,
                artSmall).apply();
    }

    public int getArtNormal() {
        return artNormal;
    }

    public int getArtSmall() {
        return artSmall;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // This call is made for its side effect: it makes sure the requestQueue field is built
        // before it is handed to the ImageLoader constructor below.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, getImageCache());
        }
        return imageLoader;
    }

    public BitmapLruCache getImageCache() {
        if (imageCache == null) {
            imageCache = new BitmapLruCache();
        }
        return imageCache;
    }

    /**
     * Flag 0 asks for no extra package details; NameNotFoundException is thrown if the package
     * manager cannot find the context's own package.
     */
    public static String getVersionName(Context context)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; its configuration comes
     * from the R.xml.tracker resource.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
        }
        return tracker;
    }

    public void resumeSubscriptions() {
        startService(new Intent(this, SubscriptionService.class).setAction(
                AppConstants.SUBSCRIPTIONS_RESUME));
    }

    /**
     * A null action or null args is left off the intent, so the service can receive an intent that
     * carries neither.
     */
    public void startDownloadService(String action, Bundle args) {
        Intent downloadIntent = new Intent(this, DownloadService.class);
        if (action != null) {
            downloadIntent.setAction(action);
        }
        if (args != null) {
            downloadIntent.putExtras(args);
        }
        startService(downloadIntent);
    }

}
