/*
 * Reads and edits the download queue kept behind DownloadsContract.downloadsUri, where each row
 * holds an episode, its podcast, a url, a download_order and an error code. addToQueue places each
 * new row one past the highest download_order that getLastDownloadOrder finds. getFirstPending
 * takes the row with the lowest download_order whose error is not 2, so download_order sets the
 * processing sequence. shiftDownloadOrder and setDownloadOrderForEpisode together reorder rows.
 * setErrorForItem and resetFailedErrors move rows out of and back into the set that
 * getFirstPending and countPending select.
 */
package br.jm.podcasts.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.jm.podcasts.model.DownloadItem;

import java.util.ArrayList;

public class DownloadQueue {

	/**
	 * Returns the episode_id of every queued row as boxed Integers, or an empty list when the
	 * queue is empty; no sort order is requested, so the ids come in whatever order the provider
	 * returns.
	 */
	public static ArrayList getQueuedEpisodeIds(ContentResolver contentResolver) {

		Cursor cursor = contentResolver.query(
			DownloadsContract.downloadsUri,
			new String[] {"episode_id"},
			null, null, null
		);

		ArrayList episodeIds = new ArrayList();

		// moveToFirst is false on an empty cursor, which skips the do-while that would otherwise
		// read a row that does not exist.
		if (cursor.moveToFirst()) {

			do {

				episodeIds.add(cursor.getInt(cursor.getColumnIndex("episode_id")));

			} while (cursor.moveToNext());

		}

		cursor.close();

		return episodeIds;

	}

	/**
	 * Returns the highest download_order, or -1 when the queue is empty; the LIMIT 1 rides inside
	 * the sort string so only the top row is asked for. With orders 0, 1 and 4 stored, it returns
	 * 4.
	 */
	public static int getLastDownloadOrder(ContentResolver contentResolver) {

		Cursor cursor = contentResolver.query(
			DownloadsContract.downloadsUri,
			new String[] {"download_order"},
			null, null, "download_order DESC LIMIT 1"
		);

		int order = -1;

		if (cursor.moveToFirst()) {

			order = cursor.getInt(cursor.getColumnIndex("download_order"));

		}

		cursor.close();

		return order;

	}

	// Shifts the queue items between the two positions; the URI decides the direction
	public static int shiftDownloadOrder(ContentResolver contentResolver, int from, int to) {

		// When to > from, the rows in (from, to] are selected, otherwise the rows in [to, from);
		// from 2 to 5 selects orders 3, 4 and 5, and from 5 to 2 selects 2, 3 and 4. The row at
		// from is never in the range, so its new order must be written separately, for instance
		// with setDownloadOrderForEpisode. Equal from and to select nothing and return 0.
		int rowsAffected;

		if (to > from) {

			rowsAffected = contentResolver.update(
				DownloadsContract.decrementDownloadsUri,
				null,
				"download_order > ? AND download_order <= ?",
				new String[] {from + "", to + ""}
				);

		} else {

			rowsAffected = contentResolver.update(
				DownloadsContract.incrementDownloadsUri,
				null,
				"download_order >= ? AND download_order < ?",
				new String[] {to + "", from + ""}
			);

		}

		return rowsAffected;

	}

	/**
	 * Matches by episode_id, not by _id, so every queued row of that episode gets the same order.
	 */
	public static int setDownloadOrderForEpisode(ContentResolver contentResolver, int episodeId, int order) {

		ContentValues values = new ContentValues();
		values.put("download_order", order);

		int rowsAffected = contentResolver.update(
			DownloadsContract.downloadsUri,
			values,
			"episode_id = ?",
			new String[] {episodeId + ""}
		);

		return rowsAffected;

	}

	/**
	 * Matches by the row's own _id; the returned count is 0 when no such row exists.
	 */
	public static int setErrorForItem(ContentResolver contentResolver, int itemId, int error) {

		ContentValues values = new ContentValues();
		values.put("error", error);

		int rowsAffected = contentResolver.update(
			DownloadsContract.downloadsUri,
			values,
			"_id = ?",
			new String[] {itemId + ""}
		);

		return rowsAffected;

	}

	public static int deleteByItemId(ContentResolver contentResolver, int itemId) {

		int rowsAffected = contentResolver.delete(
			DownloadsContract.downloadsUri,
			"_id = ?",
			new String[] {itemId + ""}
		);

		return rowsAffected;

	}

	public static int deleteByEpisodeId(ContentResolver contentResolver, int episodeId) {

		int rowsAffected = contentResolver.delete(
			DownloadsContract.downloadsUri,
			"episode_id = ?",
			new String[] {episodeId + ""}
		);

		return rowsAffected;

	}

	/**
	 * Remaining rows keep their orders, leaving a gap; getLastDownloadOrder still returns the
	 * maximum, so later additions stay at the end.
	 */
	public static int deleteByDownloadOrder(ContentResolver contentResolver, int downloadOrder) {

		int rowsAffected = contentResolver.delete(
			DownloadsContract.downloadsUri,
			"download_order = ?",
			new String[] {downloadOrder + ""}
		);

		return rowsAffected;

	}

