/*
 * Reads and deletes rows of the lists table behind ListsContract.listsUri, returning either a raw
 * cursor or MyList objects.
 */
package br.jm.podcasts.data;

import android.content.ContentResolver;
import android.database.Cursor;

import br.jm.podcasts.model.MyList;

import java.util.ArrayList;

public class MyListDao {

	/**
	 * Returns an open cursor of _id and name for rows with from_all 0, ordered by name; the caller
	 * must close it.
	 */
	public static Cursor getListNamesCursor(ContentResolver contentResolver) {

		return contentResolver.query(
			ListsContract.listsUri,
			new String[] {"_id", "name"},
			"from_all = ?",
			new String[] {"0"},
			"name"
		);

	}

	/**
	 * Builds one MyList per row with auto_download 1, or returns an empty list when no such row
	 * exists.
	 */
	public static ArrayList getAutoDownloadLists(ContentResolver contentResolver) {

		Cursor cursor = contentResolver.query(
			ListsContract.listsUri,
			new String[] {"_id", "state", "media", "saved", "date_period", "starred", "from_all"},
			"auto_download = ?",
			new String[] {"1"},
			null
		);

		ArrayList<MyList> autoDownloadLists = new ArrayList();

		if (cursor.moveToFirst()) {

			do {

				// The name is not read from the row. Every row here has auto_download set, so the
				// eighth argument is true. Only a stored 1 makes starred or from_all true.
				MyList myList = new MyList(
					cursor.getInt(cursor.getColumnIndex("_id")),
					null,
					cursor.getInt(cursor.getColumnIndex("state")),
					cursor.getInt(cursor.getColumnIndex("media")),
					cursor.getInt(cursor.getColumnIndex("saved")),
					cursor.getInt(cursor.getColumnIndex("date_period")),
					cursor.getInt(cursor.getColumnIndex("starred")) == 1,
					true,
					cursor.getInt(cursor.getColumnIndex("from_all")) == 1
				);
				autoDownloadLists.add(myList);

			} while (cursor.moveToNext());

		}

		cursor.close();

		return autoDownloadLists;

	}

	/**
	 * Removes only the list row; its link rows in the list-to-podcast table are left to
	 * ListPodcastDao.deleteByListId.
	 */
	public static int deleteById(ContentResolver contentResolver, int listId) {

		int rowsAffected = contentResolver.delete(
			ListsContract.listsUri,
			"_id = ?",
			new String[] {listId + ""}
		);

		return rowsAffected;

	}

}
