/*
 * Defers a navigate-up for a PodcastFragment; the activity is looked up only when run, so the
 * fragment must be attached then.
 */
package br.jm.podcasts.ui;

/**
 * Leaves the podcast screen through MainActivity.navigateUp(). The cast requires the activity to
 * be MainActivity.
 */
class NavigateUpRunnable implements Runnable {

    final PodcastFragment parent;

    NavigateUpRunnable(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ((MainActivity) parent.getActivity()).navigateUp();
    }
}
