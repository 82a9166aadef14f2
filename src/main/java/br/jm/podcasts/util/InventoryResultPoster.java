/*
 * Runnable that InventoryRefreshTask posts to its handler; it hands the stored status and registry
 * to the parent task's callback on the handler's thread.
 */
package br.jm.podcasts.util;

class InventoryResultPoster implements Runnable {
    final InventoryRefreshTask parent;
    final IabResult status;
    final PodcastRegistry result;

    InventoryResultPoster(InventoryRefreshTask parent, IabResult status, PodcastRegistry result) {
        this.parent = parent;
        this.status = status;
        this.result = result;
    }

    @Override
    public void run() {
        parent.callback.onResult(status, result);
    }
}
