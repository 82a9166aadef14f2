/*
 * Wraps content-resolver calls on the podcasts table and its related tables in static helpers. A
 * new subscription goes through a loading flag. The insertLoading helpers add rows with loading 1
 * and colours -1, getLoadingPodcast hands out the lowest-id such row, and setPodcastLoaded clears
 * the flag, after which queryLoadedPodcasts includes the podcast. Lookups close their cursors and
 * return null or -1 when nothing matches. Deletes also clear the podcast's episodes, list links,
 * queue entries and downloads.
 */
package br.jm.podcasts.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;

import br.jm.podcasts.model.Podcast;

import java.util.ArrayList;
import java.util.List;

public class PodcastQueries {

    /**
     * Returns null when no row has this _id; loading maps to true only when the column holds
     * exactly 1.
     */
    public static Podcast getPodcast(ContentResolver resolver, int id) {

        Cursor c = resolver.query(PodcastsContract.podcastsUri, new String[]{
                        "_id", "server_id", "art", "feed",
                        "title", "artist", "color_1", "color_2", "loading",
                        "link", "description"},
                "_id = ?", new String[]{id + ""}, null);

        Podcast podcast = null;

        if (c.moveToFirst()) {

            podcast = new Podcast(id, c.getString(c.getColumnIndex("server_id")),
                    c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("artist")),
                    c.getString(c.getColumnIndex("art")), c.getString(c.getColumnIndex("feed")),
                    c.getInt(c.getColumnIndex("color_1")), c.getInt(c.getColumnIndex("color_2")),
                    c.getInt(c.getColumnIndex("loading")) == 1);

            podcast.setLink(c.getString(c.getColumnIndex("link")));
            podcast.setDescription(c.getString(c.getColumnIndex("description")));

        }

        c.close();

