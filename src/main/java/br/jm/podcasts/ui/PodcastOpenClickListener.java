/*
 * Replaces the main content frame with a new PodcastFragment that gets the same "index" argument
 * as the given fragment, using a fade transition. The transaction is not added to the back stack,
 * so Back does not return to the replaced fragment.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import br.jm.podcasts.free.R;

class PodcastOpenClickListener implements View.OnClickListener {

    final PodcastFragment episodesFragment;

    PodcastOpenClickListener(PodcastFragment episodesFragment) {
        this.episodesFragment = episodesFragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // Bundle.getInt returns 0 when "index" is absent, so the new fragment then receives index
        // 0.
        args.putInt("index", episodesFragment.getArguments().getInt("index"));
        PodcastFragment podcastFragment = new PodcastFragment();
        podcastFragment.setArguments(args);
        episodesFragment
                .getFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.main_content_frame, podcastFragment)
                .commit();
    }
}
