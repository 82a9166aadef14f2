/*
 * Reads and rewrites rows of the playback queue, whose position is held in item_order. Callers
 * choose positions themselves: getLastQueueOrder gives -1 on an empty queue, so last plus one
 * starts at 0. After moves or removals, shiftQueueOrders and decrementQueueOrdersAfter renumber
 * neighbouring rows through the provider's increment and decrement URIs. Single-value lookups
 * close their cursors and return -1 when nothing matches.
 */
package br.jm.podcasts.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.jm.podcasts.model.QueueItem;

public class QueueQueries {

    /**
     * Stores whatever order the item carries without checking it against existing rows.
     */
    public static Uri insertQueueEntry(ContentResolver resolver, QueueItem queueItem) {

        ContentValues values = new ContentValues();
        values.put("episode_id", queueItem.getEpisodeId());
        values.put("podcast_id", queueItem.getPodcastId());
        values.put("episode", queueItem.getEpisodeTitle());
        values.put("podcast", queueItem.getPodcastTitle());
        values.put("item_order", queueItem.getItemOrder());

        return resolver.insert(QueueContract.queueUri, values);

    }

    public static int getLastQueueOrder(ContentResolver resolver) {

        // The LIMIT rides on the sort argument, so only the highest order is read.
        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"item_order"}, null, null,
                "item_order DESC LIMIT 1");

        int order = -1;

        if (c.moveToFirst()) {
            order = c.getInt(c.getColumnIndex("item_order"));
        }

        c.close();

        return order;

    }

    /**
     * Returns the episode at the lowest order, or -1 when the queue is empty.
     */
    public static int getFirstQueueEpisodeId(ContentResolver resolver) {

        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"episode_id"}, null, null,
                "item_order ASC LIMIT 1");

        int episodeId = -1;

        if (c.moveToFirst()) {
            episodeId = c.getInt(c.getColumnIndex("episode_id"));
        }

        c.close();

        return episodeId;

    }

    /**
     * Every row holding oldOrder is changed, so duplicate orders move together.
     */
    public static int updateQueueOrderByOrder(ContentResolver resolver, int oldOrder, int newOrder) {

        ContentValues values = new ContentValues();
        values.put("item_order", newOrder);

        return resolver.update(QueueContract.queueUri, values,
                "item_order = ?", new String[]{oldOrder + ""});

    }

    public static int updateQueueOrderByEpisode(ContentResolver resolver, int episodeId, int newOrder) {

        ContentValues values = new ContentValues();
        values.put("item_order", newOrder);

        return resolver.update(QueueContract.queueUri, values,
                "episode_id = ?", new String[]{episodeId + ""});

    }

    public static int deleteQueueByOrder(ContentResolver resolver, int order) {

        return resolver.delete(QueueContract.queueUri,
                "item_order = ?", new String[]{order + ""});

    }

    public static int deleteQueueByEpisode(ContentResolver resolver, int episodeId) {

        return resolver.delete(QueueContract.queueUri,
                "episode_id = ?", new String[]{episodeId + ""});

    }

    public static int clearQueue(ContentResolver resolver, boolean all) {

        if (all) {
            return resolver.delete(QueueContract.queueUri, null, null);
        } else {

            // Keeps only the front item, matched by its episode id. On an empty queue the id is -1
            // and there is nothing to delete anyway.
            int firstEpisodeId = getFirstQueueEpisodeId(resolver);

            return resolver.delete(QueueContract.queueUri,
                    "episode_id != ?", new String[]{firstEpisodeId + ""});

        }

    }

    public static int decrementQueueOrdersAfter(ContentResolver resolver, int order) {

        // No values are passed; the change to rows past the given order comes from how the
        // provider handles the decrement URI.
        return resolver.update(QueueContract.decrementQueueUri, null,
                "item_order > ?", new String[]{order + ""});

    }

    public static int shiftQueueOrders(ContentResolver resolver, int oldOrder, int newOrder) {

        // Moving from 2 to 5 sends orders 3 to 5 to the decrement URI, and moving from 5 to 2
        // sends orders 2 to 4 to the increment URI. The moved row lies outside either range, so
        // its own order is set separately. Equal orders take the else branch with an empty range.
        if (newOrder > oldOrder) {

            return resolver.update(QueueContract.decrementQueueUri, null,
                    "item_order > ? AND " +
                            "item_order <= ?",
                    new String[]{oldOrder + "", newOrder + ""});

        } else {

            return resolver.update(QueueContract.incrementQueueUri, null,
                    "item_order >= ? AND " +
                            "item_order < ?",
                    new String[]{newOrder + "", oldOrder + ""});

        }

    }

    /**
     * Returns -1 when the episode is not queued.
     */
    public static int getQueueOrderByEpisode(ContentResolver resolver, int episodeId) {

        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"item_order"},
                "episode_id = ?", new String[]{episodeId + ""}, null);
        int order = -1;

        if (c.moveToFirst()) {
            order = c.getInt(c.getColumnIndex("item_order"));
        }

        c.close();

        return order;

    }

    public static int deleteQueueByPodcast(ContentResolver resolver, int podcastId) {

        return resolver.delete(QueueContract.queueUri,
                "podcast_id = ?", new String[]{podcastId + ""});

    }

    public static int countQueue(ContentResolver resolver) {

        // The count is read by column position 0, not by its alias.
        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"count(*) AS count"},
                null, null, null);

        int count = 2;

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        return count;

    }

}
