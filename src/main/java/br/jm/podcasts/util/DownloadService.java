/*
 * Runs queued episode downloads as a foreground service, one at a time. Commands arrive as intent
 * actions in onStartCommand. showDownloadNotification takes the first pending item from
 * DownloadQueue, starts a DownloadTask on the thread pool and posts the progress notification.
 * cancelDownload stops the current task and then either moves on to the next item or shuts the
 * service down. currentTask is the shared state: while it is set no second download starts, and
 * bound clients read the current episode and progress through the binder.
 */
package br.jm.podcasts.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.ui.MainActivity;

import java.util.ArrayList;

public class DownloadService extends Service {
  /**
   * A single binder, created along with the service, is returned to every client that binds.
   */
  private final IBinder binder =              new DownloadBinder(this);
  NotificationManager notificationManager;
  Notification.Builder                  notificationBuilder;
  /**
   * The only download in flight; showDownloadNotification sets it and cancelDownload clears it.
   */
  DownloadTask                          currentTask;
  ContentResolver                       contentResolver;
  LocalBroadcastManager                 broadcastManager;
  /**
   * progress and fileSize start at -1 in onCreate and are only read in this class, through the
   * getters; package access lets other code in the package assign them.
   */
  int                                   progress;
  int                                   fileSize;


  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }


  @Override
  public void onCreate() {
    super.onCreate();

    notificationManager =                     (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    contentResolver =                         getContentResolver();
    broadcastManager =                        LocalBroadcastManager.getInstance(this);
    currentTask =                             null;
    progress =                                -1;
    fileSize =                                -1;
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    switch (intent.getAction()) {
      case "br.jm.podcasts.downloads.RESUME":
        NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the reminder WifiReceiver posts under id 3 and the finished notice posted under
        // id 4 before resuming.
        notificationManager.cancel(3);
        notificationManager.cancel(4);
        // Starts a download only when none is running, so a repeated RESUME does not start a
        // second task.
        showDownloadNotification();
        break;

      case "br.jm.podcasts.downloads.CANCEL_ALL":
        // Stops the running download and the whole service without moving on to the next item.
        cancelDownload(false);
        break;

      case "br.jm.podcasts.downloads.CANCEL_CURRENT":
        // Drops the running download and goes straight on to the next pending item.
        cancelDownload(true);
        break;

      case "br.jm.podcasts.downloads.CANCEL_BY_PODCAST":
        // The CANCEL_BY cases cancel only on a match: with a podcast 7 episode running, an intent
        // carrying 7 skips to the next item and one carrying 9 changes nothing. With nothing
        // running the service simply stops.
        if (currentTask != null) {
          if (intent.getIntExtra("podcast", -1) ==
              currentTask.getEpisode().getPodcastId())
            cancelDownload(true);
        }
        else stopSelf();
        break;

      case "br.jm.podcasts.downloads.CANCEL_BY_PODCASTS":
        if (currentTask != null) {
          ArrayList<Integer> podcasts =
            intent.getIntegerArrayListExtra("podcasts");
          if (podcasts.contains(currentTask.getEpisode().getPodcastId()))
            cancelDownload(true);
        }
        else stopSelf();
        break;

      case "br.jm.podcasts.downloads.CANCEL_BY_EPISODE":
        if (currentTask != null) {
          if (intent.getIntExtra("episode", -1) ==
             currentTask.getEpisode().getEpisodeId())
            cancelDownload(true);
        }
        else stopSelf();
        break;

      case "br.jm.podcasts.downloads.CANCEL_BY_EPISODES":
        if (currentTask != null) {
          ArrayList<Integer> episodes =
            intent.getIntegerArrayListExtra("episodes");
          if (episodes.contains(currentTask.getEpisode().getEpisodeId()))
            cancelDownload(true);
        }
        else stopSelf();
        break;
    }

    // If the process is killed, the system does not recreate the service; downloads continue only
    // after a new start command.
    return START_NOT_STICKY;
  }


  public boolean isDownloading() {
    return currentTask != null;
  }


  void showDownloadNotification() {
    if (currentTask == null) {
      DownloadItem downloadItem =             DownloadQueue.getFirstPending(contentResolver);

      if (downloadItem != null) {
        // The builder and its cancel action are created once. Later calls reset only the title,
        // the episode text and an indeterminate bar at 0%.
        if (notificationBuilder == null) {
          notificationBuilder =               new Notification.Builder(this)
            .setTicker(getString(R.string.downloading_eps))
            .setContentTitle(getString(R.string.downloading_eps))
            .setContentText(downloadItem.getEpisodeTitle())
            .setContentInfo("0%")
            .setProgress(100, 0, true)
            .setSmallIcon(R.drawable.ic_small_icon)
            .setContentIntent(PendingIntent.getActivity(this, 0,
              new Intent(AppController.getInstance(), MainActivity.class)
                .setAction("br.jm.podcasts.action.VIEW_DOWNLOADS"), 0))
            .addAction(R.drawable.ic_close_white_24dp,
              getString(R.string.cancel), PendingIntent.getService(
                this, 0, new Intent(this, DownloadService.class)
                .setAction("br.jm.podcasts.downloads.CANCEL_ALL"), 0));
        }
        else {
          notificationBuilder
            .setContentTitle(getString(R.string.downloading_eps))
            .setContentText(downloadItem.getEpisodeTitle())
            .setContentInfo("0%")
            .setProgress(100, 0, true);
        }

        // These setters exist only from the API levels checked, hence the guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
          notificationBuilder.setLocalOnly(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          notificationBuilder
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setCategory(Notification.CATEGORY_PROGRESS)
            .setColor(getResources().getColor(R.color.primary));
        }

        currentTask =                         new DownloadTask(this, downloadItem);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so other
        // AsyncTasks are not queued behind a long download.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The progress notification is tied to the foreground state under id 2, and
        // stopForeground(true) in cancelDownload removes it.
        startForeground(2, notificationBuilder.build());

        // commit writes the flag synchronously; cancelDownload sets it back to false.
        PreferenceManager.getDefaultSharedPreferences(this)
          .edit()
            .putBoolean("downloading", true)
          .commit();
      }
      else {
        // The queue is empty here. Failures are counted before cancelDownload(false) resets them
        // through resetFailedErrors, so the notice still reflects this run.
        int                                   failed =
          DownloadQueue.countFailed(getContentResolver());
        NotificationCompat.Builder            finishedBuilder =
                  new NotificationCompat.Builder(this);
        finishedBuilder
          .setTicker(getString(R.string.downs_finished))
          .setContentTitle(getString(R.string.downs_finished))
          .setAutoCancel(true)
          .setSmallIcon(R.drawable.ic_small_icon);

        // With failures, tapping the notice opens the downloads screen; otherwise it has no tap
        // target.
        if (failed > 0) {
          finishedBuilder
            .setContentText(getString(R.string.err_downs))
            .setContentIntent(PendingIntent.getActivity(this, 0,
              new Intent(this, MainActivity.class)
                .setAction("br.jm.podcasts.action.VIEW_DOWNLOADS"), 0));
        }
        else finishedBuilder.setContentText(getString(R.string.eps_saved));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          finishedBuilder
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setColor(getResources().getColor(R.color.primary));
        }

        NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(4, finishedBuilder.build());
        // No task is running at this point, so this sends a plain cancelled update, clears the
        // flag and stops the service.
        cancelDownload(false);
      }
    }
  }


  public void cancelDownload(boolean showAnotherNotif) {
    if (currentTask != null) {
      // cancel(true) also interrupts the task's thread. The reference is dropped at once, without
      // waiting for the task to end.
      currentTask.cancel(true);
      DownloadItem downloadItem =             currentTask.getEpisode();
      currentTask =                           null;

      // The broadcast carries the cancelled episode id; the branch with no task omits that extra.
      broadcastManager.sendBroadcast(new Intent("br.jm.podcasts.downloads.UPDATE_UI")
        .putExtra("cancelled", true)
        .putExtra("episode", downloadItem.getEpisodeId()));
    }
    else {
      broadcastManager.sendBroadcast(new Intent("br.jm.podcasts.downloads.UPDATE_UI")
        .putExtra("cancelled", true));
    }

    PreferenceManager.getDefaultSharedPreferences(this)
      .edit()
        .putBoolean("downloading", false)
      .commit();

    // true chains to the next pending item, which can end in the finished notice and a later
    // cancelDownload(false). false resets failed entries, removes the foreground notification and
    // stops the service.
    if (showAnotherNotif) showDownloadNotification();
    else {
      DownloadQueue.resetFailedErrors(contentResolver);

      stopForeground(true);
      stopSelf();
    }
  }


  public int getCurrentEpisodeId() {
    // Returns -1 when nothing is downloading.
    return currentTask == null ? -1 : currentTask.getEpisode().getEpisodeId();
  }


  public int getProgress() {
    return progress;
  }


  public int getFileSize() {
    return fileSize;
  }
}
