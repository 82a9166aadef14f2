/*
 * Runnable that swaps the search fragment into the main content frame with an open transition,
 * adding the change to the back stack so Back returns to the previous fragment.
 */
package br.jm.podcasts.ui;

import android.support.v4.app.FragmentTransaction;

import br.jm.podcasts.free.R;

class ReplaceFragmentTask implements Runnable {

    final MainActivity2 activity;
    final SearchFragment fragment;

    ReplaceFragmentTask(MainActivity2 owner, SearchFragment searchFragment) {
        activity = owner;
        fragment = searchFragment;
    }

    @Override
    public void run() {
        activity.getSupportFragmentManager().beginTransaction()
                .setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.main_content_frame, fragment)
                .addToBackStack(null).commit();
    }
}
