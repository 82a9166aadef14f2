/*
 * Removes swiped-away rows from the queue list and deletes their database rows by item order.
 */
package br.jm.podcasts.ui;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.model.QueueItem;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

class QueueDismissCallback implements OnDismissCallback {

    final QueueFragment fragment;

    QueueDismissCallback(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
        // Positions arrive in descending order, so removing one item does not shift the indices
        // still to be handled.
        for (int position : reverseSortedPositions) {

            QueueItem item = (QueueItem) fragment.queue.get(position);
            // Read before removal, because the delete afterwards matches on this order.
            int order = item.getItemOrder();
            fragment.adapter.remove(item);

            QueueQueries.deleteQueueByOrder(fragment.getActivity().getContentResolver(), order);
        }

    }
}
