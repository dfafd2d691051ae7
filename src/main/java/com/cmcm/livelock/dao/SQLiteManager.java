/*
 * Opens SQLite databases through SQLiteOpenHelper and keeps one instance per database name in a
 * static map, guarded by the synchronized getInstance. Each table class listed by DatabaseConfig
 * is built by reflection through its Context constructor and then receives the onCreate or
 * onUpgrade callback. Every such class therefore has to implement SQLiteTable and expose a public
 * constructor taking a Context. A failure in one table is logged, and the remaining tables still
 * run.
 */
package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SQLiteManager extends SQLiteOpenHelper {

    private static Map<String, SQLiteManager> instanceTable;
    static {
        instanceTable = new HashMap<String, SQLiteManager>();
    }

    private String mDBName;
    private DatabaseConfig mConfig;
    private Context mContext;

    public synchronized static SQLiteManager getInstance(Context context, DatabaseConfig config,
            String dbName) {
        // The map key is only the name, so a later call with the same name returns the cached
        // instance and its context and config are ignored.
        SQLiteManager instance = instanceTable.get(dbName);
        if (instance == null) {
            instance = new SQLiteManager(context, dbName, config.getDatabaseVersion(), config);
            instanceTable.put(dbName, instance);
        }
        return instance;
    }

    private SQLiteManager(Context context, String name, int version, DatabaseConfig config) {
        super(context, name, null, version);
        this.mConfig = config;
        this.mContext = context;
        this.mDBName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (@SuppressWarnings("rawtypes")
        Class clazz : mConfig.getTables()) {
            try {
                // getConstructor finds only public constructors, so a table class without a public
                // Context constructor is logged and skipped.
                Constructor<?> constuctor = clazz.getConstructor(Context.class);
                SQLiteTable table = (SQLiteTable) constuctor.newInstance(mContext);
                table.onCreate(db);
            } catch (Exception e) {
                Log.e("SQLiteManager.onCreate", "create table  " + clazz.getName(), e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (@SuppressWarnings("rawtypes")
        Class clazz : mConfig.getTables()) {
            try {
                Constructor<?> constuctor = clazz.getConstructor(Context.class);
                SQLiteTable table = (SQLiteTable) constuctor.newInstance(mContext);
                table.onUpdate(db, oldVersion, newVersion);
            } catch (Exception e) {
                Log.e("SQLiteManager.onUpdate", "update table " + clazz.getName(), e);
            }
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            // On an SQLException the file is deleted and opened again, which runs onCreate for
            // every table on an empty database and loses the old rows. The method returns null if
            // the retry fails or if any other exception occurs.
            db = super.getWritableDatabase();
        } catch (SQLException e) {
            try {
                // the database is unusable: drop it and let it be recreated
                mContext.deleteDatabase(mDBName);
                db = super.getWritableDatabase();
            } catch (Exception e1) {
                Log.e("SQLiteManager.getWritableDatabase", "open database " + mDBName, e1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * The contract every table class named in DatabaseConfig must meet. onCreate runs on a fresh
     * database and onUpdate on a version change, both from within the helper's callbacks.
     */
    public interface SQLiteTable {
        public void onCreate(SQLiteDatabase db);

        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

}
