/*
 * Runnable that queries the BillingHelper's inventory and turns a RefreshException into its error
 * result. It then ends the helper's async operation. Unless the helper was disposed or no callback
 * was given, it posts the result and the registry to the handler's thread through
 * InventoryResultPoster.
 */
package br.jm.podcasts.util;

import android.os.Handler;

import java.util.List;

/**
 * Background task that refreshes the inventory and posts the result to the callback.
 */
class InventoryRefreshTask implements Runnable {
    final BillingHelper manager;
    final boolean forceRefresh;
    final List podcastList;
    final ResultCallback callback;
    final Handler handler;

    InventoryRefreshTask(BillingHelper manager, boolean forceRefresh, List podcastList, ResultCallback callback,
                         Handler handler) {
        this.manager = manager;
        this.forceRefresh = forceRefresh;
        this.podcastList = podcastList;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        IabResult result = new IabResult(0,
                "Inventory refresh successful.");
        // Stays null when the query fails, so the callback then receives the error result with a
        // null registry.
        PodcastRegistry inventory = null;
        try {
            inventory = manager.queryInventory(forceRefresh, podcastList);
        } catch (RefreshException ex) {
            result = ex.getError();
        }

        manager.endAsyncOperation();
        // Only notify the UI if the helper has not been disposed
        if (!manager.disposed && callback != null) {
            handler.post(new InventoryResultPoster(this,result, inventory));
        }
    }
}
