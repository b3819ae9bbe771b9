/*
 * Owns the app's SQLite database file and its schema. getInstance hands out one shared helper, and
 * its constructor opens the database at once, which runs onCreate on first use to build the three
 * GPS tables; onUpgrade rebuilds them. DatabaseDao goes through getInstance for every read and
 * write, and the table and column names come from Constant, so the statements here and the DAO's
 * column lookups must use the same constants.
 */
package com.brisatec.sport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.brisatec.sport.config.Constant;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops all
     * three tables with their rows. Leaving it at 1 after editing onCreate means existing devices
     * keep the old schema.
     */
    private static final int DB_VERSION = 1;
    /**
     * Shared instance, created lazily in getInstance while holding the class lock.
     */
    private static DatabaseHelper databaseHelper = null;
    private static String DB_NAME = "sportDB";

    /**
     * Only the first caller's context is used; later contexts are ignored. The constructor is
     * public, so code that calls new DatabaseHelper directly gets a separate instance outside this
     * shared one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Write-ahead logging needs API level 11 (HONEYCOMB); with it, reads can proceed while a
        // write is in progress. Calling getWritableDatabase here also creates the file and the
        // tables right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id uses AUTOINCREMENT, so IDs keep rising and deleted values are not reused. Latitude
        // and longitude are REAL, while the totals are stored as VARCHAR text.
        String create_all_gps_sql = "CREATE TABLE " + Constant.TABLE_ALL_GPS
                + " (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY"
                + " AUTOINCREMENT," + Constant.DB_RACE_RECORD_ID
                + " VARCHAR(255) NOT NULL," + Constant.DB_RACE_TIMESTAMP + " VARCHAR(256) NOT NULL,"
                + Constant.DB_LONGITUDE + " real NOT NULL," + Constant.DB_LATITUDE
                + " real NOT NULL," + Constant.DB_SPEED + " VARCHAR(255) NOT NULL ,"
                + Constant.DB_TOTAL_DISTANCE + " VARCHAR(255) NOT NULL,"
                + Constant.DB_TOTAL_STEP + " VARCHAR(255) NOT NULL,"
                + Constant.DB_TOTAL_TIME + " VARCHAR(255) NOT NULL)";
        db.execSQL(create_all_gps_sql);

        String create_upload_gps_sql = "CREATE TABLE " + Constant.TABLE_UPLOAD_GPS
                + " (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY"
                + " AUTOINCREMENT," + Constant.DB_RACE_RECORD_ID
                + " VARCHAR(255) NOT NULL," + Constant.DB_RACE_TIMESTAMP + " VARCHAR(256) NOT NULL,"
                + Constant.DB_LONGITUDE + " real NOT NULL," + Constant.DB_LATITUDE
                + " real NOT NULL," + Constant.DB_SPEED + " VARCHAR(255) NOT NULL ,"
                + Constant.DB_TOTAL_DISTANCE + " VARCHAR(255) NOT NULL,"
                + Constant.DB_TOTAL_STEP + " VARCHAR(255) NOT NULL,"
                + Constant.DB_TOTAL_TIME + " VARCHAR(255) NOT NULL)";
        db.execSQL(create_upload_gps_sql);

        // Unlike the two position tables, every data column here, coordinates included, is text.
        String create_upload_flying_gps_sql = "CREATE TABLE " + Constant.TABLE_UPLOAD_FLYING_GPS
                + " (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY"
                + " AUTOINCREMENT," + Constant.DB_FLYING_RACE_RECORD_ID
                + " VARCHAR(255) NOT NULL," + Constant.DB_FLYING_RACE_TIMESTAMP + " VARCHAR(256) NOT NULL,"
                + Constant.DB_FLYING_NOW_LATITUDE + " VARCHAR(256) NOT NULL," + Constant.DB_FLYING_NOW_LONGITUDE
                + " VARCHAR(256) NOT NULL," + Constant.DB_FLYING_NOW_DISTANCE + " VARCHAR(255) NOT NULL ,"
                + Constant.DB_FLYING_BEFORE_TIMESTAMP + " VARCHAR(255) NOT NULL,"
                + Constant.DB_FLYING_NEW_LATITUDE + " VARCHAR(255) NOT NULL,"
                + Constant.DB_FLYING_NEW_LONGITUDE + " VARCHAR(255) NOT NULL,"
                + Constant.DB_FLYING_NEW_DISTANCE + " VARCHAR(255) NOT NULL)";
        db.execSQL(create_upload_flying_gps_sql);
    }

    /**
     * No table references another, so the order of the drops does not matter; onCreate then
     * recreates all three tables empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String drop_all_gps_sql = "drop table if exists " + Constant.TABLE_ALL_GPS;
        db.execSQL(drop_all_gps_sql);

        String drop_upload_gps_sql = "drop table if exists " + Constant.TABLE_UPLOAD_GPS;
        db.execSQL(drop_upload_gps_sql);

        String drop_upload_flying_gps_sql = "drop table if exists " + Constant.TABLE_UPLOAD_FLYING_GPS;
        db.execSQL(drop_upload_flying_gps_sql);

        onCreate(db);
    }

    /**
     * Closing the shared instance affects every DAO, since they all use it; a later
     * getWritableDatabase or getReadableDatabase call reopens the database.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