	/**
	 * Turns every error 2 into error 1, which brings those rows back into what getFirstPending and
	 * countPending select.
	 */
	public static int resetFailedErrors(ContentResolver contentResolver) {

		ContentValues values = new ContentValues();
		values.put("error", 1);

		int rowsAffected = contentResolver.update(
			DownloadsContract.downloadsUri,
			values,
			"error = ?",
			new String[] {"2"}
		);

		return rowsAffected;

	}

	public static int deleteByPodcastId(ContentResolver contentResolver, int podcastId) {

		int rowsAffected = contentResolver.delete(
			DownloadsContract.downloadsUri,
			"podcast_id = ?",
			new String[] {podcastId + ""}
		);

		return rowsAffected;

	}

	/**
	 * Yields null when no row qualifies. SQL comparison with NULL is never true, so a row whose
	 * error is NULL is also skipped by the error != 2 filter.
	 */
	public static DownloadItem getFirstPending(ContentResolver contentResolver) {

		Uri uri = DownloadsContract.downloadsUri;

		String[] columns = new String[] {
			"_id",
			"episode_id",
			"podcast_id",
			"episode",
			"podcast",
			"url",
			"download_order",
			"error"
		};

		String selection = "error != ?";
		String[] selectionArgs = new String[] {"2"};
		String sortOrder = "download_order ASC LIMIT 1";

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			sortOrder
		);

		DownloadItem item = null;

		if (cursor.moveToFirst()) {

			item = new DownloadItem(
				cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getInt(cursor.getColumnIndex("episode_id")),
				cursor.getInt(cursor.getColumnIndex("podcast_id")),
				cursor.getString(cursor.getColumnIndex("episode")),
				cursor.getString(cursor.getColumnIndex("podcast")),
				cursor.getString(cursor.getColumnIndex("url")),
				cursor.getInt(cursor.getColumnIndex("download_order")),
				cursor.getInt(cursor.getColumnIndex("error"))
			);

		}

		cursor.close();

		return item;

	}

	public static Uri addToQueue(ContentResolver contentResolver, DownloadItem item) {

		// An empty queue gives -1 + 1 = 0 for the first row; with a top order of 4, the new row
		// gets 5.
		int downloadOrder = getLastDownloadOrder(contentResolver) + 1;

		Uri uri = DownloadsContract.downloadsUri;

		ContentValues values = new ContentValues();
		values.put("episode_id", item.getEpisodeId());
		values.put("podcast_id", item.getPodcastId());
		values.put("episode", item.getEpisodeTitle());
		values.put("podcast", item.getPodcastTitle());
		values.put("url", item.getUrl());
		values.put("download_order", downloadOrder);
		// error is copied from the item, so an item that already carries 2 is inserted but never
		// returned by getFirstPending.
		values.put("error", item.getError());

		// If episode is added to queue, set it to 'not played'

		EpisodeDao.setPlayed(contentResolver, item.getEpisodeId(), false);

		// The played flag is written by its own update before this insert runs; with false,
		// setPlayed writes only played and does not call QueueQueries.
		Uri resultUri = contentResolver.insert(uri, values);

		return resultUri;

	}

	/**
	 * count(*) yields one row even on an empty table, so count is read by column position 0; the 0
	 * default applies only if the cursor has no row.
	 */
	public static int countAll(ContentResolver contentResolver) {

		Uri uri = DownloadsContract.downloadsUri;

		String[] columns = new String[] {"count(*) AS count"};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			sortOrder
		);

		int count = 0;

		if (cursor.moveToFirst()) {

			count = cursor.getInt(0);

		}

		cursor.close();

		return count;

	}

	/**
	 * Counts the pending rows, by the filter getFirstPending uses (error is not 2).
	 */
	public static int countPending(ContentResolver contentResolver) {

		Cursor cursor = contentResolver.query(
			DownloadsContract.downloadsUri,
			new String[] {"count(*) AS count"},
			"error != ?",
			new String[] {"2"},
			null
		);

		int count = 0;

		if (cursor.moveToFirst()) {

			count = cursor.getInt(0);

		}

		cursor.close();

		return count;

	}

	/**
	 * Counts rows whose error is 1 or 2. Rows with error 1 are therefore also counted by
	 * countPending, while rows with error 2 are counted only here.
	 */
	public static int countFailed(ContentResolver contentResolver) {

		Uri uri = DownloadsContract.downloadsUri;

		String[] columns = new String[] {"count(*) AS count"};
		String selection = "error = ? OR error = ?";
		String[] selectionArgs = new String[] {"2", "1"};
		String sortOrder = null;

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			sortOrder
		);

		int count = 0;

		if (cursor.moveToFirst()) {

			count = cursor.getInt(0);

		}

		cursor.close();

		return count;

	}

}
