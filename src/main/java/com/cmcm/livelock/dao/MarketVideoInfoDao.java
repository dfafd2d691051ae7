/*
 * Supplies the market_video_info table name to the shared video info DAO base and migrates that
 * table's columns as the schema version rises. Each version step runs only when the upgrade
 * crosses it. An upgrade from 177 to 179 therefore applies both column sets in order, while 178 to
 * 179 applies only the last one.
 */
package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.util.StorageCheckUtil;

public class MarketVideoInfoDao extends BaseVideoInfoDAO {

    public static final String TAG = "MarketVideoInfoDao";

    protected static final String TABLE_NAME = "market_video_info";

    public MarketVideoInfoDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void upDateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // db 178
        if (oldVersion <= 177 && newVersion >= 178) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN truncate"
                    + "  INTEGER default 0 ");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN video480_url"
                    + "  string (256) default ''");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN video480_file_md5"
                    + "  TEXT default ''");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN video480_local_path"
                    + "  string (256) default ''");
        }
        // db 179
        if (oldVersion <= 178 && newVersion >= 179) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN first_show_time"
                    + "  INT8 default 0 ");
        }
    }
}
