package br.jm.podcasts.ui;

/**
 * Reloads the downloads loader.
 */
class ReloadLoaderRunnable implements Runnable {
    final DownloadItemMoveListener listener;

    ReloadLoaderRunnable(DownloadItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Recreates loader 0, which the move listener destroyed, so the queue reloads from the
        // database.
        listener.fragment.getLoaderManager().initLoader(0, null, listener.fragment);
    }
}
