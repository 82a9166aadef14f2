/*
 * Exposes the six DatabaseHelper tables through content URIs under one authority. A bare table
 * name addresses the whole table, and a table name followed by a number addresses the row with
 * that _id. The queue and downloads tables also accept increment and decrement paths, which shift
 * their order column by one for the rows the selection matches. Query, update, insert, delete and
 * bulkInsert each map the matched URI to a table name, run the operation on the writable database,
 * and notify observers of the URI they were given. Every public method is synchronized on the
 * provider, so calls from different threads run one at a time.
 */
package br.jm.podcasts.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class SubscriptionsProvider extends ContentProvider {

    /**
     * Set in onCreate to the process-wide DatabaseHelper, so every operation here runs against
     * that one helper's database.
     */
    private DatabaseHelper databaseHelper;

    private static final String AUTHORITY = "br.jm.podcasts.free.subscriptionsprovider";

    /**
     * Codes returned by uriMatcher. The hundreds digit picks the table, and the last digit picks
     * the whole table (0), a single row (1), decrement (2) or increment (3).
     */
    private static final int PODCASTS = 100;
    private static final int PODCAST = 101;
    private static final int EPISODES = 200;
    private static final int EPISODE = 201;
    private static final int LISTS = 400;
    private static final int LIST = 401;
    private static final int LISTS_HAS_PODCASTS = 500;
    private static final int LISTS_HAS_PODCAST = 501;
    private static final int QUEUE = 600;
    private static final int QUEUE_ITEM = 601;
    private static final int QUEUE_DECREMENT = 602;
    private static final int QUEUE_INCREMENT = 603;
    private static final int DOWNLOADS = 700;
    private static final int DOWNLOADS_ITEM = 701;
    private static final int DOWNLOADS_DECREMENT = 702;
    private static final int DOWNLOADS_INCREMENT = 703;

    private static final String PODCASTS_NAME = "podcasts";
    private static final String EPISODES_NAME = "episodes";
    private static final String LISTS_NAME = "lists";
    private static final String LISTS_PODCASTS_NAME = "lists_has_podcasts";
    private static final String QUEUE_NAME = "queue";
    private static final String DOWNLOADS_NAME = "downloads";

    private static final UriMatcher uriMatcher;

    static {
        // The # wildcard matches only a numeric segment, so queue/decrement and queue/increment
        // never collide with queue/#. Any URI not added here yields NO_MATCH and reaches the
        // default branch, which throws IllegalArgumentException. Example: .../episodes/42 maps to
        // EPISODE.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PODCASTS_NAME, PODCASTS);
        uriMatcher.addURI(AUTHORITY, PODCASTS_NAME + "/#", PODCAST);
        uriMatcher.addURI(AUTHORITY, EPISODES_NAME, EPISODES);
        uriMatcher.addURI(AUTHORITY, EPISODES_NAME + "/#", EPISODE);
        uriMatcher.addURI(AUTHORITY, LISTS_NAME, LISTS);
        uriMatcher.addURI(AUTHORITY, LISTS_NAME + "/#", LIST);
        uriMatcher.addURI(AUTHORITY, LISTS_PODCASTS_NAME, LISTS_HAS_PODCASTS);
        uriMatcher.addURI(AUTHORITY, LISTS_PODCASTS_NAME + "/#", LISTS_HAS_PODCAST);
        uriMatcher.addURI(AUTHORITY, QUEUE_NAME, QUEUE);
        uriMatcher.addURI(AUTHORITY, QUEUE_NAME + "/#", QUEUE_ITEM);
        uriMatcher.addURI(AUTHORITY, QUEUE_NAME + "/decrement", QUEUE_DECREMENT);
        uriMatcher.addURI(AUTHORITY, QUEUE_NAME + "/increment", QUEUE_INCREMENT);
        uriMatcher.addURI(AUTHORITY, DOWNLOADS_NAME, DOWNLOADS);
        uriMatcher.addURI(AUTHORITY, DOWNLOADS_NAME + "/#", DOWNLOADS_ITEM);
        uriMatcher.addURI(AUTHORITY, DOWNLOADS_NAME + "/decrement", DOWNLOADS_DECREMENT);
        uriMatcher.addURI(AUTHORITY, DOWNLOADS_NAME + "/increment", DOWNLOADS_INCREMENT);
    }

    /**
     * This only fetches the helper. The database file is opened, and created or upgraded, on the
     * first getWritableDatabase call made by a query or a write.
     */
    @Override
    public synchronized boolean onCreate() {
        databaseHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Each single-row case adds an _id filter and then falls through to its table case, so one
     * setTables call serves both. The builder ANDs that filter with the caller's selection.
     * Example: episodes/42 with the selection played = 0 reads episodes where _id=42 and played =
     * 0.
     */
    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case (PODCAST):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (PODCASTS):
                queryBuilder.setTables(PODCASTS_NAME);
                break;
            case (EPISODE):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (EPISODES):
                queryBuilder.setTables(EPISODES_NAME);
                break;
            case (LIST):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (LISTS):
                queryBuilder.setTables(LISTS_NAME);
                break;
            case (LISTS_HAS_PODCAST):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (LISTS_HAS_PODCASTS):
                queryBuilder.setTables(LISTS_PODCASTS_NAME);
                break;
            case (QUEUE_ITEM):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (QUEUE):
                queryBuilder.setTables(QUEUE_NAME);
                break;
            case (DOWNLOADS_ITEM):
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
            case (DOWNLOADS):
                queryBuilder.setTables(DOWNLOADS_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Registers the cursor for changes on the requested URI. A later notifyChange on this URI,
        // or on a URI beneath it, then reaches the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        // Stays -1 in the increment and decrement cases, because they run through execSQL and get
        // no row count back.
        int rowsUpdated = -1;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case (PODCASTS):
                rowsUpdated = db.update(PODCASTS_NAME, values, selection, selectionArgs);
                break;
            case (PODCAST):
                // The row id comes from the URI. A non-empty selection is wrapped in parentheses,
                // so an OR inside it cannot widen the match beyond that row. With an empty
                // selection, selectionArgs are ignored. Example: podcasts/5 with loading = 1 runs
                // _id=5 and (loading = 1).
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(PODCASTS_NAME, values, "_id=" + id, null);
                } else {
                    rowsUpdated = db.update(PODCASTS_NAME, values, "_id=" + id +
                                    " and (" + selection + ")",
                                  selectionArgs);
                }
                break;
            case (EPISODES):
                rowsUpdated = db.update(EPISODES_NAME, values, selection, selectionArgs);
                break;
            case (EPISODE):
                String epId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(EPISODES_NAME, values, "_id=" + epId, null);
                } else {
                    rowsUpdated = db.update(EPISODES_NAME, values, "_id=" + epId +
                            " and (" + selection + ")", selectionArgs);
                }
                break;
            case (LISTS):
                rowsUpdated = db.update(LISTS_NAME, values, selection, selectionArgs);
                break;
            case (LIST):
                String listId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(LISTS_NAME, values, "_id=" + listId, null);
                } else {
                    rowsUpdated = db.update(LISTS_NAME, values, "_id=" + listId +
                            " and (" + selection + ")", selectionArgs);
                }
                break;
            case (LISTS_HAS_PODCASTS):
                rowsUpdated = db.update(LISTS_PODCASTS_NAME, values, selection, selectionArgs);
                break;
            case (LISTS_HAS_PODCAST):
                String lpid = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(LISTS_PODCASTS_NAME, values, "_id=" + lpid, null);
                } else {
                    rowsUpdated = db.update(LISTS_PODCASTS_NAME, values, "_id=" + lpid +
                                             " and (" + selection + ")", selectionArgs);
                }
                break;
            case (QUEUE):
                rowsUpdated = db.update(QUEUE_NAME, values, selection, selectionArgs);
                break;
            case (QUEUE_ITEM):
                String queId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(QUEUE_NAME, values, "_id=" + queId, null);
                } else {
                    rowsUpdated = db.update(QUEUE_NAME, values, "_id=" + queId +
                                             " and (" + selection + ")", selectionArgs);
                }
                break;
            case (QUEUE_INCREMENT): {
                // Adds one to item_order for every queue row the caller's selection matches, with
                // selectionArgs bound to its ? marks. The selection follows WHERE directly, so an
                // empty one leaves a bare WHERE and the statement fails. Example: item_order > ?
                // with args {2} turns orders 3, 4, 5 into 4, 5, 6.
                String queIncScript = "UPDATE queue SET item_order = item_order + 1 WHERE " + selection;
                db.execSQL(queIncScript, selectionArgs);
                break;
            }
            case (QUEUE_DECREMENT): {
                // Mirror of the increment: with item_order > ? and args {2}, orders 3, 4, 5 become
                // 2, 3, 4.
                String queDecScript = "UPDATE queue SET item_order = item_order - 1 WHERE " + selection;
                db.execSQL(queDecScript, selectionArgs);
                break;
            }
            case (DOWNLOADS):
                rowsUpdated = db.update(DOWNLOADS_NAME, values, selection, selectionArgs);
                break;
            case (DOWNLOADS_ITEM):
                String downId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(DOWNLOADS_NAME, values, "_id=" + downId, null);
                } else {
                    rowsUpdated = db.update(DOWNLOADS_NAME, values, "_id=" + downId +
                                             " and (" + selection + ")", selectionArgs);
                }
                break;
            // Same pattern as the queue shifts, applied to download_order in the downloads table.
            case (DOWNLOADS_INCREMENT): {
                String downIncScript = "UPDATE downloads SET download_order = download_order + 1 WHERE " +
                                       selection;
                db.execSQL(downIncScript, selectionArgs);
                break;
            }
            case (DOWNLOADS_DECREMENT): {
                String downDecScript = "UPDATE downloads SET download_order = download_order - 1 WHERE " +
                                       selection;
                db.execSQL(downDecScript, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the given URI are notified even when no row changed. The false flag keeps
        // this change from requesting a network sync.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return rowsUpdated;
    }

    /**
     * Only whole-table URIs are accepted. Each case inserts the row, notifies the table URI and
     * returns a relative URI such as episodes/17, built from the new row id with no scheme or
     * authority. SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
     * insert returns a URI ending in /-1 and still sends the notification.
     */
    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long id;
        switch (uriType) {
            case PODCASTS:
                id = db.insert(PODCASTS_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(PODCASTS_NAME + "/" + id);
            case EPISODES:
                id = db.insert(EPISODES_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(EPISODES_NAME + "/" + id);
            case LISTS:
                id = db.insert(LISTS_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(LISTS_NAME + "/" + id);
            case LISTS_HAS_PODCASTS:
                id = db.insert(LISTS_PODCASTS_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(LISTS_PODCASTS_NAME + "/" + id);
            case QUEUE:
                id = db.insert(QUEUE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(QUEUE_NAME + "/" + id);
            case DOWNLOADS:
                id = db.insert(DOWNLOADS_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return Uri.parse(DOWNLOADS_NAME + "/" + id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Mirrors update. A whole-table URI deletes whatever the selection matches, and a null
     * selection deletes every row. A row URI puts _id=N in front of a parenthesised selection.
     * Every case that does not throw assigns rowsDeleted.
     */
    @Override
    public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriType) {
            case PODCASTS:
                rowsDeleted = db.delete(PODCASTS_NAME, selection, selectionArgs);
                break;
            case PODCAST:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(PODCASTS_NAME, "_id=" + id, null);
                } else {
                    rowsDeleted = db.delete(PODCASTS_NAME, "_id=" + id + " and (" + selection + ")",
                                   selectionArgs);
                }
                break;
            case EPISODES:
                rowsDeleted = db.delete(EPISODES_NAME, selection, selectionArgs);
                break;
            case EPISODE:
                String epId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(EPISODES_NAME, "_id=" + epId, null);
                } else {
                    rowsDeleted = db.delete(EPISODES_NAME, "_id=" + epId + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case LISTS:
                rowsDeleted = db.delete(LISTS_NAME, selection, selectionArgs);
                break;
            case LIST:
                String listId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(LISTS_NAME, "_id=" + listId, null);
                } else {
                    rowsDeleted = db.delete(LISTS_NAME, "_id=" + listId + " and (" + selection + ")",
                                   selectionArgs);
                }
                break;
            case LISTS_HAS_PODCASTS:
                rowsDeleted = db.delete(LISTS_PODCASTS_NAME, selection, selectionArgs);
                break;
            case LISTS_HAS_PODCAST:
                String lspId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(LISTS_PODCASTS_NAME, "_id=" + lspId, null);
                } else {
                    rowsDeleted = db.delete(LISTS_PODCASTS_NAME, "_id=" + lspId + " and (" + selection + ")",
                                   selectionArgs);
                }
                break;
            case QUEUE:
                rowsDeleted = db.delete(QUEUE_NAME, selection, selectionArgs);
                break;
            case QUEUE_ITEM:
                String queueId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(QUEUE_NAME, "_id=" + queueId, null);
                } else {
                    rowsDeleted = db.delete(QUEUE_NAME, "_id=" + queueId + " and (" + selection + ")",
                                            selectionArgs);
                }
                break;
            case DOWNLOADS:
                rowsDeleted = db.delete(DOWNLOADS_NAME, selection, selectionArgs);
                break;
            case DOWNLOADS_ITEM:
                String downloadId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(DOWNLOADS_NAME, "_id=" + downloadId, null);
                } else {
                    rowsDeleted = db.delete(DOWNLOADS_NAME, "_id=" + downloadId + " and (" + selection + ")",
                                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        return rowsDeleted;
    }

    /**
     * Resolves a whole-table URI to its table, then inserts every value inside one transaction.
     * insertOrThrow raises SQLException on failure, which skips setTransactionSuccessful, so
     * endTransaction in the finally block rolls back the rows this call already inserted. An empty
     * array commits nothing, still sends the notification and returns 0.
     */
    @Override
    public synchronized int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int uriType = uriMatcher.match(uri);
        String table;
        switch (uriType) {
            case PODCASTS:
                table = PODCASTS_NAME;
                break;
            case EPISODES:
                table = EPISODES_NAME;
                break;
            case LISTS:
                table = LISTS_NAME;
                break;
            case LISTS_HAS_PODCASTS:
                table = LISTS_PODCASTS_NAME;
                break;
            case QUEUE:
                table = QUEUE_NAME;
                break;
            case DOWNLOADS:
                table = DOWNLOADS_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long _id = db.insertOrThrow(table, null, value);
                // A second guard: a row id of 0 or less is also treated as a failure and rolls the
                // batch back the same way.
                if (_id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // The two-argument notifyChange leaves sync-to-network at its default of true, unlike
            // the other methods here, which pass false.
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
