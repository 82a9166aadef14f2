/*
 * Click handler for the empty state's primary button that switches the main activity to the
 * popular podcasts screen.
 */
package br.jm.podcasts.ui;

import android.view.View;

class EmptyPopularClickListener implements View.OnClickListener {
    final EmptyStateFragment fragment;

    EmptyPopularClickListener(EmptyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((MainActivity) fragment.getActivity()).showPopularFragment();
    }
}
