/*
 * Maps episode rows behind EpisodesContract.episodesUri to and from Episode objects and updates
 * single fields, keyed either by the row _id or by the podcast column. Booleans are stored as 1 or
 * 0 and read back as true only for 1. The single-episode setters go through updateById. The
 * per-podcast setters match only rows whose flag differs from the new value, so their counts
 * report real changes. When marking played, setPlayed and setPlayedForPodcast also clear matching
 * rows through QueueQueries, and DownloadQueue.addToQueue calls setPlayed with false on every
 * enqueue.
 */
package br.jm.podcasts.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import br.jm.podcasts.model.Episode;

import java.util.ArrayList;

public class EpisodeDao {

	/**
	 * Reads fifteen columns for one _id and returns null when no row matches; episodeId is passed
	 * through rather than read back. saved, starred and played become true only for a stored 1,
	 * and date_time is read as a long.
	 */
	public static Episode getEpisode(ContentResolver contentResolver, int episodeId) {

		Uri uri = EpisodesContract.episodesUri;

		String[] columns = new String[] {
			"title",
			"date",
			"date_time",
			"media_url",
			"art",
			"link",
			"description",
			"saved",
			"starred",
			"size",
			"duration",
			"position",
			"media_type",
			"played",
			"podcast"
		};

		String selection = "_id = ?";
		String[] selectionArgs = new String[] {episodeId + ""};

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			null
		);

		Episode episode = null;

