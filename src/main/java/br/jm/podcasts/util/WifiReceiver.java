/*
 * Reacts to Wi-Fi broadcasts that carry EXTRA_NETWORK_INFO. When the network is connected,
 * NetworkUtils reports one available and DownloadQueue has pending items, it either starts
 * DownloadService with RESUME (if auto-resume is on) or posts a reminder at most once every 12
 * hours. In every other case it removes that reminder. The reminder and DownloadService's RESUME
 * handling share notification id 3.
 */
package br.jm.podcasts.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;

import java.util.Date;

public class WifiReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    NetworkInfo networkInfo =                 intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

    // A broadcast without network info is ignored and leaves any reminder in place.
    if (networkInfo != null) {
      // If any of these checks fails, for example when disconnected or with nothing pending, the
      // reminder under id 3 is cancelled.
      if (networkInfo.isConnected() && NetworkUtils.isNetworkAvailable(context, true)
         && DownloadQueue.countPending(context.getContentResolver()) > 0) {
        // Context is now connected to WIFI + there are downloads to make.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.getBoolean("pref_auto_resume_downloads", false))
          context.startService(new Intent(context, DownloadService.class)
            .setAction("br.jm.podcasts.downloads.RESUME"));
        else {
          long lastNotified =
            sharedPreferences.getLong("download_notif_time", -1);

          // -1 means no reminder has been shown yet. 12 hours is 12*60*60*1000 = 43,200,000 ms, so
          // a reminder 5 hours ago blocks a new one and a reminder 13 hours ago allows it.
          if (lastNotified == -1
           || new Date().getTime() - lastNotified >= 12L * 60L * 60L * 1000L) {
            showDownloadReminder(context);
            // apply saves the time asynchronously.
            sharedPreferences
              .edit()
                .putLong("download_notif_time", new Date().getTime())
              .apply();
          }
        }
      }
      else ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
            .cancel(3);
    }
  }


  private void showDownloadReminder(Context context) {
    NotificationCompat.Builder reminderBuilder =
        new NotificationCompat.Builder(context);
    // Tapping opens the downloads screen. The action button sends RESUME to DownloadService, which
    // also cancels this reminder.
    reminderBuilder
      .setTicker(context.getString(R.string.eps_to_down))
      .setContentTitle(context.getString(R.string.eps_to_down))
      .setContentText(context.getString(R.string.tap_see_them))
      .setContentIntent(PendingIntent.getActivity(context, 0,
        new Intent(context, MainActivity.class)
          .setAction("br.jm.podcasts.action.VIEW_DOWNLOADS"), 0))
      .setAutoCancel(true)
      .setSmallIcon(R.drawable.ic_small_icon)
      .addAction(R.drawable.ic_file_download_white_24dp,
        context.getString(R.string.start_downloads),
        PendingIntent.getService(context, 0,
          new Intent(context, DownloadService.class)
            .setAction("br.jm.podcasts.downloads.RESUME"), 0));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      reminderBuilder
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setColor(context.getResources().getColor(R.color.primary));
    }

    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
      .notify(3, reminderBuilder.build());
  }
}
