/*
 * Owns one SQLiteOpenHelper for the map database. init creates it, shutdown closes it, and every
 * access goes through getDatabase, which opens the file on demand. All three methods are
 * synchronized on the class, so the helper is never replaced halfway through another of these
 * calls.
 */
package com.evmetia.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;

/**
 * Opens and closes the SQLite map database. Sync fills it.
 */
public class DataKit {
    public static final String DATABASE_NAME = "medinav_map.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * onCreate runs these statements only when the database file does not exist yet; MapDao joins
     * mod_place to mod_venue through venue_id.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE mod_venue (id INTEGER PRIMARY KEY, map_id INTEGER, name TEXT, "
                    + "config TEXT DEFAULT '{}', bounds TEXT)",
            "CREATE TABLE mod_place (id INTEGER PRIMARY KEY, venue_id INTEGER, map_id TEXT, "
                    + "external_id TEXT, name TEXT, category TEXT, lat REAL, lon REAL, alt REAL)"
    };

    private static SQLiteOpenHelper helper = null;

    public static synchronized void init(IEvmetiaSdk sdk) {
        // Closes any earlier helper first, so calling init twice does not leave the old database
        // open.
        shutdown();
        helper = new SQLiteOpenHelper(sdk.getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            // Raising DATABASE_VERSION would call this method, which leaves the existing tables as
            // they are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Calling getDatabase here opens or creates the file at once, running onCreate on first
        // use, instead of waiting for the first query.
        Log.d(Config.TAG, "DataKit.init: " + getDatabase().getPath());
    }

    public static synchronized void shutdown() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Returns the open map database, or null while the kit is shut down.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // getWritableDatabase gives back the same open database on repeated calls until the helper
        // is closed.
        return (helper == null) ? null : helper.getWritableDatabase();
    }
}
