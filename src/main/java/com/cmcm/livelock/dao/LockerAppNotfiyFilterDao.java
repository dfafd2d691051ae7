/*
 * Stores a per-package notification filter flag in a table keyed by package name, with the enabled
 * flag kept as 0 or 1. add and delete run only in the service process, checked through
 * NetworkUtil.isServiceProcess, and any other caller gets an IllegalAccessError. Reads and add use
 * the SQLiteDatabase from getDatabase2(), while delete goes through the wrapper from
 * getDatabase(). add, delete, the lookup by package and findAll() are synchronized on the
 * instance, and getAllFilters reaches the data through the synchronized findAll().
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.security.NetworkUtil;

import java.util.List;

public class LockerAppNotfiyFilterDao extends BaseDAO<AppNotifyFilterModel> {
    private static final String TABLE_NAME = "t_locker_app_notify_filter_list";
    private static final String COL_PKG_NAME = "pkg";
    private static final String COL_OPEN_NAME = "opened";

    public LockerAppNotfiyFilterDao(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append("(")
                .append(COL_PKG_NAME).append(" TEXT PRIMARY KEY,")
                .append(COL_OPEN_NAME).append(" INTEGER")
                .append(")");
        db.execSQL(builder.toString());
    }

    private void updateColumn(SQLiteDatabase db){
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the IF NOT EXISTS statement creates the table only when it is absent, and
        // existing rows and columns stay as they are.
        onCreate(db);
    }

    private String getString(Cursor cursor, String tag){
        int index = cursor.getColumnIndex(tag);
        if(index > -1) {
            return cursor.getString(index);
        }
        return null;
    }

    /**
     * Returns -1 when the column is absent. findByCursor treats any nonzero value as enabled, so a
     * missing column reads as enabled.
     */
    private Integer getInt(Cursor cursor, String tag){
        int index = cursor.getColumnIndex(tag);
        if(index > -1){
            return cursor.getInt(index);
        }
        return -1;
    }

    @Override
    protected AppNotifyFilterModel findByCursor(Cursor cursor) {
        AppNotifyFilterModel model = new AppNotifyFilterModel();

        model.setPackageName(getString(cursor, COL_PKG_NAME));
        model.setEnabled(getInt(cursor, COL_OPEN_NAME) != 0);

        return model;
    }

    private ContentValues getContentValues(AppNotifyFilterModel model){
        // A null model or an empty package gives null values, so callers must screen these first,
        // as add does before calling.
        if(null != model && !TextUtils.isEmpty(model.getPackageName())){
            ContentValues values = new ContentValues();
            values.put(COL_PKG_NAME, model.getPackageName());
            values.put(COL_OPEN_NAME, model.isEnabled() ? 1 : 0);
            return values;
        }
        return null;
    }

    public synchronized boolean add(AppNotifyFilterModel model){
        if(!NetworkUtil.isServiceProcess()){
            throw new IllegalAccessError("NON SERVICE PROCESS CANNOT CALL THIS METHOD");
        }
        boolean result = false;
        if(null == model || TextUtils.isEmpty(model.getPackageName())){
            return false;
        }
        SQLiteDatabase db2 = getDatabase2();
        if(null != db2){
            try {
                // replace removes any row with the same package key and inserts the new one, so
                // adding a package that already exists overwrites its flag instead of failing.
                long ret = db2.replace(TABLE_NAME, null, getContentValues(model));
                if(-1 != ret){
                    result = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    protected synchronized AppNotifyFilterModel getAppFilterByPkgName(String pkgName){
        AppNotifyFilterModel model = null;
        SQLiteDatabase db2 = getDatabase2();
        if(null != db2){
            Cursor cursor = null;
            try {
                cursor = db2.query(TABLE_NAME, null, COL_PKG_NAME + "=?", new String[]{pkgName}, null, null, null);
                // moveToFirst returns false when nothing matches, which gives null. A query error
                // also ends as null.
                model = null != cursor && cursor.moveToFirst() ? findByCursor(cursor) : null;
            } catch (RuntimeException e){
                model = null;
            } finally{
                if(cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return model;
    }

    protected synchronized boolean delete(String packageName){
        if(!NetworkUtil.isServiceProcess()){
            throw new IllegalAccessError("NON SERVICE PROCESS CANNOT CALL THIS METHOD");
        }
        boolean result = false;
        if(!TextUtils.isEmpty(packageName)){
            LockerWrapperDatabase db = getDatabase();
            if(null != db){
                try {
                    // Returns true only if a row was deleted. The wrapper's -1 on failure and a
                    // zero-match result both give false.
                    result = 0 < db.delete(TABLE_NAME, COL_PKG_NAME + "=?", new String[]{packageName});
                } catch (Exception e){

                }
            }
        }
        return result;
    }

    protected synchronized List<AppNotifyFilterModel> findAll(){
        // A null sort order and no column list return every column of every row, in no specified
        // order.
        return findAll(TABLE_NAME, null);
    }

    public List<AppNotifyFilterModel> getAllFilters(){
        return findAll();
    }

    @Override
    protected List<AppNotifyFilterModel> findAll(String tableName, String sortOrder, String ... columns) {
        List<AppNotifyFilterModel> list = null;
        SQLiteDatabase db = getDatabase2();
        if(null != db) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, columns, null, null, null, null,
                        sortOrder);
                // Gives null rather than an empty list when the query fails or no database is
                // available.
                list = null != cursor ? findListByCursor(cursor) : null;
            } catch (RuntimeException e) {
                list = null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return list;
    }

}
