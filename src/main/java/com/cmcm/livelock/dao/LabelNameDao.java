/*
 * Keeps a cache of application labels keyed by package name in the labelname_cache table, and
 * every read and write goes through the LockerWrapperDatabase returned by getDatabase(). The
 * schema is created on both create and upgrade with CREATE TABLE IF NOT EXISTS, so an upgrade only
 * adds the table when it is absent and never alters existing columns. findAllData reads rows
 * newest id first. insertOrUpdateLabelNameInfo writes rows keyed on the row id, and addProcess
 * writes rows keyed on the package name, inserting only when that package has no row yet. Deletes
 * can target all rows, one row id or one package.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.settings.func.LabelNameModel;

import java.util.List;

public class LabelNameDao extends BaseDAO<LabelNameModel> {

    public LabelNameDao(Context context) {
        super(context);
    }

    public static final String TABLE_NAME = "labelname_cache";

    public static final String ID = "id";

    public static final String PACKAGE_NAME = "pkgname";

    public static final String LABEL_NAME = "labelname";

    public static final String LASTUPDATE_TIME = "updatetime";

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTabel(db);
    }

    /**
     * The id column is an autoincrement key, so an insert that leaves out id receives a fresh,
     * increasing row id.
     */
    public void createTabel(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append(" (")
                .append(ID).append(" integer primary key autoincrement, ")
                .append(PACKAGE_NAME).append(" string, ")
                .append(LABEL_NAME).append(" string, ")
                .append(LASTUPDATE_TIME).append(" long").append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running the same IF NOT EXISTS statement on upgrade leaves an existing table and its
        // rows untouched.
        createTabel(db);
    }

    @Override
    protected LabelNameModel findByCursor(Cursor cursor) {
        LabelNameModel data = null;
        if (null != cursor && cursor.getCount() > 0) {
            data = new LabelNameModel();
            int index = cursor.getColumnIndex(PACKAGE_NAME);
            if (index > -1) {
                data.packageName = cursor.getString(index);
            }
            index = cursor.getColumnIndex(ID);
            if (index > -1) {
                data.rowId = cursor.getInt(index);
            }

            index = cursor.getColumnIndex(LABEL_NAME);
            if (index > -1) {
                data.label = cursor.getString(index);
            }

            index = cursor.getColumnIndex(LASTUPDATE_TIME);
            if (index > -1) {
                data.lastUpdateTime = cursor.getLong(index);
            }
        }
        return data;
    }


    public List<LabelNameModel> findAllData() {
        // Sorting by id DESC puts the most recently inserted rows first, because ids come from
        // autoincrement.
        return findAll(TABLE_NAME, ID + " DESC", ID, PACKAGE_NAME, LABEL_NAME, LASTUPDATE_TIME);
    }

    @Override
    protected List<LabelNameModel> findAll(String tableName, String sortOrder, String... columns) {
        List<LabelNameModel> list = null;
        LockerWrapperDatabase database = getDatabase();
        if (null != database) {
            Cursor cursor = null;
            try {
                // The wrapper returns a null cursor when the provider throws, and this line turns
                // that into a null list rather than an empty one.
                cursor = database.query(tableName, columns, null, null, null, null, sortOrder);
                list = null != cursor ? findListByCursor(cursor) : null;
            } catch (Exception e) {
                e.printStackTrace();
                // Callers therefore see null both when the database is unavailable and when the
                // query fails.
                list = null;
            } finally {
                if (cursor != null) {
                    try {
                        // Closing in finally releases the cursor even when mapping throws, and a
                        // failure while closing is only logged.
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

    /**
     * 删除所有label缓存数据
     */
    public boolean deleteLabelInfo() {

        LockerWrapperDatabase database = getDatabase();
        if (null != database) {
            try {
                // A null selection deletes every row. The result is true only when at least one
                // row went away, so an already empty table gives false.
                int count = database.delete(TABLE_NAME,
                        null, null);
                if (count > 0) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除RowId对应的label缓存数据
     */
    public boolean deleteLabelInfo(long rowId) {
        boolean status = false;
        LockerWrapperDatabase database = getDatabase();
        if (null != database) {
            try {
                // The wrapper reports -1 on a provider failure, which fails the count > 0 test
                // just as zero matches do.
                int count = database.delete(TABLE_NAME,
                        ID + "=?", new String[]{"" + rowId});
                if(count > 0) {
                    status = true;
                }
            } catch (Exception e) {
            }
        }
        return status;
    }

    /**
     * 删除包名对应的label缓存数据
     */
    public boolean deleteLabelInfo(String packageName) {
        boolean status = false;
        LockerWrapperDatabase database = getDatabase();
        if (null != database) {
            try {
                int count = database.delete(TABLE_NAME,
                        PACKAGE_NAME + "=?", new String[]{"" + packageName});
                if(count > 0) {
                    status = true;
                }
            } catch (Exception e) {
            }
        }
        return status;
    }

    /**
     *新增或更新标签
     */
    public long insertOrUpdateLabelNameInfo(LabelNameModel infoModel) {
        // -1 is what the caller gets back when anything inside the try throws.
        long rowId = -1l;
        LockerWrapperDatabase database = getDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put(PACKAGE_NAME, infoModel.packageName);
            values.put(ID, infoModel.rowId);
            values.put(LABEL_NAME, infoModel.label);
            values.put(LASTUPDATE_TIME, infoModel.lastUpdateTime);

            // Tries an update first, matching on the model's rowId. update returns the number of
            // rows changed, not a row id.
            rowId = database.update(TABLE_NAME, values, ID
                    + " = ?", new String[]{"" + infoModel.rowId});

            // Zero means no row had that id, for example a new model whose rowId is still 0. In
            // that case the id is dropped so autoincrement assigns one, and the insert returns the
            // new id. A successful update instead returns the changed-row count, typically 1. A
            // wrapper failure returns -1, which skips the insert.
            if (rowId == 0) {
                values.remove(ID);
                rowId = database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1l;
        }
        return rowId;
    }

    /**
     * 新增标签
     */
    public boolean addProcess(LabelNameModel infoModel) {
        boolean success = false;
        // Both label and package name are required, and a model missing either returns false
        // without touching the database.
        if (null != infoModel && null != infoModel.label
                && null != infoModel.packageName) {
            LockerWrapperDatabase database = getDatabase();
            if (null != database) {
                Cursor cursor = null;
                try {
                    cursor = database.query(TABLE_NAME,
                            new String[]{ID}, PACKAGE_NAME + "=?",
                            new String[]{"" + infoModel.packageName}, null,
                            null, null);
                    // insert only when no row exists yet for this package
                    if (cursor == null || cursor.getCount() == 0) {
                        // A null cursor counts as no existing row, so the insert also runs when
                        // the lookup itself fails. buildContentValues leaves out id, so
                        // autoincrement assigns it.
                        long result = database.insert(TABLE_NAME, null,
                                buildContentValues(infoModel));
                        // The wrapper's insert returns -1 when the provider throws or returns no
                        // uri, which reports as false here.
                        success = (-1 != result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
        }
        return success;
    }

    /**
     * id is not included, so an insert using these values always gets a new autoincrement row id
     * rather than the model's rowId.
     */
    public ContentValues buildContentValues(LabelNameModel info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PACKAGE_NAME, info.packageName);
        contentValues.put(LABEL_NAME, info.label);
        contentValues.put(LASTUPDATE_TIME, info.lastUpdateTime);

        return contentValues;
    }

}
