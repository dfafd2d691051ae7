/*
 * Offers a subset of the SQLiteDatabase call shapes on top of a ContentResolver, turning each
 * table name into a path segment appended to a base content uri. Every provider call catches
 * RuntimeException and reports the failure as a value: null for queries, and -1 for update,
 * delete, insert and bulk insert. Callers therefore have to check results rather than catch
 * exceptions.
 */
package com.cmcm.livelock.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class LockerWrapperDatabase {
    
    private Uri mRemoteURI = null;
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    public LockerWrapperDatabase(Context context,Uri rURI){
        mRemoteURI = rURI;
        mContext = context;
        mContentResolver =mContext.getContentResolver();
    }
    private Uri GetUriByTableName(String tableName){
        // Appends the table name as one extra path segment to the base uri given to the
        // constructor.
        return mRemoteURI.buildUpon().appendPath(tableName).build();
    }
    
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(GetUriByTableName(table), columns, selection, selectionArgs,
                    orderBy);
        } catch (RuntimeException e) {
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        // The provider query has no grouping parameters, so a non-empty groupBy or having throws.
        // The throw sits outside the try, so it reaches the caller instead of becoming a null
        // cursor.
        if (!TextUtils.isEmpty(groupBy) || !TextUtils.isEmpty(having)) {
            throw new RuntimeException("not support args");
        }
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(GetUriByTableName(table), columns, selection, selectionArgs,
                    orderBy);
        } catch (RuntimeException e) {
        }
        return cursor;
    }    
    public int update(String table, ContentValues contentValues, String selection,
            String[] selectionArgs){
        // -1 separates a provider failure from a legitimate update that changed zero rows.
        int updatecount = -1;
        try {
            updatecount = mContentResolver.update(GetUriByTableName(table), contentValues, selection,
                    selectionArgs);
        } catch (RuntimeException e) {
        }
        return updatecount;
    }
    public int delete(String table, String whereClause, String[] whereArgs){
        int deleteCount = -1;
        try {
            deleteCount = mContentResolver.delete(GetUriByTableName(table), whereClause, whereArgs);
        } catch (RuntimeException e) {
        }
        return deleteCount;
    }
    public long insert(String table, String nullColumnHack, ContentValues values) {
        long id = -1;
        try {
            Uri uri = mContentResolver.insert(GetUriByTableName(table), values);
            if (uri != null) {
                // parseId reads the trailing numeric path segment of the returned uri as the row
                // id. A null uri leaves -1.
                id = ContentUris.parseId(uri);
            }
        } catch (RuntimeException e) {
        }

        return id;
    }
    public long bultInsert(String table,List<ContentValues> cvs) {
        long id = -1;
        try {
            // The list is copied into an array because bulkInsert takes an array. The returned
            // value is the row count the provider reports, not a row id. A null list throws inside
            // the try and yields -1.
            ContentValues[] cvlist = new ContentValues[cvs.size()];
            int i = 0;
            for(ContentValues cv : cvs){
                cvlist[i] = cv;
                i++;
            }
            id = mContentResolver.bulkInsert(GetUriByTableName(table), cvlist);
        } catch (RuntimeException e) {
        }

        return id;
    }
}
