/*
 * Opens the app's SQLite database through ORMLite and owns the single table of ActivityProgress
 * rows. The Dao is created lazily on first request and cleared on close, so the next request after
 * close builds a fresh one. Any schema version change drops and recreates the table.
 */
package com.solrara.groundmiles.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solrara.groundmiles.model.ActivityProgress;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBSQLiteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "BupaAndroidDB.db";
    /**
     * Raising this number makes onUpgrade run, which deletes all stored progress.
     */
    private static final int DATABASE_VERSION = 2;

    // Orm lite objects Daos
    private Dao<ActivityProgress, Long> activityProgressDao = null;

    public DBSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {

            // Uses the helper's own connectionSource field rather than the source argument.
            TableUtils.createTable(connectionSource, ActivityProgress.class);

        } catch (SQLException e) {
            Log.e(DBSQLiteHelper.class.getName(), "Can't create database", e);
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {

            // Passing true ignores errors when the table is missing; the table is then rebuilt
            // empty, so old rows are not carried over.
            TableUtils.dropTable(connectionSource, ActivityProgress.class, true);
            onCreate(sqLiteDatabase, connectionSource);

        } catch (SQLException e) {
            Log.e(DBSQLiteHelper.class.getName(), "Can't upgrade database", e);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        // Cleared so getActivityProgressDao fetches a new Dao instead of reusing one tied to the
        // closed connection.
        setActivityProgressDao(null);

    }

    public Dao<ActivityProgress, Long> getActivityProgressDao() throws SQLException {
        if (activityProgressDao == null) {
            activityProgressDao = getDao(ActivityProgress.class);
        }
        return activityProgressDao;
    }

    public void setActivityProgressDao(Dao<ActivityProgress, Long> activityProgressDao) {
        this.activityProgressDao = activityProgressDao;
    }
}
