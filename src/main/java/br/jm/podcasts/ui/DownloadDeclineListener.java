/*
 * Dialog button handler that queues its episode through PodcastFragment.queueDownload with false,
 * so the episode only joins the download queue and the download service is not started.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

import br.jm.podcasts.model.Episode;

class DownloadDeclineListener implements DialogInterface.OnClickListener {

    final PodcastFragment fragment;
    final Episode episode;
    final ContentResolver cr;

    DownloadDeclineListener(PodcastFragment f, Episode e, ContentResolver cr) {
        fragment = f;
        episode = e;
        this.cr = cr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.queueDownload(episode, false, cr);
    }
}
