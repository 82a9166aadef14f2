/*
 * Loads subscribed podcasts in the background, one at a time. A RESUME intent calls
 * processNextPodcast, which takes the next podcast still marked as loading from PodcastQueries and
 * runs a SubscribeTask for it. finishLoadedPodcast marks that podcast loaded and chains to the
 * next one. removeFailedPodcast deletes the podcast and records its title, feed and server id.
 * When no podcast is left, the recorded failures go out in one notification that opens
 * SubscriptionsErrorActivity, and the service stops.
 */
package br.jm.podcasts.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.ui.SubscriptionsErrorActivity;

import java.util.ArrayList;

/**
 * The SubscriptionService is responsible for running SubscribeTasks in the background.
 */
public class SubscriptionService extends Service {
  private SubscribeTask                       task;
  /**
   * titles, feeds and serverIds are parallel: index i in each list belongs to the same failed
   * podcast. All three are created together on the first failure.
   */
  private ArrayList<String>                   titles;
  private ArrayList<String>                   feeds;
  private ArrayList<String>                   serverIds;


  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is driven only by start intents.
    return null;
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A RESUME that arrives while a task runs is ignored; the running chain queries for the next
    // loading podcast each time it moves on.
    if (intent.getAction().equals("br.jm.podcasts.subscriptions.RESUME") && task == null)
      processNextPodcast();
    return START_NOT_STICKY;
  }


  /**
   * Starts a task for the next podcast waiting to be loaded. When there is none left, reports the failed
   * subscriptions (if any) and stops the service.
   */
  final void processNextPodcast() {
    Podcast podcast =                        PodcastQueries.getLoadingPodcast(getContentResolver());

    if (podcast != null) {
      task =                                  new SubscribeTask(this, podcast);
      task.execute();
    }
    else {
      // The lists stay null when nothing failed. After reporting they are cleared, so a later run
      // starts empty.
      if (titles != null) {
        if (!titles.isEmpty()) showErrorNotification();

        titles.clear();
        feeds.clear();
        serverIds.clear();
      }

      task = null;
      stopSelf();
    }
  }


  private void showErrorNotification() {
    Bundle data =                             new Bundle();
    data.putStringArrayList("titles", titles);
    data.putStringArrayList("feeds", feeds);
    data.putStringArrayList("serverIds", serverIds);

    NotificationCompat.Builder failedBuilder = new NotificationCompat.Builder(this);
    failedBuilder
      .setTicker(getString(R.string.pod_subs))
      .setContentTitle(getString(R.string.pod_subs))
      .setContentText(getString(R.string.err_subs))
      .setAutoCancel(true)
      .setContentIntent(PendingIntent.getActivity(this, 0,
        new Intent(this, SubscriptionsErrorActivity.class).putExtras(data),
        PendingIntent.FLAG_UPDATE_CURRENT))
      .setSmallIcon(R.drawable.ic_small_icon);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      failedBuilder
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setColor(getResources().getColor(R.color.primary));
    }

    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
      .notify(5, failedBuilder.build());
  }


  /**
   * Deletes the podcast that couldn't have its episodes added because of an error while saving them.
   */
  void removeFailedPodcast(Podcast podcast) {
    try {
      // A delete error is only logged; the podcast is still recorded as failed.
      PodcastQueries.deletePodcast(getContentResolver(), podcast.getId());
    }
    catch (RemoteException | OperationApplicationException e) {
      e.printStackTrace();
    }

    if (titles == null) {
      titles =                                new ArrayList<>();
      feeds =                                 new ArrayList<>();
      serverIds =                             new ArrayList<>();
    }

    titles.add(podcast.getTitle());
    feeds.add(podcast.getFeed());
    serverIds.add(podcast.getServerId());
  }


  /**
   * Marks the podcast as loaded and moves on to the next one.
   */
  void finishLoadedPodcast(int podcastId) {
    PodcastQueries.setPodcastLoaded(getContentResolver(), podcastId);
    processNextPodcast();
  }


  @Override
  public void onDestroy() {
    super.onDestroy();

    if (task != null) {
      // cancel(true) interrupts the running task when the service is destroyed partway through a
      // load.
      if (!task.isCancelled()) task.cancel(true);
      task = null;
    }
  }
}
