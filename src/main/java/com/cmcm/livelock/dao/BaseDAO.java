package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows of type T: subclasses turn cursor rows into T.
 */
public abstract class BaseDAO<T> extends BaseDAONull {

    public BaseDAO(Context context) {
        super(context);
    }

    /** The row the cursor stands on. */
    protected abstract T findByCursor(Cursor cursor);

    protected abstract List<T> findAll(String tableName, String orderBy, String... selectionArgs);

    /** All rows from the cursor's current position on; rows that fail to read are skipped. */
    protected List<T> findListByCursor(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T item = findByCursor(cursor);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
