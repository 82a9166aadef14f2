/*
 * Answers an episode dialog by adding that episode to the download queue through the host's
 * content resolver; every button gives the same enqueue, since which is not read.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;

class EpisodeDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity2 host;
    /**
     * Supplies the id, podcast id, title and media URL of the queued download item.
     */
    final Episode episode;
    final String[] podcastInfo;

    EpisodeDialogClickListener(MainActivity2 host,
                               Episode episode,
                               String[] podcastInfo) {
        this.host = host;
        this.episode = episode;
        this.podcastInfo = podcastInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // podcastInfo must hold at least one entry, because podcastInfo[0] is passed.
        DownloadQueue.addToQueue(host.getContentResolver(),
                new DownloadItem(episode.getId(), episode.getPodcastId(),
                        episode.getTitle(), podcastInfo[0], episode.getMediaUrl(), -1, 0));
    }
}
