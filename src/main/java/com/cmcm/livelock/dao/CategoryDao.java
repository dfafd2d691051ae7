/*
 * Keeps video categories, each an id and a name, in one table reached through the wrapper database
 * from the base class. onCreate and onUpdate build the table from a column-to-type map. saveAll
 * turns categories into ContentValues and inserts them in bulk. findAll reads every row back in
 * insertion order, and deleteAll empties the table. Read and write failures are printed and
 * swallowed, so callers only see a -1, null or silent result.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDao extends BaseDAO<Category> {
    /**
     * TAG
     */
    private static final String TAG = "CategoryDao";

    // 表名称
    private static final String TABLE_NAME = "market_video_category";

    private static final String COL_CATEGORY_ID = "category_id";
    private static final String COL_CATEGORY_NAME = "category_name";
    /**
     * 构造器
     *
     * @param context 上下文
     */
    public CategoryDao(Context context) {
        super(context);
    }

    /**
     * Maps each column name to its SQLite type. It is a HashMap, so the column order in the
     * generated SQL is not fixed.
     */
    private Map<String, String> buildColumnsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(COL_CATEGORY_ID, "INTEGER");
        map.put(COL_CATEGORY_NAME, "TEXT");
        return map;
    }

    /**
     * Returns null for a null category; saveAll skips such entries.
     */
    private static ContentValues getContentValues(Category category) {
        ContentValues contentValues = null;
        if (category != null) {
            contentValues = new ContentValues();
            contentValues.put(COL_CATEGORY_ID, category.getId());
            contentValues.put(COL_CATEGORY_NAME, category.getName());
        }
        return contentValues;
    }

    /**
     * Reads the current row by column name, so the cursor must include both category columns.
     */
    @Override
    protected Category findByCursor(Cursor cursor) {
        Category category = new Category();
        category.setName(cursor.getString(cursor.getColumnIndex(COL_CATEGORY_NAME)));
        category.setId(cursor.getInt(cursor.getColumnIndex(COL_CATEGORY_ID)));
        return category;
    }

    /**
     * The tableName argument is used, but orderBy and selectionArgs are not. Rows always come back
     * by ROWID ascending, which is insertion order. The result is null if the query throws or
     * returns no cursor.
     */
    @Override
    protected List<Category> findAll(String tableName, String orderBy, String... selectionArgs) {
        Cursor cursor = null;
        List<Category> aRet = null;
        try {
            cursor = getDatabase().query(tableName, null, null,
			                             null, "ROWID ASC");
            if (cursor != null) {
                aRet = findListByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeE) {
                    closeE.printStackTrace();
                }
            }
        }
        return aRet;
    }

    /**
     * Produces, for example, CREATE TABLE IF NOT EXISTS market_video_category(category_id
     * INTEGER,category_name TEXT), with the two columns in either order.
     */
    private void createTable(SQLiteDatabase db, Map<String, String> columnsMap) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
		                   + "(");
        Object[] fields = columnsMap.keySet().toArray();

        for (Object string : fields) {
            sql.append(string + " " + columnsMap.get(string));
            // Identity check against the last key, so no comma follows the final column.
            if (string != fields[fields.length - 1]) {
                sql.append(",");
            }
        }
        sql.append(")");

        db.execSQL(sql.toString());
        LogUtil.info(TAG, "createTable sql : " + sql.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, buildColumnsMap());
    }

    /**
     * Because of IF NOT EXISTS, this only creates the table when it is missing and leaves an
     * existing table as it is.
     */
    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db, buildColumnsMap());
        updateTable(db, oldVersion, newVersion);
    }

    private void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        //当前没有需要更新的字段
    }

    /**
     * Returns -1 when the list is null or empty, when every entry is null, or when an exception
     * occurs. Otherwise it returns whatever bultInsert reports.
     */
    public synchronized long saveAll(List<Category> categories) {
        long ret = -1;
        try {
            if (categories == null || categories.isEmpty()) {
                return ret;
            }
            LockerWrapperDatabase db = getDatabase();
            List<ContentValues> cvs = new ArrayList<ContentValues>();
            for (Category category : categories) {
                final ContentValues cv = getContentValues(category);
                if (cv != null) {
                    cvs.add(cv);
                }
            }

            if (!cvs.isEmpty()) {
                ret = db.bultInsert(TABLE_NAME, cvs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public synchronized List<Category> findAll() {
        return findAll(TABLE_NAME, null);
    }

    /**
     * A null where clause deletes every row. Errors are printed, not thrown.
     */
    public synchronized void deleteAll() {
        try {
            getDatabase().delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
