/*
 * Keeps one row of extra details per video in the community_extra_info table: title, likes,
 * author, comment count and a local like flag. Reads take the same path as in the other DAOs: a
 * query through getDatabase(), findListByCursor over findByCursor, then close in finally. video_id
 * is the lookup key. getExtraInfo finds a row by it, existInDb wraps that, and saveAll,
 * saveExtraInfo and saveLikeExtraInfo use it to choose between insert, update or skip. The column
 * map feeds both onCreate and onUpdate, and onUpdate creates the table before running the version
 * 178 step that adds the comments column.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.livelock.bean.CommunityExtraInfo;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityVideoExtraDao extends BaseDAO<CommunityExtraInfo> {
    public static final String TAG = "CommunityVideoExtraDao";
    private static final String TABLE_NAME = "community_extra_info";

    // 整数,主键 ,自动增长
    private static final String ID = "id";
    private static final String VIDEO_ID = "video_id";
    private static final String TITLE = "title";
    private static final String CREATE_TIME = "create_time";
    private static final String LIKES = "likes";
    private static final String IS_LOCAL_LIKE = "is_local_like";
    private static final String USER_ID = "user_id";
    private static final String AVATAR = "avatar";
    private static final String NICKNAME = "nickname";
    private static final String TIME_DIFF = "time_diff";
    private static final String COMMENTS = "comments";

    /**
     * Maps each column name to its SQLite type and is built once by buildColumnMap; onUpdate
     * copies it before changing it, so this cached map keeps every column.
     */
    private HashMap<String, String> columns;

    public CommunityVideoExtraDao(Context context) {
        super(context);
    }

    @Override
    protected CommunityExtraInfo findByCursor(Cursor cursor) {
        CommunityExtraInfo info = new CommunityExtraInfo();
        // Columns are read by name, so their order in the table does not matter.
        info.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        info.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
        info.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        info.setCreateTime(cursor.getInt(cursor.getColumnIndex(CREATE_TIME)));
        info.setLikes(cursor.getInt(cursor.getColumnIndex(LIKES)));
        info.setLocalLike(cursor.getInt(cursor.getColumnIndex(IS_LOCAL_LIKE)));
        info.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        info.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
        info.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
        info.setTimeDiff(cursor.getInt(cursor.getColumnIndex(TIME_DIFF)));
        info.setComments(cursor.getInt(cursor.getColumnIndex(COMMENTS)));

        return info;
    }

    @Override
    protected List<CommunityExtraInfo> findAll(String tableName, String order,
            String... columns) {
        Cursor cursor = null;
        // Stays null when the query fails or returns no cursor; query, by contrast, returns an
        // empty list.
        List<CommunityExtraInfo> data = null;
        try {
            cursor = getDatabase().query(tableName, null, null, null, order);
            if (cursor != null) {
                data = findListByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally even if reading fails; errors from close are only
            // printed.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Synchronized on this DAO and passes no ordering.
     */
    public synchronized List<CommunityExtraInfo> findAll() {
        return findAll(TABLE_NAME, null);
    }

    public List<CommunityExtraInfo> query(String[] projection,
            String selection, String[] selectionArgs, String order) {
        // The empty default lets getExtraInfo call size without a null check when the query fails.
        List<CommunityExtraInfo> result = new ArrayList<CommunityExtraInfo>();
        Cursor cursor = null;

        try {
            cursor = getDatabase().query(TABLE_NAME, projection, selection,
                    selectionArgs, order);
            if (cursor != null) {
                result = findListByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private HashMap<String, String> buildColumnMap() {
        // The map is filled only on the first call. The put order here does not set the column
        // order, because HashMap iteration order decides it in createTable.
        if (columns == null) {
            columns = new HashMap<String, String>();
            columns.put(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
            columns.put(VIDEO_ID, "TEXT");
            columns.put(TITLE, "TEXT");
            columns.put(CREATE_TIME, "INT8");
            columns.put(LIKES, "INT");
            columns.put(IS_LOCAL_LIKE, "INT");
            columns.put(USER_ID, "TEXT");
            columns.put(AVATAR, "TEXT");
            columns.put(NICKNAME, "TEXT");
            columns.put(TIME_DIFF, "INT8");
            columns.put(COMMENTS, "INT");
        }
        return columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.info(TAG, "oncreate community video extra table");
        createTable(db, buildColumnMap());
    }

    private void createTable(SQLiteDatabase db, Map<String, String> columns) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS makes this do nothing for an existing table, so onUpdate can call it on
        // every upgrade.
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append("(");
        Object[] keys = columns.keySet().toArray();
        for (Object key : keys) {
            sql.append(key).append(" ").append(columns.get(key));
            // Appends a comma after each column except the last element of the key array, giving a
            // list such as title TEXT,likes INT.
            if (key != keys[keys.length - 1]) {
                sql.append(",");
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());

        LogUtil.info(TAG, sql.toString());
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before the migration so an install that never had this table gets it. Columns that
        // the migration adds are left out here so it can add them.
        Map<String, String> tableColumns = buildColumnMap();
        // Example: an upgrade from 177 to 180 creates the table without comments and then
        // upDateTable adds that column, while an upgrade from 178 to 180 creates the table with
        // the full map and skips the ALTER.
        if (oldVersion <= 177 && newVersion >= 178) {
            // The map is copied so that removing comments does not strip that column from the
            // cached columns field, which onCreate reuses.
            tableColumns = new HashMap<String, String>(tableColumns);
            tableColumns.remove(COMMENTS);
        }
        createTable(db, tableColumns);

        upDateTable(db, oldVersion, newVersion);
    }

    private void upDateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 177 && newVersion >= 178) {
            // default 0 gives rows stored before this step a comment count of 0.
            db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN " + COMMENTS
                    + "  INTEGER default 0 ");
        }
    }

    private static ContentValues getContentValues(CommunityExtraInfo info) {
        // Returns null for a null info. id is left to the database, and is_local_like is not
        // included, so saveExtraInfo never changes it on update; only saveLikeExtraInfo writes
        // that column.
        ContentValues values = null;
        if (info != null) {
            values = new ContentValues();
            values.put(VIDEO_ID, info.getVideoId());
            values.put(TITLE, info.getTitle());
            values.put(CREATE_TIME, info.getCreateTime());
            values.put(LIKES, info.getLikes());
            values.put(USER_ID, info.getUserId());
            values.put(AVATAR, info.getAvatar());
            values.put(NICKNAME, info.getNickname());
            values.put(TIME_DIFF, info.getTimeDiff());
            values.put(COMMENTS, info.getComments());
        }
        return values;
    }

    public synchronized long saveAll(List<CommunityExtraInfo> list) {
        // The result stays -1 when the list is null or empty, when every video is already stored,
        // or when an exception occurs.
        long count = -1;
        if (list != null && !list.isEmpty()) {
            try {
                LockerWrapperDatabase db = getDatabase();
                List<ContentValues> values = new ArrayList<ContentValues>();
                for (CommunityExtraInfo info : list) {
                    // Videos already in the table are skipped, with one query each, and their rows
                    // are not updated. Entries that repeat a video id within the list are all
                    // queued. A null entry throws, and the catch returns -1 for the whole batch.
                    if (!existInDb(info)) {
                        ContentValues value = getContentValues(info);
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
                if (!values.isEmpty()) {
                    count = db.bultInsert(TABLE_NAME, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public synchronized void deleteAll() {
        try {
            LockerWrapperDatabase db = getDatabase();
            // A null where clause removes every row.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommunityExtraInfo getExtraInfo(String videoId) {
        String where = SqlBuilder.same(VIDEO_ID, videoId);

        LogUtil.info(TAG, " getExtraInfo where sql:" + where);

        List<CommunityExtraInfo> result = query(null, where, null, null);
        // If several rows share the video id, the first one returned is used.
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    private boolean existInDb(CommunityExtraInfo info) {
        // Whether a row exists depends on video_id alone; info must not be null.
        CommunityExtraInfo infoDb = getExtraInfo(info.getVideoId());
        if (infoDb != null) {
            return true;
        }
        return false;
    }

    public boolean saveExtraInfo(CommunityExtraInfo info) {
        boolean result = false;
        // Rejects a null info and a null or empty video id, because video_id is the key used for
        // both the lookup and the update.
        if (info == null || TextUtils.isEmpty(info.getVideoId())) {
            LogUtil.info(TAG, "Note : wrong extraInfo !!!!!");
            return result;
        }
        LockerWrapperDatabase db = getDatabase();
        ContentValues values = getContentValues(info);
        if (existInDb(info)) {
            int count = db.update(TABLE_NAME, values, SqlBuilder.same(VIDEO_ID,
                    info.getVideoId()), null);
            if (count > 0) {
                result = true;
            }
        } else {
            long count = db.insert(TABLE_NAME, null, values);
            // Only a positive insert result counts as success and becomes info's id; the update
            // path does not change info's id.
            if (count > 0) {
                info.setId(count);
                result = true;
            }
        }
        return result;
    }

    public boolean saveLikeExtraInfo(CommunityExtraInfo info) {
        boolean result = false;
        if (info == null || TextUtils.isEmpty(info.getVideoId())) {
            LogUtil.info(TAG, "saveLikeExtraInfo Note : wrong extraInfo !!!!!");
            return result;
        }
        LockerWrapperDatabase db = getDatabase();

        // Only the like flag and the like count are written, and the other columns keep their
        // stored values.
        ContentValues values = new ContentValues();
        values.put(IS_LOCAL_LIKE, info.getLocalLike());
        values.put(LIKES, info.getLikes());
        boolean exist = existInDb(info);
        // No row is inserted when the video is missing, so the method returns false in that case.
        if (!exist) {
            LogUtil.info(TAG, "extra info not exist !");
        } else {
            int count = db.update(TABLE_NAME, values, SqlBuilder.same(VIDEO_ID,
                    info.getVideoId()), null);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

}
