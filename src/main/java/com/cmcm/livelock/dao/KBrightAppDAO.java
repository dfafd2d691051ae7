/*
 * Stores one on/off flag per app package in t_app_bright_screen_list, with the package name as
 * primary key. add upserts a row and delete removes one. Both throw IllegalAccessError unless
 * NetworkUtil.isServiceProcess() is true, so only that process can write. Reads go through
 * findByCursor, which turns a row into a KAppItem. Queries and add use the SQLiteDatabase from
 * getDatabase2, while delete uses the LockerWrapperDatabase from getDatabase. Reads return null
 * when a query fails.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.livelock.message.ipc.KAppItem;
import com.cmcm.livelock.security.NetworkUtil;

import java.util.List;

public class KBrightAppDAO extends BaseDAO<KAppItem> {

    /** 表名 **/
    private static final String TABLE_NAME = "t_app_bright_screen_list";
    /** 应用包名 **/
    private static final String COL_PKG_NAME = "pkg";
    /** 是否勾选 **/
    private static final String COL_OPEN_NAME = "choose";

    public KBrightAppDAO(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The TEXT PRIMARY KEY on pkg means one row per package, which add relies on when it
        // replaces.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
        .append(COL_PKG_NAME).append(" TEXT PRIMARY KEY,")
        .append(COL_OPEN_NAME).append(" INTEGER")
        .append(")");
        db.execSQL(sb.toString());
    }

    private void updateColumn(SQLiteDatabase db) {

    }

    @Override
    public void onUpdate(SQLiteDatabase db,int oldVersion,int newVersion) {
        // Upgrade only re-runs CREATE TABLE IF NOT EXISTS, so existing rows and columns are kept
        // as they are.
        onCreate(db);
    }

    /**
     * 获取字符类型的值
     */
    private String getString(Cursor cursor, String field) {
        String val = null;
        int index = cursor.getColumnIndex(field);
        if (index > -1) {
            val = cursor.getString(index);
        }
        return val;
    }

    /**
     * 获取int类型值
     */
    private Integer getInt(Cursor cursor, String field) {
        // Returns -1, not null, when the column is absent from the cursor; findByCursor then
        // treats that -1 as true.
        Integer val = -1;
        int index = cursor.getColumnIndex(field);
        if (index > -1) {
            val = cursor.getInt(index);
        }
        return val;
    }

    @Override
    protected KAppItem findByCursor(Cursor cursor) {
        KAppItem filter = new KAppItem();
        filter.setPackageName(getString(cursor, COL_PKG_NAME));
        // Any non-zero value counts as selected: a stored 1 gives true, 0 gives false, and a
        // missing column gives -1 and so true.
        filter.setSelected(getInt(cursor , COL_OPEN_NAME) != 0 ?true:false);
        return filter;
    }

    /**
     * 获取 ContentValues
     */
    private ContentValues getContentValues(String pkgName , boolean appOpen) {
        ContentValues values = null;
        if (!TextUtils.isEmpty(pkgName)) {
            values = new ContentValues();
            values.put(COL_PKG_NAME, pkgName);
            values.put(COL_OPEN_NAME , appOpen?1:0);
        }
        return values;
    }

    public synchronized boolean add(String pkgName,boolean appOpen) {
        boolean ret = false;
        // The process check runs before the name check, so even a call with an empty name throws
        // when made outside the service process.
        if (!NetworkUtil.isServiceProcess()) {
            throw new IllegalAccessError("NON SERVICE PROCESS CANNOT CALL THIS METHOD");
        }
        if (!TextUtils.isEmpty(pkgName)) {
            SQLiteDatabase db = getDatabase2();
            if (db != null) {
                try {
                    // replace removes any row with the same pkg before inserting, so calling
                    // add("x", true) and then add("x", false) leaves one row with choose = 0. It
                    // returns -1 on failure, which maps to false.
                    long pos = db.replace(TABLE_NAME, null,
                            getContentValues(pkgName,appOpen));
                    if (pos != -1) {
                        ret = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    protected synchronized KAppItem getAppFilterByPkgName(String pkgName) {
        KAppItem mKAppItem = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase2();
        if (null == db) {
            return null;
        }
        try {
            // Matches the package name exactly and builds a KAppItem from the first row only; no
            // match gives null.
            cursor = db.query(TABLE_NAME, null, COL_PKG_NAME + "=?",
                    new String[] { pkgName }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mKAppItem = findByCursor(cursor);
            }
        } catch (RuntimeException ie) {
            // A failed query is treated the same as no match, so null can mean either.
            mKAppItem = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch(Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        }
        return mKAppItem;
    }

    public synchronized boolean delete(String pkgName) {
        boolean ret = false;
        if (!NetworkUtil.isServiceProcess()) {
            throw new IllegalAccessError("NON SERVICE PROCESS CANNOT CALL THIS METHOD");
        }
        if (!TextUtils.isEmpty(pkgName)) {
            LockerWrapperDatabase db = this.getDatabase();
            if (db != null) {
                try {
                    int num = db.delete(TABLE_NAME, COL_PKG_NAME + "=?",
                            new String[] { pkgName });
                    // True only when at least one row was removed; an unknown package or a
                    // swallowed exception both give false.
                    if (num > 0) {
                        ret = true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }

    protected synchronized List<KAppItem> findAll() {
        return findAll(TABLE_NAME, null);
    }

    @Override
    protected List<KAppItem> findAll(String tableName, String column, String... selectionArgs) {
        List<KAppItem> list = null;
        SQLiteDatabase db = getDatabase2();
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The varargs are passed as the projection column list, and column becomes the ORDER
            // BY clause; findAll() passes no columns and a null ordering.
            cursor = db.query(tableName, selectionArgs, null, null, null, null, column);
            if (cursor != null) {
                list = findListByCursor(cursor);
            }
        } catch (RuntimeException ie) {
            // query failed, return null
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        }
        return list;
    }


    /**
     * Public entry to the protected, synchronized findAll; it returns null if the database or the
     * query is unavailable.
     */
    public List<KAppItem> getAllFilters() {
        return findAll();
    }


}
