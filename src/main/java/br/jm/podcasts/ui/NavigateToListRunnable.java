package br.jm.podcasts.ui;

import android.os.Bundle;

class NavigateToListRunnable implements Runnable {

    final MyListFragment fragment;

    NavigateToListRunnable(MyListFragment mMyListFragment) {
        fragment = mMyListFragment;
    }

    /**
     * Runs when the user has no lists and opens list creation with from set to 1. The fragment
     * must still be attached to MainActivity.
     */
    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putInt("from", 1);
        ((MainActivity) fragment.getActivity()).showEmptyStateFragment(args);
    }

}
