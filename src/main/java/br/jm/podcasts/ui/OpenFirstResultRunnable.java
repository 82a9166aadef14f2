/*
 * Keeps a SearchFragment and, when run, opens its first result.
 */
package br.jm.podcasts.ui;

/**
 * Opens the result at index 0. It is posted only when results are non-empty.
 */
class OpenFirstResultRunnable implements Runnable {

    final SearchFragment fragment;

    OpenFirstResultRunnable(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.openResult(0);
    }
}
