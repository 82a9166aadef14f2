package br.jm.podcasts.ui;

/**
 * Posts a refresh to the host. The cast requires the activity to be MainActivity.
 */
class MainActivityRefreshRunnable implements Runnable {

    final PodcastFragment parent;

    MainActivityRefreshRunnable(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ((MainActivity) parent.getActivity()).navigateUp();
    }
}
