/*
 * Handles a click in the stream dialog by passing one episode and its podcast info array to
 * MainActivity2.addEpisodeToService. All three values are fixed when the listener is built, so the
 * dialog always acts on the episode it was created for.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;

import br.jm.podcasts.model.Episode;

class StreamEpisodeDialogListener
        implements DialogInterface.OnClickListener {

    final MainActivity2 activity;
    final Episode episode;
    final String[] podcastInfo;

    StreamEpisodeDialogListener(MainActivity2 owner, Episode ep,
            String[] podcastInfo) {
        activity = owner;
        episode = ep;
        this.podcastInfo = podcastInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked index is ignored; every click passes the full podcastInfo array.
        activity.addEpisodeToService(episode, podcastInfo);
    }
}
