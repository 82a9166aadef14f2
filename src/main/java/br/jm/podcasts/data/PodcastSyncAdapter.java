/*
 * Runs a background sync that refreshes each loaded subscription from its feed. onPerformSync
 * first asks shouldSync; if it agrees, syncSubscriptions walks podcasts with loading 0 and fetches
 * each feed. It keeps the episodes newer than the latest stored one, inserts them, and queues for
 * download those an auto-download list matches. It then may start the download service, and a
 * finish broadcast follows every attempt, including refused ones.
 */
package br.jm.podcasts.data;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;

import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.MyList;
import br.jm.podcasts.util.DownloadService;
import br.jm.podcasts.util.FeedParser;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.UiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class PodcastSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Taken from the constructor's context and reused by every query during a sync.
     */
    private final ContentResolver resolver;

    public PodcastSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient p, SyncResult result) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The manual extra defaults to false when absent, so only explicitly requested syncs
        // bypass the network and battery checks.
        if (shouldSync(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL), preferences))
            syncSubscriptions(preferences);

        getContext().sendBroadcast(new Intent("br.jm.podcasts.sync.UPDATE_FINISHED"));

    }

    private boolean shouldSync(boolean manual, SharedPreferences preferences) {

        if (!manual) {

            // The Wi-Fi preference defaults to true and is handed to the network check.
            if (!NetworkUtils.isNetworkAvailable(getContext(), preferences.getBoolean("pref_sync_wifi", true)))
                return false;

            if (preferences.getBoolean("pref_save_battery", false)) {

                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky battery intent just returns its last
                // value without listening for further changes.
                Intent batteryStatus = getContext().registerReceiver(null, ifilter);

                if (batteryStatus != null) {
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    // While not charging, sync runs only above 20 percent: level 15 on scale 100
                    // gives 0.15 and stops it, while level 50 gives 0.5 and allows it. A missing
                    // status intent, or a charging or full battery, falls through to true.
                    if (!isCharging) {
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        float batteryPct = level / (float) scale;
                        return batteryPct > 0.2F;
                    }

                }

            }

        }

        return true;

    }

    private void syncSubscriptions(SharedPreferences preferences) {

        // Lists are loaded once and reused for every episode of every podcast.
        ArrayList<MyList> autoDownloadLists = MyListDao.getAutoDownloadLists(resolver);
        Cursor c = PodcastQueries.queryLoadedPodcasts(resolver);
        // Counts episodes queued for download across all podcasts; it only decides whether to
        // resume downloads at the end.
        int downloaded = 0;

        if (c.moveToFirst()) {

            do {

                int podcastId = c.getInt(c.getColumnIndex("_id"));
                String podcastTitle = c.getString(c.getColumnIndex("title"));
                String feedUrl = c.getString(c.getColumnIndex("feed"));

                try {

                    FeedParser fp = NetworkUtils.fetchFeed(null, feedUrl);

                    // Inside this do-while, continue jumps to moveToNext, so a missing podcast is
                    // skipped rather than ending the loop.
                    if (fp.isPodcastMissing())
                        continue;

                    ArrayList<Episode> episodes = fp.getEpisodes();
                    ArrayList<Episode> filteredEpisodes = new ArrayList<>();
                    // Holds the title and media URL of the newest stored episode, or is null when
                    // the podcast has none, in which case every fetched episode is kept.
                    Pair<String, String> latest = EpisodeDao.getLatestEpisodeTitleAndUrl(resolver, podcastId);

                    // Both branches walk the feed until they meet the stored episode, marking each
                    // kept one unplayed. The descending branch starts at index 0; the other starts
                    // at the last index.
                    if (UiHelper.isDescending(episodes)) {

                        if (latest != null) {

                            for (Episode ep : episodes) {

                                // Since && binds tighter than ||, this reads as equal media URLs
                                // or equal titles, so a title match alone stops the walk. Example:
                                // with stored title T, the descending feed A, B, T, C keeps A and
                                // B.
                                if (latest.second != null && ep.getMediaUrl() != null &&
                                        latest.second.equals(ep.getMediaUrl()) || latest.first != null && latest.first.equals(ep.getTitle())) {
                                    break;
                                } else {

                                    ep.setPlayed(false);
                                    filteredEpisodes.add(ep);

                                }

                            }

                        } else {

                            for (Episode ep : episodes) {

                                ep.setPlayed(false);
                                filteredEpisodes.add(ep);

                            }

                        }

                    } else {

                        if (latest != null) {

                            for (int i = episodes.size() - 1; i >= 0; i--) {

                                Episode ep = episodes.get(i);

                                if (latest.second != null && ep.getMediaUrl() != null &&
                                        latest.second.equals(ep.getMediaUrl()) || latest.first != null && latest.first.equals(ep.getTitle())) {
                                    break;
                                } else {

                                    ep.setPlayed(false);
                                    filteredEpisodes.add(ep);

                                }

                            }

                        } else {

                            for (int i = episodes.size() - 1; i >= 0; i--) {

                                Episode ep = episodes.get(i);
                                ep.setPlayed(false);
                                filteredEpisodes.add(ep);

                            }

                        }

                    }

                    if (!filteredEpisodes.isEmpty()) {

                        // Inserting from the end of filteredEpisodes reverses the walk order, so
                        // with A and B kept, B is inserted before A.
                        for (int i = filteredEpisodes.size() - 1; i >= 0; i--) {

                            Episode ep = filteredEpisodes.get(i);
                            String episodeId = EpisodeDao.insertEpisode(resolver, ep, podcastId).toString();
                            // The id is the text after the first '/' in the insert result's string
                            // form, stored on the episode so the download item can carry it.
                            int epId = Integer.parseInt(episodeId.substring(episodeId.indexOf('/') + 1));
                            ep.setId(epId);

                            // Checked per episode against the lists loaded at the start; each
                            // match adds one queue entry and bumps the counter.
                            if (shouldAutoDownloadEpisode(resolver, autoDownloadLists, ep.getMediaType(), ep.getDateTime(), podcastId)) {

                                DownloadQueue.addToQueue(resolver, new DownloadItem(ep.getId(), podcastId, ep.getTitle(),
                                        podcastTitle, ep.getMediaUrl(), -1, 0));

                                downloaded++;

                            }

                        }

                    }

                } catch (IOException | XmlPullParserException e) {
                    // A failed fetch or parse skips only this podcast; the loop goes on with the
                    // next row.
                    e.printStackTrace();
                }

            }
            while (c.moveToNext());

        }

        c.close();

        // Resuming needs at least one queued episode, the auto-resume preference (default off),
        // and a network that passes the check under the resume Wi-Fi preference (default on).
        if (downloaded > 0 && preferences.getBoolean("pref_auto_resume_downloads", false) &&
                NetworkUtils.isNetworkAvailable(getContext(), preferences.getBoolean("pref_resume_downloads_wifi", true))) {

            Intent resumeIntent = new Intent(getContext(), DownloadService.class).setAction("br.jm.podcasts.downloads.RESUME");
            getContext().startService(resumeIntent);

        }

    }

    /**
     * True when any list has state bit 1 set, has auto-download on, and matches both the media type
     * and the date period, where -1 means any media type or no period. The list must also cover
     * all podcasts or contain this one.
     */
    private boolean shouldAutoDownloadEpisode(ContentResolver resolver, ArrayList<MyList> autoDownloadLists,
                                              int mediaType, long episodeDateTime, int podcastId) {

        // Returns at the first list that passes, so an empty set of lists gives false.
        for (MyList list : autoDownloadLists) {

            // The period is measured back from the current time on each call. If getPeriodMillis
            // gave one day, an episode dated 30 hours ago would fail and one dated 10 hours ago
            // would pass.
            if ((list.getState() & 1) != 0 && list.isAutoDownload() && (list.getMedia() == -1 ||
                    list.getMedia() == mediaType) && (list.getDatePeriod() == -1 || episodeDateTime >=
                    new Date().getTime() - MyList.getPeriodMillis(list.getDatePeriod()))) {

                if (list.isFromAll()) {
                    return true;
                } else if (ListPodcastDao.isPodcastInList(resolver, list.getId(), podcastId)) {
                    return true;
                }

            }

        }

        return false;

    }

}
