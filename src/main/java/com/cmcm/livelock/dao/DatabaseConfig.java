package com.cmcm.livelock.dao;

import android.content.Context;

import java.util.List;

/**
 * 数据库的配置接口
 */
public interface DatabaseConfig {

    /**
     * 获取数据库的所有表
     */
    public List<Class<? extends SQLiteManager.SQLiteTable>> getTables();

    /**
     * 获取数据库的版本
     */
    public int getDatabaseVersion();

    /**
     * 获取数据名称
     */
    public String getDatabaseName(Context context, String pkgName);

}
