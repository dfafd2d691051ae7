/*
 * Stores comments in a SQLite table named comment_info and reads them back as CommentInfo objects.
 * Each read runs a query through getDatabase(), turns the cursor into objects with findByCursor by
 * way of findListByCursor, and closes the cursor in a finally block. Writes build their values in
 * getContentValues. Both saveAll and saveCommentInfo first look up the comment id with existInDb,
 * so comment_id is the key for spotting duplicates while id is left to the database. The schema
 * lives in a column map that is built once and shared by onCreate and onUpdate.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.bean.CommentInfo;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentInfoDao extends BaseDAO<CommentInfo> {

    private static final String TAG = "CommentInfoDao";

    private static final String TABLE_NAME = "comment_info";

    private static final String ID = "id";
    private static final String VIDEO_ID = "video_id";
    private static final String COMMENT_ID = "comment_id";
    private static final String COMMENT = "comment";
    private static final String USER_ID = "user_id";
    private static final String AVATAR = "avatar";
    private static final String NICKNAME = "nickname";
    private static final String COMMENT_TIME = "comment_time";

    /**
     * Maps each column name to its SQLite type; buildColumnMap fills it once and every later table
     * creation reuses it.
     */
    private HashMap<String, String> columns;

    public CommentInfoDao(Context context) {
        super(context);
    }

    @Override
    protected CommentInfo findByCursor(Cursor cursor) {
        CommentInfo info = new CommentInfo();
        // Each column is looked up by name, so the order in which the table's columns were created
        // does not matter here.
        info.setId(cursor.getLong(cursor.getColumnIndex(ID)));
        info.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
        info.setCommentId(cursor.getLong(cursor.getColumnIndex(COMMENT_ID)));
        info.setComment(cursor.getString(cursor.getColumnIndex(COMMENT)));
        info.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        info.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
        info.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
        info.setCommentTime(cursor.getLong(cursor
                .getColumnIndex(COMMENT_TIME)));
        return info;
    }

    @Override
    protected List<CommentInfo> findAll(String tableName, String order,
            String... columns) {
        Cursor cursor = null;
        // Stays null when the query throws or returns no cursor, so callers of findAll must handle
        // null, whereas query falls back to an empty list.
        List<CommentInfo> data = null;
        try {
            cursor = getDatabase().query(tableName, null, null, null, order);
            if (cursor != null) {
                data = findListByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when reading it failed; an error from close itself is only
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
     * Locks on this DAO instance and passes no ordering, so rows come back in whatever order the
     * database returns them.
     */
    public synchronized List<CommentInfo> findAll() {
        return findAll(TABLE_NAME, null);
    }

    public List<CommentInfo> query(String[] projection, String selection,
            String[] selectionArgs, String order) {
        // Starts as an empty list, so a failed query or a null cursor still gives callers such as
        // getCommentInfo a list they can call size on.
        List<CommentInfo> result = new ArrayList<CommentInfo>();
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
        // The map is built only on the first call; later calls return the same map.
        if (columns == null) {
            // The column order in the CREATE TABLE statement follows HashMap iteration order, not
            // the order of these puts.
            columns = new HashMap<String, String>();
            columns.put(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
            columns.put(VIDEO_ID, "TEXT");
            columns.put(COMMENT_ID, "INT");
            columns.put(COMMENT, "TEXT");
            columns.put(USER_ID, "TEXT");
            columns.put(AVATAR, "TEXT");
            columns.put(NICKNAME, "TEXT");
            columns.put(COMMENT_TIME, "INT8");
        }
        return columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.info(TAG, "onCreate table");
        createTable(db, buildColumnMap());
    }

    private void createTable(SQLiteDatabase db, Map<String, String> columns) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS makes the statement do nothing when the table is already there, which lets
        // onUpdate call it on every upgrade.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append("(");
        Object[] keys = columns.keySet().toArray();
        for (Object key : keys) {
            sql.append(key).append(" ").append(columns.get(key));
            // Every column but the last gets a trailing comma, found by comparing against the last
            // key in the array; with keys id and comment this yields id INTEGER PRIMARY KEY
            // AUTOINCREMENT,comment TEXT.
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
        // Creating the table first means an install that never had it gets it before any migration
        // step runs.
        createTable(db, buildColumnMap());

        upDateTable(db, oldVersion, newVersion);
    }

    private void upDateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues getContentValues(CommentInfo info) {
        // Returns null for a null info. id is left out so the database assigns it on insert.
        ContentValues values = null;
        if (info != null) {
            values = new ContentValues();
            values.put(VIDEO_ID, info.getVideoId());
            values.put(COMMENT_ID, info.getCommentId());
            values.put(COMMENT, info.getComment());
            values.put(USER_ID, info.getUserId());
            values.put(AVATAR, info.getAvatar());
            values.put(NICKNAME, info.getNickname());
            values.put(COMMENT_TIME, info.getCommentTime());
        }
        return values;
    }

    public synchronized long saveAll(List<CommentInfo> list) {
        // The result stays -1 when the list is null or empty, when every entry is already stored,
        // or when anything throws.
        long count = -1;
        if (list != null && !list.isEmpty()) {
            try {
                LockerWrapperDatabase db = getDatabase();
                List<ContentValues> values = new ArrayList<ContentValues>();
                for (CommentInfo info : list) {
                    // Only rows already in the table are checked, with one query per entry, so two
                    // entries that share a comment id in the same list are both queued. A null
                    // entry throws here, and the catch turns that into a -1 result for the whole
                    // batch.
                    if (!existInDb(info)) {
                        ContentValues value = getContentValues(info);
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
                if (!values.isEmpty()) {
                    // Whatever bultInsert returns becomes the result.
                    count = db.bultInsert(TABLE_NAME, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private boolean existInDb(CommentInfo info) {
        // info must not be null; whether a row exists depends on comment_id alone.
        CommentInfo infoDb = getCommentInfo(info.getCommentId());
        if (infoDb != null) {
            return true;
        }
        return false;
    }

    private CommentInfo getCommentInfo(long commentId) {
        String where = SqlBuilder.same(COMMENT_ID, commentId);

        LogUtil.info(TAG, " getCommentInfo where sql:" + where);

        List<CommentInfo> result = query(null, where, null, null);
        // If several rows share the comment id, only the first one returned is used.
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public List<CommentInfo> findAllByVideoId(String videoId) {
        String where = SqlBuilder.same(VIDEO_ID, videoId);
        String order = SqlBuilder.asDESC(COMMENT_TIME);
        LogUtil.info(TAG, " findAllByVideoId where sql:" + where
                + ", order sql = " + order);
        return query(null, where, null, order);
    }

    public void deleteAllByVideoId(String videoId) {
        String where = SqlBuilder.same(VIDEO_ID, videoId);
        LogUtil.info(TAG, " deleteAllByVideoId where sql:" + where);
        // Unlike the other methods, this call has no try block, so a database error reaches the
        // caller.
        getDatabase().delete(TABLE_NAME, where, null);
    }

    public boolean saveCommentInfo(CommentInfo info) {
        boolean result = false;
        if (info == null) {
            LogUtil.info(TAG, "Note : wrong commentInfo !!!!!");
            return result;
        }
        LockerWrapperDatabase db = getDatabase();
        ContentValues values = getContentValues(info);
        // Updates when a row with this comment id exists and inserts otherwise; the update path
        // leaves info's id unchanged.
        if (existInDb(info)) {
            int count = db.update(TABLE_NAME, values, SqlBuilder.same(
                    COMMENT_ID, Long.valueOf(info.getCommentId())), null);
            if (count > 0) {
                result = true;
            }
        } else {
            long count = db.insert(TABLE_NAME, null, values);
            // Only a positive value from insert counts as success, and that value is copied into
            // info as its id.
            if (count > 0) {
                info.setId(count);
                result = true;
            }
        }
        return result;
    }

}
