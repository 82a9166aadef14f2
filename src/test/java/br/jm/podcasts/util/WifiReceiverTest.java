package br.jm.podcasts.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.data.DownloadsContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WifiReceiverTest extends DataTestBase {

    private NotificationManager notifications;

    @Before
    public void wifiUp() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void wifiWithPendingDownloadsRemindsTwiceADayAtMostOrResumesThem() {
        ContentValues download = new ContentValues();
        download.put("error", 0);
        resolver.insert(DownloadsContract.downloadsUri, download);

        wifiConnected();
        assertNotNull(shadowOf(notifications).getNotification(3));
        notifications.cancelAll();
        wifiConnected();
        assertNull(shadowOf(notifications).getNotification(3));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("download_notif_time", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
        wifiConnected();
        assertNotNull(shadowOf(notifications).getNotification(3));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_auto_resume_downloads", true).commit();
        wifiConnected();
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(DownloadService.class.getName() + " br.jm.podcasts.downloads.RESUME",
                started.getComponent().getClassName() + " " + started.getAction());
    }

    @Test
    public void wifiWithNothingToDownloadClearsTheReminder() {
        notifications.notify(3, new Notification());

        wifiConnected();

        assertNull(shadowOf(notifications).getNotification(3));
    }

    /** Sends the Wi-Fi state broadcast the manifest registers WifiReceiver for. */
    private void wifiConnected() {
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