        return podcast;

    }

    /**
     * Always stores loading 0, so a podcast added here skips the loading stage and is included by
     * queryLoadedPodcasts at once.
     */
    public static Uri insertPodcast(ContentResolver resolver, Podcast podcast) {

        ContentValues values = new ContentValues();
        values.put("server_id", podcast.getServerId());
        values.put("title", podcast.getTitle());
        values.put("artist", podcast.getArtist());
        values.put("art", podcast.getArt());
        values.put("feed", podcast.getFeed());
        values.put("link", podcast.getLink());
        values.put("description", podcast.getDescription());
        values.put("color_1", podcast.getColor1());
        values.put("color_2", podcast.getColor2());
        values.put("loading", 0);

        return resolver.insert(PodcastsContract.podcastsUri, values);

    }

    /**
     * Returns the number of rows changed, 0 when the id is not stored.
     */
    public static int updatePodcastColors(ContentResolver resolver, int podcastId, int color1, int color2) {

        ContentValues values = new ContentValues();
        values.put("color_1", color1);
        values.put("color_2", color2);

        return resolver.update(PodcastsContract.podcastsUri, values, "_id = ?", new String[]{podcastId + ""});

    }

    /**
     * Returns a raw list of Pair<Integer, String> holding _id and title, sorted by title; it is
     * empty, not null, when there are no podcasts.
     */
    public static ArrayList getPodcastIdTitlePairs(ContentResolver resolver) {

        Cursor c = resolver.query(PodcastsContract.podcastsUri,
                new String[]{"_id", "title"}, null, null, "title");

        ArrayList<Pair<Integer, String>> pairs = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                pairs.add(new Pair<>(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("title"))));
            }
            while (c.moveToNext());

        }

        c.close();
        return pairs;

    }

    /**
     * The returned cursor is left open and the caller must close it, as the sync adapter does.
     * Only rows with loading 0 are included, sorted by title.
     */
    public static Cursor queryLoadedPodcasts(ContentResolver resolver) {

        return resolver.query(PodcastsContract.podcastsUri,
                new String[]{"_id", "title", "feed"},
                "loading = ?", new String[]{"0"}, "title");

    }

    /**
     * The array order is title, artist, art; null when the id has no row.
     */
    public static String[] getPodcastInfo(ContentResolver resolver, int podcastId) {

        Cursor c = resolver.query(PodcastsContract.podcastsUri,
                new String[]{"title", "artist", "art"},
                "_id = ?", new String[]{podcastId + ""}, null);

        String[] arr = null;

        if (c.moveToFirst()) {
            arr = new String[]{c.getString(c.getColumnIndex("title")),
                    c.getString(c.getColumnIndex("artist")), c.getString(c.getColumnIndex("art"))};
        }

        c.close();

        return arr;

    }

    /**
     * Collects every stored feed, loading or not, in provider order, with no de-duplication.
     */
    public static ArrayList getPodcastFeeds(ContentResolver resolver) {

        Cursor c = resolver.query(PodcastsContract.podcastsUri, new String[]{"feed"}, null, null, null);
        ArrayList<String> arr = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                arr.add(c.getString(c.getColumnIndex("feed")));
            }
            while (c.moveToNext());
        }

        c.close();

        return arr;

    }

    /**
     * Appends five deletes keyed on the same id: the podcast row by _id, episodes by podcast, and
     * list links, queue entries and downloads by podcast_id. The column name differs per table, so
     * each selection must match its own table.
     */
    private static void addDeleteOperations(ArrayList ops, int id) {

        ops.add(ContentProviderOperation.newDelete(PodcastsContract.podcastsUri).
                withSelection("_id = ?", new String[]{id + ""}).build());

        ops.add(ContentProviderOperation.newDelete(EpisodesContract.episodesUri).
                withSelection("podcast = ?", new String[]{id + ""}).build());

        ops.add(ContentProviderOperation.newDelete(ListsPodcastsContract.listsPodcastsUri).
                withSelection("podcast_id = ?", new String[]{id + ""}).build());

        ops.add(ContentProviderOperation.newDelete(QueueContract.queueUri).
                withSelection("podcast_id = ?", new String[]{id + ""}).build());

        ops.add(ContentProviderOperation.newDelete(DownloadsContract.downloadsUri).
                withSelection("podcast_id = ?", new String[]{id + ""}).build());

    }

    /**
     * Sends the five deletes in one applyBatch call to the authority taken from the base URI;
     * whether they succeed or fail together depends on the provider.
     */
    public static void deletePodcast(ContentResolver resolver, int podcastId)
            throws OperationApplicationException, RemoteException {

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        addDeleteOperations(ops, podcastId);

        resolver.applyBatch(SubscriptionsContract.baseUri.getAuthority(), ops);

    }

    public static void deletePodcasts(ContentResolver resolver, ArrayList podcastIds)
            throws OperationApplicationException, RemoteException {

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Every element must be an Integer, or the cast throws before anything is sent. All ids
        // share one batch, so three ids give fifteen operations, and an empty list sends an empty
        // batch.
        for (Object id : podcastIds) {
            addDeleteOperations(ops, (Integer) id);
        }

        resolver.applyBatch(SubscriptionsContract.baseUri.getAuthority(), ops);

    }

    /**
     * Changes only the art column and returns the count of rows updated.
     */
    public static int updatePodcastArt(ContentResolver resolver, int podcastId, String art) {

        ContentValues values = new ContentValues();
        values.put("art", art);

        return resolver.update(PodcastsContract.podcastsUri, values, "_id = ?", new String[]{podcastId + ""});

    }

    public static Podcast getLoadingPodcast(ContentResolver resolver) {

        // The LIMIT is carried inside the sort-order argument, so only the lowest _id among
        // loading rows is read. The result is null if none match, and only id, title, feed and
        // server_id are filled.
        Cursor c = resolver.query(PodcastsContract.podcastsUri,
                new String[]{"_id", "title", "feed", "server_id"},
                "loading = ?", new String[]{"1"}, "_id ASC LIMIT 1");
        Podcast podcast = null;
        if (c.moveToFirst()) {

            podcast = new Podcast();
            podcast.setId(c.getInt(c.getColumnIndex("_id")));
            podcast.setTitle(c.getString(c.getColumnIndex("title")));
            podcast.setFeed(c.getString(c.getColumnIndex("feed")));
            podcast.setServerId(c.getString(c.getColumnIndex("server_id")));

        }

        c.close();
        return podcast;

    }

    /**
     * An id of -1 skips the provider call and returns -1, which callers can tell apart from a
     * count of 0. Title, feed, server_id and loading are never changed here.
     */
    public static int updatePodcast(ContentResolver resolver, Podcast podcast) {

        int count = -1;

        if (podcast.getId() != -1) {

            ContentValues values = new ContentValues();
            values.put("artist", podcast.getArtist());
            values.put("art", podcast.getArt());
            values.put("color_1", podcast.getColor1());
            values.put("color_2", podcast.getColor2());
            values.put("description", podcast.getDescription());
            values.put("link", podcast.getLink());

            count = resolver.update(PodcastsContract.podcastsUri, values,
                    "_id = ?", new String[]{podcast.getId() + ""});
        }

        return count;

    }

    /**
     * Adds a placeholder row holding only title and feed, with colours -1 and loading 1, which
     * getLoadingPodcast later picks up.
     */
    public static Uri insertLoadingPodcast(ContentResolver resolver, String title, String feed) {

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("feed", feed);
        values.put("color_1", -1);
        values.put("color_2", -1);
        values.put("loading", 1);

        return resolver.insert(PodcastsContract.podcastsUri, values);

    }

    /**
     * The row count comes from titles alone. Feeds needs at least as many entries, read at the
     * same index, and both lists must hold Strings. Returns the count the provider reports as
     * inserted.
     */
    public static int bulkInsertLoadingPodcasts(ContentResolver resolver, ArrayList titles, ArrayList feeds) {

        int size = titles.size();
        ContentValues[] valuesArray = new ContentValues[size];

        for (int i = 0; i < size; i++) {

            valuesArray[i] = new ContentValues();
            valuesArray[i].put("title", (String) titles.get(i));
            valuesArray[i].put("feed", (String) feeds.get(i));
            valuesArray[i].put("color_1", -1);
            valuesArray[i].put("color_2", -1);
            valuesArray[i].put("loading", 1);

        }

        return resolver.bulkInsert(PodcastsContract.podcastsUri, valuesArray);

    }

    /**
     * Same as insertLoadingPodcast, but it also stores server_id.
     */
    public static Uri insertLoadingPodcastWithServerId(ContentResolver resolver, String title, String feed, String serverId) {

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("feed", feed);
        values.put("server_id", serverId);
        values.put("color_1", -1);
        values.put("color_2", -1);
        values.put("loading", 1);

        return resolver.insert(PodcastsContract.podcastsUri, values);

    }

    /**
     * Same as bulkInsertLoadingPodcasts, but serverIds is also read at each index, so it too needs
     * at least titles.size() String entries.
     */
    public static int bulkInsertLoadingPodcastsWithServerId(ContentResolver resolver, List titles, List feeds, List serverIds) {

        int size = titles.size();
        ContentValues[] valuesArray = new ContentValues[size];

        for (int i = 0; i < size; i++) {

            valuesArray[i] = new ContentValues();
            valuesArray[i].put("title", (String) titles.get(i));
            valuesArray[i].put("feed", (String) feeds.get(i));
            valuesArray[i].put("server_id", (String) serverIds.get(i));
            valuesArray[i].put("color_1", -1);
            valuesArray[i].put("color_2", -1);
            valuesArray[i].put("loading", 1);

        }

        return resolver.bulkInsert(PodcastsContract.podcastsUri, valuesArray);

    }

    /**
     * Returns the first matching _id, or -1 when no podcast has this feed.
     */
    public static int getPodcastIdByFeed(ContentResolver resolver, String feed) {
        Cursor c = resolver.query(PodcastsContract.podcastsUri, new String[]{"_id"},
                "feed = ?", new String[]{feed}, null);
        int podcastId = -1;
        if (c.moveToFirst()) {
            podcastId = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return podcastId;
    }

    /**
     * A -1 id returns -1 without calling the provider, so the result of getPodcastIdByFeed can be
     * passed in directly.
     */
    public static int setPodcastLoaded(ContentResolver resolver, int podcastId) {

        int count = -1;

        if (podcastId != -1) {

            ContentValues values = new ContentValues();
            values.put("loading", 0);

            count = resolver.update(PodcastsContract.podcastsUri, values,
                    "_id = ?", new String[]{podcastId + ""});
        }

        return count;

    }

}
