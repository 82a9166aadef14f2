/*
 * Subscribes to one podcast for SubscriptionService. In the background it fetches and parses the
 * feed, makes sure the podcast has a server id, and replaces its stored episodes. Afterwards a
 * failure removes the podcast and moves on, a podcast without art is finished directly, and a
 * podcast with art is finished by ThumbnailCallback and ThumbnailSaveListener after the palette
 * step.
 */
package br.jm.podcasts.util;

import android.content.ContentResolver;
import android.os.AsyncTask;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.model.Podcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

    final SubscriptionService service;
    Podcast podcast;

    public SubscribeTask(SubscriptionService service, Podcast podcast) {
        super();
        this.service = service;
        this.podcast = podcast;
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        FeedParser parser;
        try {
            parser = NetworkUtils.fetchFeed(podcast.getServerId(), podcast.getFeed());
            if (parser.isPodcastMissing()) return false;
            // The parsed podcast replaces the passed one, so the local database id is carried over
            // to it.
            int id = podcast.getId();
            podcast = parser.getPodcast();
            podcast.setId(id);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }
        // Looks the feed up on the server first and uploads the podcast only if no id comes back;
        // a failure in either call aborts the subscription.
        if (podcast.getServerId() == null) {
            try {
                podcast.setServerId(PodcastApi.findIdByFeed(podcast.getFeed()));
                if (podcast.getServerId() == null) {
                    podcast.setServerId(PodcastApi.uploadPodcast(podcast));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        ArrayList episodes = parser.getEpisodes();
        if (UiHelper.isDescending(episodes)) {
            Collections.reverse(episodes);
        }
        ContentResolver cr = service.getContentResolver();
        // Existing episodes are deleted before the parsed ones are inserted, and the podcast row
        // is updated last.
        EpisodeDao.deleteByPodcast(cr, podcast.getId());
        EpisodeDao.insertEpisodes(cr, episodes, podcast.getId(), true);
        PodcastQueries.updatePodcast(cr, podcast);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            // Removes the failed podcast, then moves the service on to the next one.
            service.removeFailedPodcast(podcast);
            service.processNextPodcast();
        } else if (podcast.getArt() == null) {
            service.finishLoadedPodcast(podcast.getId());
        } else {
            AppController.getInstance().getImageLoader()
                    .get(podcast.getArt(), new ThumbnailCallback(this),
                            UiHelper.getThumbWidth(), UiHelper.getThumbWidth());
        }

    }
}
