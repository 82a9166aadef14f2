/*
 * Writes a finished drag into the database: the moved item takes the order of the neighbour it was
 * dropped beside, other orders shift, and the list reloads shortly after. By this point
 * QueueAdapter.swapItems has already moved the item to newPosition in the queue list.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.os.Handler;

import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.model.QueueItem;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

class QueueMoveListener implements OnItemMovedListener {

    final QueueFragment fragment;

    QueueMoveListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMoved(int originalPosition, int newPosition) {

        if (newPosition == originalPosition) return;

        int itemViewOrder;
        // Example: orders 1, 2, 3, 4 with index 0 dropped at 2; the list now reads 2, 3, 1, 4, so
        // itemViewOrder is 3 and the moved item's own order is 1.
        if (newPosition > originalPosition)
            itemViewOrder = ((QueueItem) fragment.queue.get(newPosition - 1)).getItemOrder();
        else
            itemViewOrder = ((QueueItem) fragment.queue.get(newPosition + 1)).getItemOrder();

        ContentResolver cr = fragment.getActivity().getContentResolver();
        // With loader 0 destroyed, no reload replaces the queue list between the two writes below.
        fragment.getLoaderManager().destroyLoader(0);
        QueueQueries.shiftQueueOrders(cr, ((QueueItem) fragment.queue.get(newPosition)).getItemOrder(), itemViewOrder);
        QueueQueries.updateQueueOrderByEpisode(cr,
                ((QueueItem) fragment.queue.get(newPosition)).getEpisodeId(),
                itemViewOrder);

        // Reloads after 500 ms. The loader was destroyed above, so this load is fresh.
        new Handler().postDelayed(new ReloadRunnable(this), 500);
    }
}