		if (cursor.moveToFirst()) {

			episode = new Episode(
				episodeId,
				cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("date")),
				cursor.getLong(cursor.getColumnIndex("date_time")),
				cursor.getString(cursor.getColumnIndex("media_url")),
				cursor.getString(cursor.getColumnIndex("art")),
				cursor.getString(cursor.getColumnIndex("link")),
				cursor.getString(cursor.getColumnIndex("description")),
				cursor.getInt(cursor.getColumnIndex("saved")) == 1,
				cursor.getInt(cursor.getColumnIndex("starred")) == 1,
				cursor.getString(cursor.getColumnIndex("size")),
				cursor.getInt(cursor.getColumnIndex("duration")),
				cursor.getInt(cursor.getColumnIndex("position")),
				cursor.getInt(cursor.getColumnIndex("media_type")),
				cursor.getInt(cursor.getColumnIndex("played")) == 1,
				cursor.getInt(cursor.getColumnIndex("podcast"))
			);

		}

		cursor.close();

		return episode;

	}

	/**
	 * Only title, art, starred and podcast come from the row; the other constructor arguments are
	 * the fixed values null, -1 and false. Returns null when the id has no row.
	 */
	public static Episode getEpisodeSummary(ContentResolver contentResolver, int episodeId) {

		Uri uri = EpisodesContract.episodesUri;

		String[] columns = new String[] {
			"title",
			"starred",
			"art",
			"podcast"
		};

		String selection = "_id = ?";
		String[] selectionArgs = new String[] {episodeId + ""};

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			null
		);

		Episode episode = null;

		if (cursor.moveToFirst()) {

			episode = new Episode(
				episodeId,
				cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("art")),
				null,
				cursor.getInt(cursor.getColumnIndex("starred")) == 1,
				-1, -1, -1, false, false,
				cursor.getInt(cursor.getColumnIndex("podcast"))
			);

		}

		cursor.close();

		return episode;

	}

	/**
	 * The podcast column takes podcastId rather than anything from the episode, and the three
	 * booleans are written as 1 or 0. The result is the Uri that the insert returns.
	 */
	public static Uri insertEpisode(ContentResolver contentResolver, Episode episode, int podcastId) {

		Uri uri = EpisodesContract.episodesUri;

		ContentValues values = new ContentValues();
		values.put("title", episode.getTitle());
		values.put("podcast", podcastId);
		values.put("description", episode.getDescription());
		values.put("link", episode.getLink());
		values.put("art", episode.getArt());
		values.put("media_url", episode.getMediaUrl());
		values.put("date", episode.getDate());
		values.put("date_time", episode.getDateTime());
		values.put("saved", episode.isSaved() ? 1 : 0);
		values.put("size", episode.getSize());
		values.put("duration", episode.getDuration());
		values.put("position", episode.getPosition());
		values.put("media_type", episode.getMediaType());
		values.put("starred", episode.isStarred() ? 1 : 0);
		values.put("played", episode.isPlayed() ? 1 : 0);

		Uri resultUri = contentResolver.insert(uri, values);

		return resultUri;

	}

	/**
	 * Picks the row with the highest _id for the podcast, with LIMIT 1 riding in the sort string.
	 * Returns a raw Pair of title and media_url, or null when the podcast has no episodes.
	 */
	public static Pair getLatestEpisodeTitleAndUrl(ContentResolver contentResolver, int podcastId) {

		Uri uri = EpisodesContract.episodesUri;

		String[] columns = new String[] {
			"title",
			"media_url"
		};

		String selection = "podcast = ?";
		String[] selectionArgs = new String[] {podcastId + ""};
		String sortOrder = "_id DESC LIMIT 1";

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			sortOrder
		);

		Pair titleAndUrl = null;

		if (cursor.moveToFirst()) {

			titleAndUrl = new Pair(
				cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("media_url"))
			);

		}

		cursor.close();

		return titleAndUrl;

	}

	/**
	 * Sends all rows in one bulkInsert and returns the count it reports; an empty list sends a
	 * zero-length array.
	 */
	public static int insertEpisodes(
		ContentResolver contentResolver,
		ArrayList episodes,
		int podcastId,
		boolean makeLatestUnsaved
	) {

		Uri uri = EpisodesContract.episodesUri;

		// Optionally mark the last episode of the list as not saved

		if (makeLatestUnsaved && episodes.size() > 0) {

			// This changes the caller's own Episode object; in a list of three, index 2 has saved
			// set to false before its values are built below.
			Episode e = (Episode) episodes.get(episodes.size() - 1);
			e.setSaved(false);

		}

		ContentValues[] values = new ContentValues[episodes.size()];

		for (int i = 0; i < episodes.size(); i++) {

			Episode episode = (Episode) episodes.get(i);

			// A fresh ContentValues per element, holding the same fifteen columns that
			// insertEpisode writes, with podcast again taken from podcastId.
			values[i] = new ContentValues();
			values[i].put("title", episode.getTitle());
			values[i].put("podcast", podcastId);
			values[i].put("description", episode.getDescription());
			values[i].put("link", episode.getLink());
			values[i].put("art", episode.getArt());
			values[i].put("media_url", episode.getMediaUrl());
			values[i].put("date", episode.getDate());
			values[i].put("date_time", episode.getDateTime());
			values[i].put("saved", episode.isSaved() ? 1 : 0);
			values[i].put("size", episode.getSize());
			values[i].put("duration", episode.getDuration());
			values[i].put("position", episode.getPosition());
			values[i].put("media_type", episode.getMediaType());
			values[i].put("starred", episode.isStarred() ? 1 : 0);
			values[i].put("played", episode.isPlayed() ? 1 : 0);

		}

		int numberInserted = contentResolver.bulkInsert(
			uri,
			values
		);

		return numberInserted;

	}

	public static int deleteByPodcast(ContentResolver contentResolver, int podcastId) {

		int rowsAffected = contentResolver.delete(
			EpisodesContract.episodesUri,
			"podcast = ?",
			new String[] {podcastId + ""}
		);

		return rowsAffected;

	}

	/**
	 * Shared by the single-episode setters; returns the number of rows whose _id equals episodeId,
	 * which is 0 for an unknown id.
	 */
	private static int updateById(ContentResolver contentResolver, int episodeId, ContentValues values) {

		int rowsAffected = contentResolver.update(
			EpisodesContract.episodesUri,
			values,
			"_id = ?",
			new String[] {episodeId + ""}
		);

		return rowsAffected;

	}

	/**
	 * Writes saved as 1 or 0 in one update; unsaving writes only saved and leaves played as it is.
	 */
	public static int setSaved(ContentResolver contentResolver, int episodeId, boolean saved) {

		ContentValues values = new ContentValues();
		values.put("saved", saved ? 1 : 0);

		// If episode is saved, set its state to 'not played'

		if (saved) {

			values.put("played", 0);

		}

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

	public static int setSavedForPodcast(ContentResolver contentResolver, int podcastId, boolean saved) {

		Uri uri = EpisodesContract.episodesUri;
		ContentValues values = new ContentValues();
		values.put("saved", saved ? 1 : 0);

		// Only rows whose saved differs from the target are matched: for saved true, the second
		// argument is "0". The count is the number of episodes that actually changed, and 0 when
		// all already match.
		int rowsAffected = contentResolver.update(
			uri,
			values,
			"podcast = ? AND saved = ?",
			new String[] {podcastId + "", saved ? 0 + "" : 1 + ""}
		);

		return rowsAffected;

	}

	public static int setPlayed(ContentResolver contentResolver, int episodeId, boolean played) {

		ContentValues values = new ContentValues();
		values.put("played", played ? 1 : 0);

		// If episode is marked as played, set its player position to zero

		if (played) {

			values.put("position", 0);

			// Queue entries for the episode are removed before the row update below runs, and only
			// when marking it played.
			QueueQueries.deleteQueueByEpisode(contentResolver, episodeId);

		}

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

	public static int setPlayedForPodcast(ContentResolver contentResolver, int podcastId, boolean played) {

		Uri uri = EpisodesContract.episodesUri;
		ContentValues values = new ContentValues();
		values.put("played", played ? 1 : 0);

		// If selected podcast is marked as played, set its episodes' player
		// position to zero

		if (played) {

			values.put("position", 0);

			QueueQueries.deleteQueueByPodcast(contentResolver, podcastId);

		}

		// The played filter picks only rows opposite to the target, so the position reset reaches
		// only episodes that were not yet played; already played rows keep their position. The
		// queue removal above covers the whole podcast regardless.
		int rowsAffected = contentResolver.update(
			uri,
			values,
			"podcast = ? AND played = ?",
			new String[] {podcastId + "", played ? 0 + "" : 1 + ""}
		);

		return rowsAffected;

	}

	public static int setSize(ContentResolver contentResolver, int episodeId, int size) {

		ContentValues values = new ContentValues();
		values.put("size", size);

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

	public static int setDuration(ContentResolver contentResolver, int episodeId, int duration) {

		ContentValues values = new ContentValues();
		values.put("duration", duration);

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

	/**
	 * Replaces the stored position; setPlayed with true also sets it to 0.
	 */
	public static int setPosition(ContentResolver contentResolver, int episodeId, int position) {

		ContentValues values = new ContentValues();
		values.put("position", position);

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

	/**
	 * Returns -1 when no row has that _id, otherwise the stored media_type.
	 */
	public static int getMediaType(ContentResolver contentResolver, int episodeId) {

		Uri uri = EpisodesContract.episodesUri;

		String[] columns = new String[] {"media_type"};

		String selection = "_id = ?";
		String[] selectionArgs = new String[] {episodeId + ""};

		Cursor cursor = contentResolver.query(
			uri,
			columns,
			selection,
			selectionArgs,
			null
		);

		int mediaType = -1;

		if (cursor.moveToFirst()) {

			mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));

		}

		cursor.close();

		return mediaType;

	}

	public static int setStarred(ContentResolver contentResolver, int episodeId, boolean starred) {

		ContentValues values = new ContentValues();
		values.put("starred", starred ? 1 : 0);

		int rowsAffected = updateById(contentResolver, episodeId, values);

		return rowsAffected;

	}

}
