/*
 * Reads and writes VideoInfo rows in the livelock_video_info table, using the query, getDatabase,
 * existInDb, getContentValues, getVideoInfo and updateVideoInfo helpers it inherits from
 * BaseVideoInfoDAO. Where and order clauses are built as SQL text, either through SqlBuilder or by
 * hand in isKeyValueInCollection and isDownloadUrlNotIn, which quote each value and double any
 * single quote inside it. Flag columns mark a row as collected, current, in history or local, and
 * first_show_time separates played rows from unplayed ones. The single-video setters update an
 * existing row by video_id, or insert a full row when existInDb finds none. upDateTable adds
 * columns and back-fills data step by step as the schema version rises, and getPlayList joins
 * played, current and unplayed rows into one ordered list.
 */
package com.cmcm.livelock.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.util.FileUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoDao extends BaseVideoInfoDAO {
    private static final String TAG = "VideoInfoDao";
    /**
     * The migration statements in upDateTable spell this table name out literally, so renaming
     * this constant means changing those statements as well.
     */
    private static final String TABLE_NAME = "livelock_video_info";

    public VideoInfoDao(Context context){
        super(context);
    }

    /**
     * Returns at most count rows. Only a categoryId above zero adds the category condition, so 0
     * or a negative id searches every category. Rows whose download URL is in excludeUrls are left
     * out. The conditions also require a playable score and a non-empty download URL and md5.
     */
    public List<VideoInfo> getNeedDownloadList(int count, int categoryId, List<String> excludeUrls){
        SqlBuilder builder;
        if(categoryId > 0){
            builder = SqlBuilder.newInstance().whereSections(
                    SqlBuilder.same("first_show_time", 0),
                    SqlBuilder.same("video_category_id", categoryId),
                    SqlBuilder.same("video_score", VideoInfo.SCORE_PLAYABLE),
                    SqlBuilder.notEmpty("video_download_url"),
                    SqlBuilder.notEmpty("video_md5"));
        }else{
            builder = SqlBuilder.newInstance().whereSections(
                    SqlBuilder.same("first_show_time", 0),
                    SqlBuilder.same("video_score", VideoInfo.SCORE_PLAYABLE),
                    SqlBuilder.notEmpty("video_download_url"),
                    SqlBuilder.notEmpty("video_md5"));
        }
        // An empty result means there is nothing to exclude, so no extra where section is
        // appended.
        String notInSql = isDownloadUrlNotIn(excludeUrls);
        if (!TextUtils.isEmpty(notInSql)) {
            builder.appendWhereSection(notInSql);
        }
        LogUtil.info(TAG, "getNeedDownloadList where sql: " + builder.build());
        // The ordering puts lower video_state first, then higher video_type, higher score and
        // newer id; the limit is carried in the same string that is passed to query as the order
        // clause.
        String orderBySql = SqlBuilder.newInstance()
                .orderBySections(SqlBuilder.asASC("video_state"), SqlBuilder.asDESC("video_type"),
                        SqlBuilder.asDESC("video_score"), SqlBuilder.asDESC("id"))
                .limit(count)
                .build();
        LogUtil.info(TAG, "getNeedDownloadList orderby sql: " + orderBySql);
        return query(null, builder.build(), null, orderBySql);
    }

    /**
     * Builds a NOT IN clause over the given URLs. For example, ["a", "b'c"] becomes
     * video_download_url not in ('a','b''c'). Null or empty input returns the empty string, which
     * the caller treats as no condition.
     */
    private String isDownloadUrlNotIn(List<String> list){
        String sql = "";
        if (list == null || list.size() == 0) {
            return sql;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("video_download_url").append(" not in ").append("(");
        for(int i = 0; i < list.size(); i++){
            // 转义单引号，避免破坏SQL
            builder.append("'").append(String.valueOf(list.get(i)).replace("'", "''")).append("'");
            if(i != (list.size() - 1)){
                builder.append(",");
            }
        }
        builder.append(")");
        sql = builder.toString();
        LogUtil.info(TAG, sql);
        return sql;
    }

    /**
     * Picks history rows that are not collected, not current and not local, newest history time
     * first, and returns every match after the first 100.
     */
    public List<VideoInfo> getNeedDropOldHistoryData(){
        String whereSql = SqlBuilder.newInstance().whereSections(SqlBuilder.same("video_is_history", VideoInfo.IN_HISTORY),
                SqlBuilder.same("video_is_collected", VideoInfo.NOT_COLLECTED),
                SqlBuilder.same("video_is_current", VideoInfo.NOT_CURRENT),
                SqlBuilder.same("video_is_local", VideoInfo.NOT_LOCAL)
        ).build();
        LogUtil.info(TAG, "drop old history data where sql:" + whereSql);
        // In SQLite a negative LIMIT sets no upper bound, so only the offset trims the result. The
        // offset is applied after the where filter, which means it skips the 100 newest rows that
        // pass the filter, not the 100 newest history rows overall.
        String orderSql = SqlBuilder.newInstance().orderBySections(
                SqlBuilder.asDESC("video_history_time")
        ).limit(-1).offset(100).build();
        LogUtil.info(TAG, "drop old history data order by sql:" + orderSql);
        return query(null, whereSql, null, orderSql);
    }

    /**
     * Counts across all categories; the overload below always adds the category condition, so it
     * does not treat 0 as every category the way getNeedDownloadList does.
     */
    public List<VideoInfo> getNotPlayVideo(){
        String whereSql = SqlBuilder.newInstance().whereSections(
                SqlBuilder.same("first_show_time", 0),
                SqlBuilder.same("video_score", VideoInfo.SCORE_PLAYABLE)
        ).build();
        LogUtil.info(TAG, " notPlay count where Sql:" + whereSql);
        return query(null, whereSql, null, null);
    }

    public List<VideoInfo> getNotPlayVideo(int categoryId){
        String whereSql = SqlBuilder.newInstance().whereSections(
                SqlBuilder.same("first_show_time", 0),
                SqlBuilder.same("video_category_id", categoryId),
                SqlBuilder.same("video_score", VideoInfo.SCORE_PLAYABLE)
        ).build();
        LogUtil.info(TAG, " notPlay count where Sql:" + whereSql);
        return query(null, whereSql, null, null);
    }

    /**
     * When several rows share the path, the first row returned wins; no order is given, so which
     * row that is depends on the database. The list.size() call relies on query returning a list,
     * not null, when nothing matches.
     */
    public VideoInfo getVideoInfoByLocalPath(String path) {
        String whereSql = SqlBuilder.same("video_local_path", path);
        LogUtil.info(TAG, " getVideoInfoByLocalPath where sql:" + whereSql);
        List<VideoInfo> list = query(null, whereSql, null, null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Newest collection first, with no limit.
     */
    public List<VideoInfo> getCollectedVideos() {
        List<VideoInfo> videoList;
        String whereSql = SqlBuilder.newInstance()
                .whereSections(SqlBuilder.same("video_is_collected", VideoInfo.COLLECTED))
                .build();
        String orderBySql =SqlBuilder.asDESC("video_collected_time");
        LogUtil.info(TAG, "get CollectedVideos where Sql:" + whereSql);
        videoList = query(null, whereSql, null, orderBySql);
        return videoList;
    }

    /**
     * Sets only the collected flag; unlike collectVideo, it leaves video_collected_time unchanged.
     * Because of how isKeyValueInCollection handles empty input, an empty or null list updates no
     * rows and returns 0.
     */
    public int collectVideos(List<VideoInfo> list) {
        int affect = 0;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_collected", 1);
        affect += database.update(TABLE_NAME, values, isKeyValueInCollection("video_id", list),
                null);
        return affect;
    }

    /**
     * Clears the collected flag but keeps video_collected_time, whereas unCollectVideo also resets
     * the time to 0.
     */
    public int unCollectVideos(List<VideoInfo> list) {
        int affect = 0;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_collected", 0);
        String where = isKeyValueInCollection("video_id", list);
        LogUtil.info(TAG, "unCollect where sql:" + where);
        affect += database.update(TABLE_NAME, values, where, null);
        return affect;
    }

    /**
     * setAsCurrent does not unmark other rows. Calling this first keeps a single row marked
     * current, so getMarkedCurrentVideo has no choice between several.
     */
    public void clearCurrentVideo(){
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_current", VideoInfo.NOT_CURRENT);
        database.update(TABLE_NAME, values, SqlBuilder.same("video_is_current", VideoInfo.CURRENT), null);
    }

    /**
     * Returns one marked row or null, with no ordering, so it depends on at most one row carrying
     * the current flag.
     */
    public VideoInfo getMarkedCurrentVideo() {
        String whereSql = SqlBuilder.same("video_is_current", VideoInfo.CURRENT);
        List<VideoInfo> infos = query(null, whereSql, null, null);
        return infos.size() > 0 ? infos.get(0) : null;
    }

    /**
     * Local rows with a non-empty local path, newest id first.
     */
    public List<VideoInfo> getLocalCustomVideos() {
        String whereSql = SqlBuilder.newInstance().whereSections(
                SqlBuilder.notEmpty("video_local_path"),
                SqlBuilder.same("video_is_local", VideoInfo.LOCAL))
                .build();
        LogUtil.info(TAG, "get local videos where sql:" + whereSql);
        return query(null, whereSql, null, SqlBuilder.asDESC("id"));
    }

    /**
     * The key selects which VideoInfo getter supplies each value, through getValueByKey. For
     * example, key video_id with two items gives video_id in ('v1','v2'). A null or empty list
     * gives video_id in (), which matches no row; an empty where clause would match them all.
     */
    private String isKeyValueInCollection(String key, List<VideoInfo> list) {
        // Returns a condition that matches nothing, so update and delete callers change no rows
        // when the list is null or empty.
        String sql = "";
        if (list == null || list.size() == 0) {
            return key + " in ()";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(key).append(" in ").append("(");

        for (int i = 0; i < list.size(); i++) {
            // A key with no case in getValueByKey yields an empty string for every item, so the
            // clause becomes key in ('','') and matches only rows whose value is empty.
            Object value = getValueByKey(key, list.get(i));
            // 转义单引号，避免破坏SQL
            builder.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
            if (i != (list.size() - 1)) {
                builder.append(",");
            }
        }

        builder.append(")");
        sql = builder.toString();
        LogUtil.info(TAG, sql);
        return sql;
    }

    /**
     * Returns false when the update changes no rows or when insert returns an id of 0 or less. An
     * inserted row takes every column from getContentValues, with the current flag added on top.
     */
    public boolean setAsCurrent(@NonNull VideoInfo videoInfo) {
        String videoId = videoInfo.getVideoId();
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        if (existInDb(videoInfo)) {
            ContentValues values = new ContentValues();
            values.put("video_is_current", VideoInfo.CURRENT);
            LogUtil.info(TAG, "setAsCurrent : video exist, so update. videoId = " + videoId);
            long affectedCount = database.update(TABLE_NAME, values,
                    SqlBuilder.same("video_id", videoId), null);
            if (affectedCount <= 0) {
                result = false;
            }
        } else {
            ContentValues values = getContentValues(videoInfo);
            values.put("video_is_current", VideoInfo.CURRENT);
            LogUtil.info(TAG, "setAsCurrent : video not exist, so insert. videoId = " + videoId);
            long id = database.insert(TABLE_NAME, null, values);
            if (id <= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Matches by video_id only, so a missing id returns false and nothing is inserted.
     */
    public boolean unCollectVideo(String videoId){
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_collected", 0);
        values.put("video_collected_time", 0);
        long affectedCount = database.update(TABLE_NAME, values,
                SqlBuilder.same("video_id", videoId), null);
        if (affectedCount <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * 收藏
     */
    public boolean collectVideo(@NonNull VideoInfo videoInfo, long nowTime) {
        String videoId = videoInfo.getVideoId();
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        if (existInDb(videoInfo)) {
            ContentValues values = new ContentValues();
            values.put("video_is_collected", VideoInfo.COLLECTED);
            values.put("video_collected_time", nowTime);
            LogUtil.info(TAG, "collectVideo : video exist, so update");
            long affectedCount = database.update(TABLE_NAME, values,
                    SqlBuilder.same("video_id", videoId), null);
            if (affectedCount <= 0) {
                result = false;
            }
        } else {
            ContentValues values = getContentValues(videoInfo);
            values.put("video_is_collected", VideoInfo.COLLECTED);
            values.put("video_collected_time", nowTime);
            LogUtil.info(TAG, "collectVideo : video not exist, so insert");
            long id = database.insert(TABLE_NAME, null, values);
            if (id <= 0) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns true only when at least one row with this video_id was changed.
     */
    public boolean setVideoExpired(String videoId) {
        boolean res = false;
        LockerWrapperDatabase database = getDatabase();

        ContentValues values = new ContentValues();
        values.put("video_state", VideoInfo.STATE_EXPIRED);
        long count = database.update(TABLE_NAME, values, SqlBuilder.same("video_id", videoId), null);
        if(count > 0) {
            res = true;
        }

        return res;
    }

    /**
     * Maps a column name to the matching VideoInfo getter for building IN lists. Only id,
     * video_id, video_local_path and video_download_url are handled. A null getter result later
     * becomes the text null through String.valueOf.
     */
    private Object getValueByKey(String key, @NonNull VideoInfo videoInfo) {
        Object value;
        switch (key) {
            case "id":
                value = videoInfo.getId();
                break;

            case "video_id":
                value = videoInfo.getVideoId();
                break;

            case "video_local_path":
                value = videoInfo.getVideoLocalPath();
                break;

            case "video_download_url":
                value = videoInfo.getVideoDownloadUrl();
                break;

            default:
                value = "";
                break;
        }

        return value;
    }

    @Override
    protected void upDateTable(SQLiteDatabase sqLiteDb, int oldVersion, int newVersion) {
        // Unlike the later steps, this one tests only oldVersion, so any upgrade from below 169
        // adds these three columns.
        if (oldVersion < 169) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_is_collected  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_is_current  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_collected_time  INT8 default 0 ");
        }

        //update local video info
        if(oldVersion <= 169 && newVersion >= 170) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_is_local  INTEGER default 0 ");
            //默认播放时长为0
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_start_time  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_end_time  INTEGER default 0 ");
            //默认无位移
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_play_offset  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_score  INTEGER default 0 ");
        }

        if(oldVersion <= 170 && newVersion >= 171) {
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_sub_title_url  string (256) default ''");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_sub_title_id  INTEGER default 0 ");
        }

        if(oldVersion <= 172 && newVersion >= 173) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            /**
             * 添加
             * 1. 是否推荐视频
             * 2. 是否加入历史记录
             * 3. 加入历史记录的时间
             */
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_is_recommend  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_is_history  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_history_time  INT8 default 0 ");

            // Back-fills the new history flag so that rows whose video_state is 1 count as history
            // straight after the upgrade.
            sqLiteDb.execSQL("UPDATE livelock_video_info SET  video_is_history = 1  WHERE video_state = 1");
        }

        if(oldVersion <= 173 && newVersion >= 174) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_upload_url  string (256) default ''");
        }

        // 已有的非本地视频加密版本设为1，新记录默认是0
        if(oldVersion <= 174 && newVersion >= 175) {
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_encrypted_version  INTEGER default 0 ");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video_category_id  INTEGER default 0 ");
            // This relies on video_is_local, which the 170 step added earlier in the same upgrade
            // path, so the steps cannot be reordered.
            sqLiteDb.execSQL("UPDATE livelock_video_info SET video_encrypted_version = 1 WHERE video_is_local = 0");
        }

        // Versions 176 and 177 have no step of their own; an upgrade from 175 reaches this one
        // because oldVersion is at most 177.
        if(oldVersion <= 177 && newVersion >= 178){
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN truncate  INTEGER default 0 ");

            // video480
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video480_url  string (256) default ''");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video480_file_md5  TEXT default ''");
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN video480_local_path  string (256) default ''");
        }
        
        if(oldVersion <= 178 && newVersion >= 179){
            StorageCheckUtil.logIfEnabled(TAG, "update sql to new version:" + newVersion);
            sqLiteDb.execSQL("ALTER TABLE livelock_video_info ADD COLUMN first_show_time  INT8 default 0 ");
            
            // Rows already in history get their history time as first_show_time, so they count as
            // played in getNeedDownloadList, getNotPlayVideo and getPlayList; rows with no history
            // time keep 0 and stay unplayed.
            sqLiteDb.execSQL("UPDATE livelock_video_info SET  first_show_time = video_history_time WHERE video_history_time > 0");
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Deletes by the row id column, not by video_id; an empty or null list deletes nothing.
     */
    public void deleteVideos(List<VideoInfo> list) {
        LockerWrapperDatabase database = getDatabase();
        String isKeyValueInCollection = isKeyValueInCollection("id", list);
        LogUtil.info(TAG, "delete where sql :" + isKeyValueInCollection);
        database.delete(TABLE_NAME, isKeyValueInCollection, null);
    }

    public List<VideoInfo> getHistoryVideos() {
        List<VideoInfo> videoList;
        // Only the 100 newest history rows are returned; getNeedDropOldHistoryData looks past the
        // first 100 of its own filtered rows.
        String orderBySql = SqlBuilder.newInstance()
                .orderBySections(SqlBuilder.asDESC("video_history_time"))
                //限制100条
                .limit(100)
                .build();
        String whereSql = SqlBuilder.same("video_is_history", VideoInfo.IN_HISTORY);
        LogUtil.info(TAG, "get HistoryVideos whereSql:" + whereSql + ", orderSql: " + orderBySql);
        videoList = query(null, whereSql, null, orderBySql);
        return videoList;
    }

    /**
     * 加入历史记录
     */
    public boolean addToHistory(@NonNull VideoInfo videoInfo, long nowTime) {
        String videoId = videoInfo.getVideoId();
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        if (existInDb(videoInfo)) {
            ContentValues values = new ContentValues();
            values.put("video_is_history", VideoInfo.IN_HISTORY);
            values.put("video_history_time", nowTime);
            LogUtil.info(TAG, "addToHistory : video exist, so update");
            long affectedCount = database.update(TABLE_NAME, values,
                    SqlBuilder.same("video_id", videoId), null);
            if (affectedCount <= 0) {
                result = false;
            }
        } else {
            ContentValues values = getContentValues(videoInfo);
            values.put("video_is_history", VideoInfo.IN_HISTORY);
            values.put("video_history_time", nowTime);
            LogUtil.info(TAG, "addToHistory : video not exist, so insert");
            long id = database.insert(TABLE_NAME, null, values);
            if (id <= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Clears the history flag but keeps video_history_time. It returns false when no row changed,
     * which includes an empty or null list.
     */
    public boolean removeHistoryVideos(List<VideoInfo> list) {
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_history", VideoInfo.NOT_IN_HISTORY);
        String whereSql = isKeyValueInCollection("video_id", list);
        LogUtil.info(TAG, "remove history  where sql:" + whereSql);
        long affectedCount = database.update(TABLE_NAME, values, whereSql, null);
        if (affectedCount <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Also resets video_history_time to 0, unlike removeHistoryVideos.
     */
    public boolean removeHistoryVideo(String videoId){
        boolean result = true;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("video_is_history", VideoInfo.NOT_IN_HISTORY);
        values.put("video_history_time", 0);
        long affectedCount = database.update(TABLE_NAME, values,
                SqlBuilder.same("video_id", videoId), null);
        if (affectedCount <= 0) {
            result = false;
        }
        return result;
    }

    // 按本地路径找到原记录，把它的video_id、分类、下载地址、md5和上传地址改为保存视频的信息
    public boolean updateVideoIdByLocalPath(VideoInfo saveVideoInfo){
        boolean result = false;

        LockerWrapperDatabase database = getDatabase();
        VideoInfo originalVideoInfo = getVideoInfoByLocalPath(saveVideoInfo.getVideoLocalPath());

        if(originalVideoInfo == null){
            SystemInfoLogger.writeLog(TAG, "updateVideoIdByLocalPath error! can't find original videoInfo!");
        }else{
            LogUtil.info(TAG, "originalVideoInfo : id = " + originalVideoInfo.getId() + ", videoId = " + originalVideoInfo.getVideoId());
            ContentValues values = new ContentValues();
            values.put("video_id", saveVideoInfo.getVideoId());
            values.put("video_category_id", saveVideoInfo.getCategoryId());
            values.put("video_download_url", saveVideoInfo.getVideoDownloadUrl());
            values.put("video_md5", saveVideoInfo.getVideoFileMd5());
            // The upload URL column receives getVideoDownloadUrl, the same value stored in
            // video_download_url two lines above.
            values.put("video_upload_url", saveVideoInfo.getVideoDownloadUrl());

            String where = SqlBuilder.same("id", originalVideoInfo.getId());
            LogUtil.info(TAG, "updateVideoIdByLocalPath where Sql:" + where);

            long affectedCount = database.update(TABLE_NAME, values, where, null);
            if (affectedCount > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Writes the time only while the stored first_show_time is still 0, so the first recorded
     * showing is kept and later calls return false. The check reads the row through getVideoInfo
     * before any update is made.
     */
    public boolean addFirstShowTime(String videoId, long firstShowTime){
        boolean result = false;
        VideoInfo info = getVideoInfo(videoId);
        //仅在尚未记录首次展示时间时更新
        if (info.getFirstShowTime() == 0) {
            LockerWrapperDatabase database = getDatabase();
            ContentValues values = new ContentValues();
            values.put("first_show_time", firstShowTime);
            String where = SqlBuilder.same("video_id", videoId);
            LogUtil.info(TAG, "addFirstShowTime where Sql:" + where);
            long affectedCount = database.update(TABLE_NAME, values, where, null);
            if (affectedCount > 0) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Overwrites first_show_time with no check, so it can replace an earlier value or set it back
     * to 0.
     */
    public boolean addFirstShowTimeForce(String videoId, long firstShowTime){
        boolean result = false;
        LockerWrapperDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("first_show_time", firstShowTime);
        String where = SqlBuilder.same("video_id", videoId);
        LogUtil.info(TAG, "addFirstShowTimeForce where Sql:" + where);
        long affectedCount = database.update(TABLE_NAME, values, where, null);
        if (affectedCount > 0) {
            result = true;
        }
        return result;
   }

    /**
     * playList:
     * 1.已播放的视频按首次展示时间排列
     * 2.当前标记的视频如没有首次展示时间，补记后加入
     * 3.未播放的视频按视频类型和评分排列，已下载的视频优先
     */
    public List<VideoInfo> getPlayList(int categoryId, int type){
        // The parts are appended in this order: played, current, unplayed with downloaded files
        // first, unplayed without files.
        List<VideoInfo> playList = new ArrayList<>();
        StorageCheckUtil.logIfEnabled(TAG, "getPlayList() " +
                "--------------------------------------> start");
        //get played videos
        String firstCardWhereSql = "first_show_time > 0" +
                (categoryId > 0 ? " and " + SqlBuilder.same("video_category_id", Integer.valueOf(categoryId)) : "");
        // Oldest first showing first, and type is used as the row limit. For example, with played
        // rows at times 10, 20, 30 and 40 and type 3, the rows at 10, 20 and 30 are returned.
        String firstCardOrderSql = SqlBuilder.newInstance()
                .orderBySections(SqlBuilder.asASC("first_show_time"))
                .limit(type)
                .build();

        StorageCheckUtil.logIfEnabled(TAG, "getPlayList() [Part 1] played_list " +
                ": \n where sql = " + firstCardWhereSql + " \n order sql:" + firstCardOrderSql);
        List<VideoInfo> firstCards = query(null, firstCardWhereSql, null, firstCardOrderSql);

        if (firstCards!=null && !firstCards.isEmpty()) {
            StorageCheckUtil.logIfEnabled(TAG, "getPlayList() [Part 1] played_list " +
                    "size = :" + firstCards.size());
            playList.addAll(firstCards);
        }

        //get current video
        VideoInfo currentVideo = getMarkedCurrentVideo();
        StorageCheckUtil.logIfEnabled(TAG, "current video id = " + currentVideo);
        if(currentVideo != null &&
                currentVideo.getFirstShowTime() == 0){
            // The stamp is set before the unplayed query below, which requires first_show_time =
            // 0, so once updateVideoInfo stores it the current video is not listed twice.
            currentVideo.setFirstShowTime(System.currentTimeMillis());
            updateVideoInfo(currentVideo);
            StorageCheckUtil.logIfEnabled(TAG, "getPlayList()：fixed and Add current video = " +
                    currentVideo.toString());
            playList.add(currentVideo);
        }

        //get not played videos
        String lastCardWhereSql = "first_show_time = 0 and video_is_local = 0" +
                (categoryId > 0 ? " and " + SqlBuilder.same("video_category_id", Integer.valueOf(categoryId)) : "");
        String lastCardOrderSql =  SqlBuilder.newInstance()
                .orderBySections(SqlBuilder.asDESC("video_type"),
                        SqlBuilder.asDESC("video_score"), SqlBuilder.asDESC("id"))
                .build();

        StorageCheckUtil.logIfEnabled(TAG, "getPlayList() [Part 2] not_played_list " +
                ": \n where sql = " + lastCardWhereSql + " \n order sql:" + lastCardOrderSql);
        List<VideoInfo> lastCards = query(null, lastCardWhereSql, null, lastCardOrderSql);
        if (lastCards!=null && !lastCards.isEmpty()) {
            List<VideoInfo> streamingPlayPool = new ArrayList<>();
            List<VideoInfo> downloadingPool = new ArrayList<>();
            // Splitting the rows into two lists keeps the type, score and id order inside each
            // list while moving rows whose local file exists ahead of rows whose file is missing,
            // including rows with no local path.
            for (VideoInfo v : lastCards) {
                String path = v.getVideoLocalPath();
                if (FileUtil.fileExists(path)) {
                    streamingPlayPool.add(v);
                } else {
                    downloadingPool.add(v);
                }
            }
            StorageCheckUtil.logIfEnabled(TAG, "getPlayList() [Part 2] not_played_list " +
                    "size  : downloaded size = " + streamingPlayPool.size() +
                    ", not download size = " + downloadingPool.size() +", notPlay size =" + lastCards.size());
            playList.addAll(streamingPlayPool);
            playList.addAll(downloadingPool);
        }

        StorageCheckUtil.logIfEnabled(TAG, "getPlayList() " +
                "--------------------------------------> end ： playList.size = " + playList.size());

        return playList;
    }

}
