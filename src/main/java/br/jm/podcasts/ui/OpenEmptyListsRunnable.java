/*
 * Defers the switch to the lists' empty-state screen; it reads the fragment's activity only when
 * run, so the fragment must be attached by then.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;

class OpenEmptyListsRunnable implements Runnable {

    final MyListFragment fragment;

    OpenEmptyListsRunnable(MyListFragment owner) {
        fragment = owner;
    }

    /**
     * Runs when the user has no lists and shows the empty state with from set to 1. The fragment
     * must still be attached to MainActivity.
     */
    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putInt("from", 1);
        ((MainActivity) fragment.getActivity()).showEmptyStateFragment(args);
    }

}
