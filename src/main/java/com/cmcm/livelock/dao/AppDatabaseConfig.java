/*
 * Singleton DatabaseConfig for the app database, giving a fixed file name, a version number and
 * the table classes SQLiteManager sets up.
 */
package com.cmcm.livelock.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app database cmlockerapp.db and its tables.
 */
public class AppDatabaseConfig implements DatabaseConfig {

    /** The highest upgrade step the tables know (VideoInfoDao, Market/CommunityVideoInfoDao). */
    private static final int DATABASE_VERSION = 179;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppDatabaseConfig instance = new AppDatabaseConfig();

    public static AppDatabaseConfig getInstance() {
        return instance;
    }

    @Override
    public List<Class<? extends SQLiteManager.SQLiteTable>> getTables() {
        // Builds a new list on each call, in a fixed order; a new table class takes effect only
        // once it is added here.
        List<Class<? extends SQLiteManager.SQLiteTable>> tables = new ArrayList<Class<? extends SQLiteManager.SQLiteTable>>();
        tables.add(VideoInfoDao.class);
        tables.add(MarketVideoInfoDao.class);
        tables.add(CommunityVideoInfoDao.class);
        tables.add(CategoryDao.class);
        tables.add(EmotionDao.class);
        tables.add(CommentInfoDao.class);
        tables.add(CommunityVideoExtraDao.class);
        tables.add(KBrightAppDAO.class);
        tables.add(LockerAppNotfiyFilterDao.class);
        tables.add(LabelNameDao.class);
        tables.add(AudioInfoDao.class);
        return tables;
    }

    @Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public String getDatabaseName(Context context, String pkgName) {
        // Returns the same name whatever context or package is passed.
        return "cmlockerapp.db";
    }
}
