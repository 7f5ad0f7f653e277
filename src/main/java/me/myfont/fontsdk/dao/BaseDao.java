/*
 * Gives every DAO access to one SQLite database opened through a single static helper. The first
 * DAO built creates the helper, and later ones reuse it. On creation the font and segment tables
 * are made, and a version change drops and recreates both.
 */
package me.myfont.fontsdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's DAOs: all of them share one database.
 */
public class BaseDao<T> {

    private static final String DB_NAME = "font_sdk.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and so loses stored fonts and download
     * progress.
     */
    private static final int DB_VERSION = 1;
    /**
     * Static and shared by all DAOs, so one connection pool serves the whole SDK.
     */
    private static DbHelper helper;

    public BaseDao(Context context) {
        synchronized (BaseDao.class) {
            if (helper == null) {
                // Prefers the application context because a static helper outlives any activity
                // passed in.
                helper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
    }

    protected SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            FontDao.createTable(db);
            ThreadInfoDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops before recreating, so no data survives an upgrade.
            FontDao.dropTable(db);
            ThreadInfoDao.dropTable(db);
            onCreate(db);
        }
    }
}
