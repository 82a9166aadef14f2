/*
 * Queries the list-to-podcast link table behind ListsPodcastsContract.listsPodcastsUri, where each
 * row pairs a list_id with a podcast_id.
 */
package br.jm.podcasts.data;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

public class ListPodcastDao {

	/**
	 * Returns the podcast ids linked to the list, as boxed Integers, or an empty list when none
	 * are linked.
	 */
	public static ArrayList getPodcastIdsForList(ContentResolver contentResolver, int listId) {

		Cursor cursor = contentResolver.query(
			ListsPodcastsContract.listsPodcastsUri,
			new String[] {"podcast_id"},
			"list_id = ?",
			new String[] {listId + ""},
			null
		);

		ArrayList<Integer> podcastIds = new ArrayList();

		if (cursor.moveToFirst()) {

			do {

				podcastIds.add(cursor.getInt(cursor.getColumnIndex("podcast_id")));

			} while (cursor.moveToNext());

		}

		cursor.close();

		return podcastIds;

	}

	public static boolean isPodcastInList(ContentResolver contentResolver, int listId, int podcastId) {

		// All columns are requested only to count rows; any count above 0, including duplicate
		// links, yields true.
		Cursor cursor = contentResolver.query(
			ListsPodcastsContract.listsPodcastsUri,
			null,
			"list_id = ? AND podcast_id = ?",
			new String[] {listId + "", podcastId + ""},
			null
		);

		boolean isInList = cursor.getCount() > 0;

		cursor.close();

		return isInList;

	}

	public static int deleteByListId(ContentResolver contentResolver, int listId) {

		int rowsAffected = contentResolver.delete(
			ListsPodcastsContract.listsPodcastsUri,
			"list_id = ?",
			new String[] {listId + ""}
		);

		return rowsAffected;

	}

}
