/*
 * Draws the home-screen widget from the head of the play queue and the player state saved in the
 * default shared preferences. onReceive turns the app's own refresh broadcast into a call to
 * onUpdate. onUpdate rereads everything on each redraw, fills one RemoteViews and pushes it to
 * every placed instance, so the widget keeps no state of its own.
 */
package br.jm.podcasts.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.ui.MainActivity;

/**
 * Home-screen widget: the head of the play queue with a play/pause button. It is redrawn on
 * APPWIDGET_UPDATE and on the explicit br.jm.podcasts.ACTION_MANUAL_UPDATE that PlayerService and
 * the player send, from the queue and the pref_service_state PlayerService writes (8 playing).
 */
public class SimpleWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("br.jm.podcasts.ACTION_MANUAL_UPDATE".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // That broadcast carries no widget ids, so every instance of this provider is looked
            // up; with none placed, the array is empty.
            onUpdate(context, manager,
                    manager.getAppWidgetIds(new ComponentName(context, SimpleWidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ContentResolver resolver = context.getContentResolver();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_simple);

        // An empty queue shows its message and no podcast.
        int episodeId = QueueQueries.getFirstQueueEpisodeId(resolver);
        // A -1 id, or a queued id whose episode can't be loaded, falls through to the empty
        // branch.
        Episode episode = episodeId != -1 ? EpisodeDao.getEpisode(resolver, episodeId) : null;
        if (episode != null) {
            views.setTextViewText(R.id.widget_episode, episode.getTitle());
            views.setTextViewText(R.id.widget_podcast,
                    PodcastQueries.getPodcastInfo(resolver, episode.getPodcastId())[0]);
        } else {
            views.setTextViewText(R.id.widget_episode, context.getString(R.string.queue_empty));
            views.setTextViewText(R.id.widget_podcast, null);
        }

        // 6 applies only when the preference was never written; any value but 8 shows the play
        // icon.
        int state = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_service_state", 6);
        views.setImageViewResource(R.id.widget_toggle,
                state == 8 ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);

        // The button starts PlayerService with the toggle action, and the rest of the widget opens
        // MainActivity. Both use request code 0 without clashing, because service and activity
        // PendingIntents are told apart.
        views.setOnClickPendingIntent(R.id.widget_toggle, PendingIntent.getService(context, 0,
                new Intent(context, PlayerService.class).setAction(PlayerService.ACTION_TOGGLE_PLAYBACK), 0));
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0));

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
