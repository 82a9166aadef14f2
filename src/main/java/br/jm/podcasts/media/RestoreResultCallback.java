/*
 * Finishes restoring a rejoined Cast session once the receiver's status is known. It stores that
 * status as the controller state. When an episode id was found, it also reloads the episode and
 * podcast details into the service, refreshes the media session and notification, and replays the
 * matching playback event. It reaches the service through SessionRestoreCallback and
 * SessionConnectionCallbacks.
 */
package br.jm.podcasts.media;

import android.graphics.Bitmap;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.util.PodcastFileCache;

class RestoreResultCallback implements StatusCallback {

    final SessionRestoreCallback parent;
    final int episodeId;

    RestoreResultCallback(SessionRestoreCallback parent, int episodeId) {
        this.parent = parent;
        this.episodeId = episodeId;
    }

    @Override
    public void onStatusReceived(int status) {
        // The state is set even when no episode was queued.
        parent.parent.service.playbackController.setState(status);
        // -1 means the queue had no episode, so nothing else is restored.
        if (episodeId != -1) {
            parent.parent.service.currentEpisode = EpisodeDao.getEpisode(parent.parent.service.getContentResolver(), episodeId);
            Episode episode = parent.parent.service.currentEpisode;
            // The info array holds the podcast title at index 0 and the artist at index 1.
            String podcastInfo[] = PodcastQueries.getPodcastInfo(parent.parent.service.getContentResolver(), episode.getPodcastId());
            parent.parent.service.podcastTitle = podcastInfo[0];
            parent.parent.service.podcastArtist = podcastInfo[1];
            parent.parent.service.updateMediaSession();
            parent.parent.service.updateNotification();
            // The notification art is replaced only when a cached image loads.
            Bitmap icon = PodcastFileCache.loadArtwork(episode.getPodcastId(), true);
            if (icon != null)
                parent.parent.service.updateNotificationArt(icon);
            // Replays the received state through the service's own handlers; -1 and other values
            // trigger nothing.
            switch (status) {
                case 6:
                    parent.parent.service.onStopped();
                    break;
                case 7:
                    parent.parent.service.onLoading();
                    break;
                case 8:
                    parent.parent.service.onPlaying();
                    break;
                case 9:
                    parent.parent.service.onPaused();
                    break;
                default:
                    break;
            }
        }
    }
}
