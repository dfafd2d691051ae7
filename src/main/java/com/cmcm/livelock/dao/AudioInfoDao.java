/*
 * Table access for the audio list. getContentValues and findByCursor map AudioInfo to and from the
 * nine columns of livelock_audio_info, and onCreate makes the table. The synchronized public
 * methods add rows in bulk, read them back in insertion order, clear the table or update a stored
 * local path.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.bean.AudioInfo;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the music list in livelock_audio_info, one row per audio id.
 */
public class AudioInfoDao extends BaseDAO<AudioInfo> {

    private static final String TAG = "AudioInfoDao";

    private static final String TABLE_NAME = "livelock_audio_info";

    private static final String COL_AUDIO_ID = "audio_id";
    private static final String COL_NAME = "name";
    private static final String COL_AUDIO_URL = "audio_url";
    private static final String COL_MD5 = "md5";
    private static final String COL_IMAGE_URL = "image_url";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_SINGER = "singer";
    private static final String COL_ALBUM = "album";
    private static final String COL_LOCAL_PATH = "local_path";

    public AudioInfoDao(Context context) {
        super(context);
    }

    /**
     * Writes all nine columns, local_path included, so a saved row keeps any path the object
     * already carries.
     */
    private static ContentValues getContentValues(AudioInfo info) {
        ContentValues values = new ContentValues();
        values.put(COL_AUDIO_ID, info.getAudioId());
        values.put(COL_NAME, info.getName());
        values.put(COL_AUDIO_URL, info.getAudioUrl());
        values.put(COL_MD5, info.getAudioFileMd5());
        values.put(COL_IMAGE_URL, info.getImageUrl());
        values.put(COL_DESCRIPTION, info.getDescription());
        values.put(COL_SINGER, info.getSinger());
        values.put(COL_ALBUM, info.getAlbum());
        values.put(COL_LOCAL_PATH, info.getAudioLocalPath());
        return values;
    }

    @Override
    protected AudioInfo findByCursor(Cursor cursor) {
        AudioInfo info = new AudioInfo();
        info.setAudioId(cursor.getLong(cursor.getColumnIndex(COL_AUDIO_ID)));
        info.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
        info.setAudioUrl(cursor.getString(cursor.getColumnIndex(COL_AUDIO_URL)));
        info.setAudioFileMd5(cursor.getString(cursor.getColumnIndex(COL_MD5)));
        info.setImageUrl(cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL)));
        info.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        info.setSinger(cursor.getString(cursor.getColumnIndex(COL_SINGER)));
        info.setAlbum(cursor.getString(cursor.getColumnIndex(COL_ALBUM)));
        info.setAudioLocalPath(cursor.getString(cursor.getColumnIndex(COL_LOCAL_PATH)));
        return info;
    }

    /** Rows in the order they were saved; null when the query fails. */
    @Override
    protected List<AudioInfo> findAll(String tableName, String orderBy, String... selectionArgs) {
        Cursor cursor = null;
        List<AudioInfo> result = null;
        try {
            cursor = getDatabase().query(tableName, null, null, null, "ROWID ASC");
            if (cursor != null) {
                result = findListByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpdate run this statement again without error on an existing table;
        // audio_id is declared INT8 UNIQUE.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COL_AUDIO_ID + " INT8 UNIQUE, "
                + COL_NAME + " TEXT, "
                + COL_AUDIO_URL + " TEXT, "
                + COL_MD5 + " TEXT, "
                + COL_IMAGE_URL + " TEXT, "
                + COL_DESCRIPTION + " TEXT, "
                + COL_SINGER + " TEXT, "
                + COL_ALBUM + " TEXT, "
                + COL_LOCAL_PATH + " TEXT)";
        db.execSQL(sql);
        LogUtil.info(TAG, "createTable sql : " + sql);
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates the table when it is missing; existing rows and columns stay as
        // they are.
        onCreate(db);
    }

    /** Adds the list; returns the number of rows written, or -1. */
    public synchronized long saveAll(List<AudioInfo> list) {
        // Null or empty input writes nothing and gives -1, as does a list that holds only nulls.
        if (list == null || list.isEmpty()) {
            return -1;
        }
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (AudioInfo info : list) {
            if (info != null) {
                values.add(getContentValues(info));
            }
        }
        // All non-null entries go into one bultInsert call.
        return values.isEmpty() ? -1 : getDatabase().bultInsert(TABLE_NAME, values);
    }

    public synchronized List<AudioInfo> findAll() {
        return findAll(TABLE_NAME, null);
    }

    public synchronized void deleteAll() {
        // The null where clause matches every row.
        getDatabase().delete(TABLE_NAME, null, null);
    }

    /** Stores the local file of a downloaded audio. */
    public synchronized boolean updateVideoInfo(AudioInfo info) {
        // Only local_path changes, matched by audio_id. The result is true when at least one row
        // was updated, and false for null input or when no row has that id.
        if (info == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(COL_LOCAL_PATH, info.getAudioLocalPath());
        return getDatabase().update(TABLE_NAME, values, COL_AUDIO_ID + " = ?",
                new String[]{String.valueOf(info.getAudioId())}) > 0;
    }
}
