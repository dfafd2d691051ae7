/*
 * Names the community_video_info table for BaseVideoInfoDAO and adds its newer columns with ALTER
 * TABLE when the schema version crosses 178 or 179.
 */
package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.util.StorageCheckUtil;

public class CommunityVideoInfoDao extends BaseVideoInfoDAO {

    public static final String TAG = "CommunityVideoInfoDao";

    private static final String TABLE_NAME = "community_video_info";

    public CommunityVideoInfoDao(Context context) {
        super(context);
    }

    @Override
    protected void upDateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block checks its own version range, so an upgrade from 177 to 179 runs both blocks,
        // while an upgrade from 178 to 179 adds only first_show_time.
        if (oldVersion <= 177 && newVersion >= 178) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:"
                    + newVersion);
            // The defaults give rows stored before the upgrade 0 or an empty string in the new
            // columns.
            db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN truncate"
                    + "  INTEGER default 0 ");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                    + "video480_url  string (256) default ''");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                    + "video480_file_md5  TEXT default ''");

            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                    + "video480_local_path  string (256) default ''");
        }
        if (oldVersion <= 178 && newVersion >= 179) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:"
                    + newVersion);
            db.execSQL("ALTER TABLE " + TABLE_NAME
                    + " ADD COLUMN first_show_time"
                    + "  INT8 default 0 ");
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
