/*
 * Dialog button handler that queues the episode it was built with through
 * PodcastFragment.queueDownload, passing true so the download service is started as well as the
 * episode being queued.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;

import br.jm.podcasts.model.Episode;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final PodcastFragment fragment;
    final Episode episode;
    final ContentResolver cr;

    DownloadConfirmListener(PodcastFragment f, Episode e, ContentResolver cr) {
        fragment = f;
        episode = e;
        this.cr = cr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.queueDownload(episode, true, cr);
    }
}
