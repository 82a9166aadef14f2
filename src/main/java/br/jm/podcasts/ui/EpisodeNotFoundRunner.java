/*
 * Posted by EpisodeFragment when loader 0 finds no episode row; it shows the not-found toast and
 * asks MainActivity to navigate up.
 */
package br.jm.podcasts.ui;

import android.widget.Toast;

import br.jm.podcasts.free.R;

class EpisodeNotFoundRunner implements Runnable {

    final EpisodeFragment fragment;

    EpisodeNotFoundRunner(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.episode_not_found),
                Toast.LENGTH_SHORT).show();
        ((MainActivity) fragment.getActivity()).navigateUp();
    }
}
