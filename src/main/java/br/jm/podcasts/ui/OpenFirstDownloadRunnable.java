/*
 * Keeps a DownloadsFragment and, when run, opens the download at index 0 through it.
 */
package br.jm.podcasts.ui;

/**
 * Opens the first download's episode.
 */
class OpenFirstDownloadRunnable implements Runnable {
    final DownloadsFragment fragment;

    OpenFirstDownloadRunnable(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted after a non-empty load, where index 0 exists.
        fragment.openEpisode(0);
    }
}
