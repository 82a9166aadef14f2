/*
 * Checks the list tables: lists with and without auto-download, their podcast memberships, and
 * deleting one list with its memberships while the other keeps its own. insertList fills every
 * column the lists table is given here and returns the new id from the inserted row's URI.
 */
package br.jm.podcasts.data;

import android.content.ContentValues;
import android.database.Cursor;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.model.MyList;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListDaoTest extends DataTestBase {

    @Test
    public void userListsTheirPodcastsAndAutoDownloadLists() {
        int plain = insertList("Plain", 0);
        int auto = insertList("Auto", 1);
        // Podcast 5 is in both lists, and podcast 6 only in the auto-download one.
        resolver.bulkInsert(ListsPodcastsContract.listsPodcastsUri,
                new ContentValues[]{member(auto, 5), member(auto, 6), member(plain, 5)});

        ArrayList<MyList> autoLists = MyListDao.getAutoDownloadLists(resolver);
        assertEquals(1, autoLists.size());
        assertEquals(auto, autoLists.get(0).getId());
        assertTrue(autoLists.get(0).isAutoDownload());

        Cursor names = MyListDao.getListNamesCursor(resolver);
        names.moveToFirst();
        // The names cursor has two rows, and its first is Auto, though Plain was inserted first.
        assertEquals("2 Auto", names.getCount() + " " + names.getString(names.getColumnIndex("name")));
        names.close();

        assertEquals(Arrays.asList(5, 6), ListPodcastDao.getPodcastIdsForList(resolver, auto));
        assertTrue(ListPodcastDao.isPodcastInList(resolver, auto, 6));
        assertFalse(ListPodcastDao.isPodcastInList(resolver, plain, 6));

        MyListDao.deleteById(resolver, auto);
        // The list and its memberships are deleted by separate calls; the plain list's membership
        // of podcast 5 survives.
        ListPodcastDao.deleteByListId(resolver, auto);
        assertEquals(0, ListPodcastDao.getPodcastIdsForList(resolver, auto).size());
        assertTrue(ListPodcastDao.isPodcastInList(resolver, plain, 5));
        // Four rows remain under listsUri, more than the two names the cursor returned, so the
        // table holds rows that cursor leaves out.
        assertEquals(4, count(ListsContract.listsUri, null));
    }

    private int insertList(String name, int autoDownload) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("state", 1);
        values.put("media", -1);
        values.put("saved", -1);
        values.put("date_period", -1);
        values.put("starred", 0);
        values.put("from_all", 0);
        values.put("auto_download", autoDownload);
        return Integer.parseInt(resolver.insert(ListsContract.listsUri, values).getLastPathSegment());
    }

    private static ContentValues member(int listId, int podcastId) {
        ContentValues values = new ContentValues();
        values.put("list_id", listId);
        values.put("podcast_id", podcastId);
        return values;
    }
}
