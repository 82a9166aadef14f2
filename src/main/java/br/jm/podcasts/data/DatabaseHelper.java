/*
 * Owns the SQLite schema of podcasts.db: it creates tables for podcasts, episodes, lists, list
 * membership, the play queue and downloads, seeds three built-in lists, and migrates older files
 * step by step. SubscriptionsProvider gets the single instance through getInstance. Per
 * SQLiteOpenHelper, onCreate or onUpgrade runs on the first call that opens the database, not when
 * the helper is constructed.
 */
package br.jm.podcasts.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    /**
     * Schema version 3. A schema change needs both a higher number here and a matching step in
     * onUpgrade, or existing files keep their old layout.
     */
    private DatabaseHelper(Context context) {
        super(context, "podcasts.db", null, 3);
    }

    /**
     * The helper keeps the application context, so the cached instance is not tied to the lifetime
     * of whatever context the caller passed in.
     */
    static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE podcasts (_id INTEGER PRIMARY KEY, server_id TEXT, title TEXT, " +
                "artist TEXT, art TEXT, link TEXT, description TEXT, color_1 INTEGER, " +
                "color_2 INTEGER, loading INTEGER, feed TEXT)");
        db.execSQL("CREATE TABLE episodes (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, " +
                "date TEXT, date_time INTEGER, media_url TEXT, podcast INTEGER, link TEXT, art TEXT, " +
                "size INTEGER, duration INTEGER, played INTEGER, position INTEGER, media_type INTEGER, " +
                "starred INTEGER, saved INTEGER)");
        db.execSQL("CREATE TABLE lists (_id INTEGER PRIMARY KEY, name INTEGER, state INTEGER, " +
                "media INTEGER, saved INTEGER, date_period INTEGER, from_all INTEGER, starred INTEGER, " +
                "auto_download INTEGER)");
        db.execSQL("CREATE TABLE lists_has_podcasts (_id INTEGER PRIMARY KEY, list_id INTEGER, " +
                "podcast_id INTEGER)");
        db.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY, episode_id INTEGER, podcast_id INTEGER, " +
                "episode TEXT, podcast TEXT, item_order INTEGER)");
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY, episode_id INTEGER, " +
                "podcast_id INTEGER, url TEXT, episode TEXT, podcast TEXT, error INTEGER, " +
                "download_order INTEGER)");
        // The same index is created in onUpgrade for files older than version 3, so new and
        // upgraded databases end with one schema.
        db.execSQL("CREATE INDEX eps_pod_idx ON episodes ( podcast );");
        // Unplayed list
        String name = AppController.getInstance().getString(R.string.unplayeds);
        // The three seeded rows share media -1, date_period -1, from_all 1 and auto_download 0,
        // and differ only in state, starred and saved. In a new table they receive _id 1, 2 and 3
        // in insert order.
        int state = 3;
        int media = -1;
        int saved = -1;
        int date = -1;
        int starred = 0;
        int fromAll = 1;
        int autoDownload = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("state", state);
        contentValues.put("media", media);
        contentValues.put("saved", saved);
        contentValues.put("date_period", date);
        contentValues.put("starred", starred);
        contentValues.put("from_all", fromAll);
        contentValues.put("auto_download", autoDownload);
        db.insert("lists", null, contentValues);
        // Starred list
        name = AppController.getInstance().getString(R.string.starred_s);
        // Same shape as the row above, with state 7 and starred 1.
        state = 7;
        media = -1;
        saved = -1;
        date = -1;
        starred = 1;
        fromAll = 1;
        autoDownload = 0;
        contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("state", state);
        contentValues.put("media", media);
        contentValues.put("saved", saved);
        contentValues.put("date_period", date);
        contentValues.put("starred", starred);
        contentValues.put("from_all", fromAll);
        contentValues.put("auto_download", autoDownload);
        db.insert("lists", null, contentValues);
        // Saved on device list
        name = AppController.getInstance().getString(R.string.saved_on_device);
        // State stays 7, starred goes back to 0 and saved becomes 1.
        state = 7;
        media = -1;
        saved = 1;
        date = -1;
        starred = 0;
        fromAll = 1;
        autoDownload = 0;
        contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("state", state);
        contentValues.put("media", media);
        contentValues.put("saved", saved);
        contentValues.put("date_period", date);
        contentValues.put("starred", starred);
        contentValues.put("from_all", fromAll);
        contentValues.put("auto_download", autoDownload);
        db.insert("lists", null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block checks its own version step. Upgrading from 1 to 3 runs both blocks in order,
        // while upgrading from 2 to 3 runs only the index block.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE podcasts ADD COLUMN server_id TEXT;");
            db.execSQL("ALTER TABLE podcasts ADD COLUMN loading INTEGER;");
            // Rows that already exist get loading 0 here; otherwise the newly added column would
            // be NULL for them.
            db.execSQL("UPDATE podcasts SET loading = 0");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("CREATE INDEX eps_pod_idx ON episodes ( podcast );");
        }
    }

}
