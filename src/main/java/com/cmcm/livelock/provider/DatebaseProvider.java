/*
 * A content provider that maps a two-segment URI path to a SQLite database and a table. The first
 * segment picks the database ("common" or "gamecache") and the last segment names the table.
 * Query, insert, delete and update each resolve the database through getDatabase and check it with
 * checkDatabase. They then pass their arguments straight to the matching SQLiteDatabase call.
 * Resolved databases are cached per URI, and the common database is opened once and shared.
 */
package com.cmcm.livelock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.cmcm.livelock.dao.BaseDAONull;

import java.util.List;
import java.util.Map;

/**
 * database provider
 */
public class DatebaseProvider extends ContentProvider {
    /**
     * Keyed by the full URI, so different tables of the same database each get an entry pointing
     * to one shared instance.
     */
    private Map<Uri, SQLiteDatabase> databaseByUri = new ArrayMap<>();

    private String getTableName(Uri uri) {
        return uri.getLastPathSegment();
    }

    private SQLiteDatabase commonDatabase = null;
    private SQLiteDatabase gameCacheDatabase = null;

    /**
     * Both the method and the map are locked, so the cache lookup and the lazy open happen as one
     * step for concurrent callers.
     */
    private synchronized SQLiteDatabase getDatabase(Uri uri) {
        synchronized (databaseByUri) {
            if (databaseByUri.containsKey(uri)) {
                return databaseByUri.get(uri);
            } else {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() != 2) {
                    throw new RuntimeException("uri error");
                } else {
                    if (pathSegments.get(0).equals("common")) {
                        if (commonDatabase == null) {
                            // Opened on first use and reused for every later URI that names
                            // "common".
                            commonDatabase = BaseDAONull.getWriteableDatabase(getContext());
                        }
                        // Cached so repeat calls with the same URI skip segment parsing.
                        databaseByUri.put(uri, commonDatabase);
                        return commonDatabase;
                    } else if (pathSegments.get(0).equals("gamecache")) {
                        if (gameCacheDatabase == null) {
                            gameCacheDatabase = null;
                        }
                        databaseByUri.put(uri, gameCacheDatabase);
                        return gameCacheDatabase;
                    } else {
                        throw new RuntimeException("uri error");
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here. Databases open on first access through getDatabase.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = getDatabase(uri);
        checkDatabase(database);
        // Grouping and having are unsupported and always passed as null.
        return database.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = getDatabase(uri);
        checkDatabase(database);
        long rowId = database.insert(getTableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
        // /-1.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Turns a null database into a RuntimeException before any SQLite call is made.
     */
    private void checkDatabase(SQLiteDatabase database) {
        if (database != null) {

        } else {
            throw new RuntimeException("database open failed");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase(uri);
        checkDatabase(database);
        // Returns the number of rows removed. A null selection deletes every row in the table.
        return database.delete(getTableName(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase(uri);
        checkDatabase(database);
        // Returns the number of rows changed.
        return database.update(getTableName(uri), values, selection, selectionArgs);
    }
}
