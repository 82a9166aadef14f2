/*
 * Checks that QueueQueries keeps the playback queue's item_order values running from 0 with no
 * gaps as entries are appended, moved, removed and cleared. Each step is checked by reading the
 * table back through queue(). A move takes two calls in a fixed order: first the entries in
 * between are shifted, then the moved entry gets its new order.
 */
package br.jm.podcasts.data;

import android.database.Cursor;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.model.QueueItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QueueQueriesTest extends DataTestBase {

    @Test
    public void queueKeepsItsOrderThroughAppendMoveRemoveAndClear() {
        // The empty queue gives -1 here. The loop then expects getLastQueueOrder to be -1 on an
        // empty table, so that the first append lands at order 0.
        assertEquals(-1, QueueQueries.getFirstQueueEpisodeId(resolver));
        for (int episode = 1; episode <= 4; episode++) {
            QueueQueries.insertQueueEntry(resolver, new QueueItem(episode, 1, "e", "p",
                    QueueQueries.getLastQueueOrder(resolver) + 1));
        }
        assertEquals("1@0 2@1 3@2 4@3", queue());

        // Moves as QueueMoveListener makes them: shift the others, then place the moved entry.
        QueueQueries.shiftQueueOrders(resolver, 0, 2);
        QueueQueries.updateQueueOrderByEpisode(resolver, 1, 2);
        QueueQueries.shiftQueueOrders(resolver, 3, 0);
        QueueQueries.updateQueueOrderByEpisode(resolver, 4, 0);
        assertEquals("4@0 2@1 3@2 1@3", queue());

        // A dismissed entry leaves no gap behind it.
        QueueQueries.deleteQueueByOrder(resolver, 1);
        QueueQueries.decrementQueueOrdersAfter(resolver, 1);
        assertEquals("4@0 3@1 1@2", queue());
        assertEquals(2, QueueQueries.getQueueOrderByEpisode(resolver, 1));

        // The test expects false to keep only the entry at order 0 and true to remove every row.
        QueueQueries.clearQueue(resolver, false);
        assertEquals("4@0", queue());
        QueueQueries.clearQueue(resolver, true);
        assertEquals(0, QueueQueries.countQueue(resolver));
    }

    private String queue() {
        // Renders the rows as space-separated "episode@order" pairs, sorted by item_order, so one
        // string compares the whole queue.
        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"episode_id", "item_order"},
                null, null, "item_order");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(sb.length() > 0 ? " " : "").append(c.getInt(0)).append('@').append(c.getInt(1));
        c.close();
        return sb.toString();
    }
}
