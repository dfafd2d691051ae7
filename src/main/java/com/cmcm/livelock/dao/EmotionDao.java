/*
 * Keeps emotion groups in the message_emotions table, with each group's titles and icons stored as
 * JSON text. saveAll turns each Emotion into ContentValues and bulk-inserts them. findAll reads
 * every row in ROWID order, and findByCursor parses the JSON columns back into lists. The table is
 * built from the same column map on create and on upgrade. The public read, write and delete
 * methods are synchronized on the DAO instance.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.bean.EmotionTitle;
import com.cmcm.livelock.download.core.StickerListRequest;
import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EmotionDao extends BaseDAO<Emotion> {

    private static final String TAG = "EmotionDao";
    private static final String TABLE_NAME = "message_emotions";
    private static final String COL_EMOTIONS_ID = "emotions_id";
    private static final String COL_EMOTIONS_PRIORITY = "emotions_priority";
    private static final String COL_EMOTIONS_TITLES = "emotions_titles";
    private static final String COL_EMOTIONS_ICONS = "emotions_icons";

    public EmotionDao(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Map<String,String> list = buildColumnsMap();
        createTable(db , list);
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched, so running
        // it on upgrade only adds the table when it is missing.
        Map<String,String> list = buildColumnsMap();
        createTable(db , list);
        updateTable(db , oldVersion, newVersion);
    }

    private void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Builds the statement from the map, for example "CREATE TABLE IF NOT EXISTS
     * message_emotions(emotions_id INTEGER,...)" with four columns and three commas. Column order
     * follows HashMap iteration, so it is not fixed. There is no primary key, so saving the same
     * id twice stores two rows.
     */
    private void createTable(SQLiteDatabase db ,  Map<String,String> map) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        Object[] keys = map.keySet().toArray();
        for (Object key : keys) {
            sb.append(key + " " + map.get(key));
            // Identity check against the last array element: because the loop walks that same
            // array, a comma is written after every key except the last.
            if(key != keys[keys.length -1]){
                sb.append(",");
            }
        }
        sb.append(")");
        db.execSQL(sb.toString());
        LogUtil.info(TAG, "createTable sql : " + sb.toString());
    }

    private Map<String, String>  buildColumnsMap() {
        Map<String, String> map = new HashMap<String , String>();
        map.put(COL_EMOTIONS_ID, "INTEGER");
        map.put(COL_EMOTIONS_PRIORITY, "INTEGER");
        map.put(COL_EMOTIONS_TITLES, "TEXT");
        map.put(COL_EMOTIONS_ICONS, "TEXT");
        return map;
    }

    @Override
    protected Emotion findByCursor(Cursor cursor) {
        Emotion emotion = new Emotion();
        // If the stored text does not parse as a JSON array, the exception is caught and titles
        // stays null. A bad column then yields an Emotion with a null list instead of failing the
        // whole read.
        String titleStr = cursor.getString(cursor.getColumnIndex(COL_EMOTIONS_TITLES));
        List<String> titles = null;
        try {
            titles = StickerListRequest.parseStrings(new JSONArray(titleStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String iconStr = cursor.getString(cursor.getColumnIndex(COL_EMOTIONS_ICONS));
        List<EmotionTitle> icons = null;
        try {
            icons = StickerListRequest.parseResources(new JSONArray(iconStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int id = cursor.getInt(cursor.getColumnIndex(COL_EMOTIONS_ID));
        int order = cursor.getInt(cursor.getColumnIndex(COL_EMOTIONS_PRIORITY));
        emotion.setId(id);
        emotion.setOrder(order);
        emotion.setTitles(titles);
        emotion.setEntries(icons);

        return emotion;
    }

    @Override
    protected List<Emotion> findAll(String tableName , String ordColum , String ...selectArgs) {
        List<Emotion> result = null;
        Cursor cursor = null;
        try {
            try {
                // Queries the given table with ROWID ASC as the ordering. ordColum and selectArgs
                // are not used. On any exception the result stays null, so callers must handle
                // null as well as an empty list.
                cursor = getDatabase().query(tableName, null, null, null, "ROWID ASC");
                if(cursor != null) {
                    result = findListByCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if(cursor != null) {
                try {
                    cursor.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public synchronized List<Emotion> findAll() {
        return findAll(TABLE_NAME , null);
    }

    /**
     * Removes every row; a failure is only printed, so the caller cannot tell whether the delete
     * happened.
     */
    public synchronized void deleteAll() {
        try {
            getDatabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long saveAll(List<Emotion> list) {
        long ret = -1;
        // Returns -1 for a null or empty list, for a list whose elements are all null, and when an
        // exception is thrown; otherwise it returns bultInsert's value.
        if(list == null || list.isEmpty()) {
            return ret;
        }

        try {
            LockerWrapperDatabase db = getDatabase();
            List<ContentValues> cvs = new ArrayList<ContentValues>();
            for(Emotion emotion : list) {
                ContentValues cv = getContentValues(emotion);
                // Null elements produce null ContentValues and are skipped rather than stored as
                // empty rows.
                if(cv != null) {
                    cvs.add(cv);
                }
            }

            if(!cvs.isEmpty()) {
                ret = db.bultInsert(TABLE_NAME, cvs);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Maps one Emotion onto the four columns, writing titles and icons as the strings that
     * findByCursor later parses as JSON arrays.
     */
    private static ContentValues getContentValues(Emotion emotion){
        ContentValues values = null;
        if(emotion == null){
            return values;
        }

        values = new ContentValues();

        values.put(COL_EMOTIONS_ID,emotion.getId());
        values.put(COL_EMOTIONS_PRIORITY,emotion.getOrder());
        values.put(COL_EMOTIONS_TITLES, emotion.getTitlesStr());
        values.put(COL_EMOTIONS_ICONS, emotion.getIconStr());

        return values;
    }
}
