package br.jm.podcasts.ui;

import android.content.DialogInterface;

import br.jm.podcasts.model.Episode;

class EpisodeActionListener2
        implements DialogInterface.OnClickListener {

    final MainActivity2 activity;
    final Episode episode;
    final String[] names;

    EpisodeActionListener2(MainActivity2 owner, Episode ep,
            String[] playlistNames) {
        activity = owner;
        episode = ep;
        names = playlistNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked index is ignored; every click passes the full names array.
        activity.addEpisodeToService(episode, names);
    }
}
