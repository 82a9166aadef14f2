/*
 * Retry handler for the empty-state screen. It commits a transaction that swaps a new
 * PopularFragment into main_content_frame under the tag "main", using the fragment-open
 * transition.
 */
package br.jm.podcasts.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import br.jm.podcasts.free.R;

/**
 * Loads the Popular screen again in place of its empty state. The drawer item is already Popular,
 * so this replaces the fragment itself instead of going through onDrawerItemSelected.
 */
class TryAgainClickListener implements View.OnClickListener {

    final EmptyStateFragment fragment;

    TryAgainClickListener(EmptyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Uses the empty-state fragment's own FragmentManager, so that fragment must still be
        // attached when the click arrives.
        fragment.getFragmentManager().beginTransaction()
                .replace(R.id.main_content_frame, new PopularFragment(), "main")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
