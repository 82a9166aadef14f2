/*
 * Works the subscriptions content provider through the resolver alone, with no DAO in between. It
 * checks the lists a new database holds, and the insert, query, update, delete and bulkInsert
 * paths of every table URI, both plain and with an item id appended. It also checks the increment
 * and decrement URIs that shift order columns, and how unknown URIs and failing batches are
 * handled. Rows are built with values() and read back with the base class's rows() and count().
 */
package br.jm.podcasts.data;

import android.content.ContentValues;
import android.database.SQLException;
import android.net.Uri;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.free.R;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SubscriptionsProviderTest extends DataTestBase {

    @Test
    public void newDatabaseHoldsTheThreeDefaultLists() {
        // Each expected string is the list name followed by the other selected columns in the
        // order requested, joined by spaces. The names come from string resources, so they follow
        // the build's strings.
        assertEquals(Arrays.asList(
                        context.getString(R.string.unplayeds) + " 3 0 -1 -1 -1 1 0",
                        context.getString(R.string.starred_s) + " 7 1 -1 -1 -1 1 0",
                        context.getString(R.string.saved_on_device) + " 7 0 1 -1 -1 1 0"),
                rows(ListsContract.listsUri, new String[]{"name", "state", "starred", "saved", "media",
                        "date_period", "from_all", "auto_download"}, null));
    }

    @Test
    public void everyTableTakesInsertQueryUpdateDeleteAndBulkInsert() {
        // Pairs each table URI with one text column. The same sequence of calls and counts then
        // runs on every table.
        Object[][] tables = {{PodcastsContract.podcastsUri, "title"}, {EpisodesContract.episodesUri, "title"},
                {ListsContract.listsUri, "name"}, {ListsPodcastsContract.listsPodcastsUri, "list_id"},
                {QueueContract.queueUri, "episode"}, {DownloadsContract.downloadsUri, "url"}};
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[1];
            assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{values(column, "a"), values(column, "b")}));
            // The last path segment of the returned URI is the new row's id. Appending it to the
            // table URI gives the item URI used below.
            String id = resolver.insert(uri, values(column, "c")).getLastPathSegment();
            Uri item = Uri.withAppendedPath(uri, id);
            String either = column + " = ? OR " + column + " = ?";
            // The selection matches both "c" and "a", yet only one row changes. The item URI
            // limits the update to row "c", which becomes "d".
            assertEquals(1, resolver.update(item, values(column, "d"), either, new String[]{"c", "a"}));
            assertEquals(1, resolver.delete(uri, column + " = ?", new String[]{"a"}));
            // Through the item URI, only "d" (the item) is deleted. "b" also matches the selection
            // but survives, which the final query shows.
            assertEquals(1, resolver.delete(item, either, new String[]{"d", "b"}));
            // The URI string is the failure message, so a failure names the table it came from.
            assertEquals(uri.toString(), Arrays.asList("b"),
                    rows(uri, new String[]{column}, column + " IN (?, ?, ?, ?)", "a", "b", "c", "d"));
        }
    }

    @Test
    public void incrementAndDecrementShiftTheSelectedOrders() {
        for (int order = 0; order < 4; order++) {
            resolver.insert(QueueContract.queueUri, values("item_order", order));
            resolver.insert(DownloadsContract.downloadsUri, values("download_order", order));
        }
        // The values are null: the change comes from the URI. Queue orders 0,1,2,3 become 0,1,3,4
        // after incrementing those >= 2, then -1,1,3,4 after decrementing those < 1.
        resolver.update(QueueContract.incrementQueueUri, null, "item_order >= ?", new String[]{"2"});
        resolver.update(QueueContract.decrementQueueUri, null, "item_order < ?", new String[]{"1"});
        // Download orders 0,1,2,3 become 1,1,2,3 after incrementing the 0, then 1,1,1,2 after
        // decrementing those above 1.
        resolver.update(DownloadsContract.incrementDownloadsUri, null, "download_order = ?", new String[]{"0"});
        resolver.update(DownloadsContract.decrementDownloadsUri, null, "download_order > ?", new String[]{"1"});
        assertEquals(Arrays.asList("-1", "1", "3", "4"), rows(QueueContract.queueUri, new String[]{"item_order"}, null));
        assertEquals(Arrays.asList("1", "1", "1", "2"), rows(DownloadsContract.downloadsUri, new String[]{"download_order"}, null));
    }

    @Test
    public void refusesUnknownUrisAndStoresNoneOfAFailingBulkInsert() {
        try {
            resolver.query(Uri.parse("content://br.jm.podcasts.free.subscriptionsprovider/nothing"),
                    null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The second row names a column that does not exist. The count of 0 below shows the valid
        // first row was not kept either.
        try {
            resolver.bulkInsert(PodcastsContract.podcastsUri,
                    new ContentValues[]{values("title", "a"), values("no_such_column", "b")});
            fail();
        } catch (SQLException expected) {
        }
        assertEquals(0, count(PodcastsContract.podcastsUri, null));
    }

    /**
     * Every value is stored as its toString text, so the int orders above go in as digit strings.
     */
    private static ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, value.toString());
        return values;
    }
}
