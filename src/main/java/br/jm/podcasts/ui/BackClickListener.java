/*
 * Routes a navigation click to the activity's back handling; used for EpisodeFragment in
 * multi-pane layouts.
 */
package br.jm.podcasts.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SelectableListFragment fragment;

    BackClickListener(SelectableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
