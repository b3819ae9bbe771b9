/*
 * Reads and writes the three GPS tables through the shared DatabaseHelper instance. Insert methods
 * map model getters to column values, query methods turn every row of a table back into model
 * objects, and delete methods clear a table or trim old rows. The two position tables share one
 * row layout, so insertDBCommon and queryDBCommon serve both and the public methods only pick the
 * table name; the flying table has its own column set and methods. Every call fetches the database
 * from the helper instead of keeping it, and column names come from Constant, so they must match
 * the schema DatabaseHelper creates.
 */
package com.brisatec.sport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brisatec.sport.bean.FlyingGPSModel;
import com.brisatec.sport.bean.PositionModel;
import com.brisatec.sport.config.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no cursor open between calls; each query method closes its cursor before it returns the
 * list.
 */
public class DatabaseDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private String name;

    /**
     * Constructing a DAO can open the database file, because the helper's constructor opens it for
     * writing the first time getInstance runs.
     */
    public DatabaseDao(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
        Log.d("database", "database name: " + databaseHelper.getDatabaseName());
    }

    public long insertAllDB(PositionModel positionModel) {
        return insertDBCommon(positionModel, Constant.TABLE_ALL_GPS);
    }

    public long insertUploadDB(PositionModel positionModel) {
        return insertDBCommon(positionModel, Constant.TABLE_UPLOAD_GPS);
    }

    /**
     * Returns the new row ID, or -1 if SQLite rejects the row. Every column is NOT NULL in the
     * schema, so a null value from the model, such as a missing race record ID, gives -1 instead
     * of an exception.
     */
    private long insertDBCommon(PositionModel positionModel, String table) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.DB_RACE_RECORD_ID, positionModel.getRaceRecordId());
        values.put(Constant.DB_RACE_TIMESTAMP, positionModel.getRaceTimestamp());
        values.put(Constant.DB_LATITUDE, positionModel.getLatitude());
        values.put(Constant.DB_LONGITUDE, positionModel.getLongitude());
        values.put(Constant.DB_SPEED, positionModel.getSpeed());
        values.put(Constant.DB_TOTAL_DISTANCE, positionModel.getTotalDistance());
        values.put(Constant.DB_TOTAL_STEP, positionModel.getTotalStep());
        values.put(Constant.DB_TOTAL_TIME, positionModel.getTotalTime());
        return db.insert(table, null, values);
    }

    /**
     * Same contract as insertDBCommon, returning the row ID or -1. The coordinates and distances
     * go into VARCHAR columns, so queryFlyingDB returns them as text.
     */
    public long insertFlyingDB(FlyingGPSModel flyingGPSModel) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.DB_FLYING_RACE_RECORD_ID, flyingGPSModel.getRaceRecordId());
        values.put(Constant.DB_FLYING_RACE_TIMESTAMP, flyingGPSModel.getRaceTimestamp());
        values.put(Constant.DB_FLYING_NOW_LATITUDE, flyingGPSModel.getNowLatitude());
        values.put(Constant.DB_FLYING_NOW_LONGITUDE, flyingGPSModel.getNowLongitude());
        values.put(Constant.DB_FLYING_NOW_DISTANCE, flyingGPSModel.getNowDistance());
        values.put(Constant.DB_FLYING_BEFORE_TIMESTAMP, flyingGPSModel.getBeforeTimestamp());
        values.put(Constant.DB_FLYING_NEW_LATITUDE, flyingGPSModel.getNewLatitude());
        values.put(Constant.DB_FLYING_NEW_LONGITUDE, flyingGPSModel.getNewLongitude());
        values.put(Constant.DB_FLYING_NEW_DISTANCE, flyingGPSModel.getNewDistance());
        return db.insert(Constant.TABLE_UPLOAD_FLYING_GPS, null, values);
    }

    public List<PositionModel> queryAllDB() {
        return queryDBCommon(Constant.TABLE_ALL_GPS);
    }

    public List<PositionModel> queryUploadDB() {
        return queryDBCommon(Constant.TABLE_UPLOAD_GPS);
    }

    /**
     * An empty column array makes Android select every column, and the getColumnIndex lookups
     * below depend on that. Any exception while reading ends the loop silently and returns the
     * rows built so far, so an empty list can mean an empty table or a failure on the first row.
     */
    private List<PositionModel> queryDBCommon(String table) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List<PositionModel> positionModels = new ArrayList<PositionModel>();
        Cursor cursor = db.query(table, new String[]{}, null, null, null, null, null, null);
        try {
            while(cursor.moveToNext()) {
                PositionModel positionModel = new PositionModel();
                // Columns are found by name rather than by position, so their order in the schema
                // can change; a missing name gives index -1, which makes the read fail and ends
                // the loop.
                String raceRecordId = cursor.getString(cursor.getColumnIndex(Constant.DB_RACE_RECORD_ID));
                String raceTimestamp = cursor.getString(cursor.getColumnIndex(Constant.DB_RACE_TIMESTAMP));
                // Latitude and longitude are REAL columns and are read as double; the other fields
                // are read back as strings, whatever type was inserted.
                double latitude = cursor.getDouble(cursor.getColumnIndex(Constant.DB_LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(Constant.DB_LONGITUDE));
                String speed = cursor.getString(cursor.getColumnIndex(Constant.DB_SPEED));
                String totalDistance = cursor.getString(cursor.getColumnIndex(Constant.DB_TOTAL_DISTANCE));
                String totalStep = cursor.getString(cursor.getColumnIndex(Constant.DB_TOTAL_STEP));
                String totalTime = cursor.getString(cursor.getColumnIndex(Constant.DB_TOTAL_TIME));

                positionModel.setRaceRecordId(raceRecordId);
                positionModel.setRaceTimestamp(raceTimestamp);
                positionModel.setLatitude(latitude);
                positionModel.setLongitude(longitude);
                positionModel.setSpeed(speed);
                positionModel.setTotalDistance(totalDistance);
                positionModel.setTotalStep(totalStep);
                positionModel.setTotalTime(totalTime);
                positionModels.add(positionModel);
            }
        } catch(Exception e) {
        }
        cursor.close();
        return positionModels;
    }

    /**
     * Mirrors queryDBCommon for the flying table, including ending silently on any exception;
     * every field comes back as a String.
     */
    public List<FlyingGPSModel> queryFlyingDB() {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            List<FlyingGPSModel> flyingGPSModels = new ArrayList<FlyingGPSModel>();
            Cursor cursor = db.query(Constant.TABLE_UPLOAD_FLYING_GPS, new String[]{}, null, null, null, null, null, null);
            try {
                while(cursor.moveToNext()) {
                    FlyingGPSModel flyingGPSModel = new FlyingGPSModel();
                    String raceRecordId = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_RACE_RECORD_ID));
                    String raceTimestamp = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_RACE_TIMESTAMP));
                    String nowLatitude = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NOW_LATITUDE));
                    String nowLongitude = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NOW_LONGITUDE));
                    String nowDistance = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NOW_DISTANCE));
                    String beforeTimestamp = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_BEFORE_TIMESTAMP));
                    String newLatitude = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NEW_LATITUDE));
                    String newLongitude = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NEW_LONGITUDE));
                    String newDistance = cursor.getString(cursor.getColumnIndex(Constant.DB_FLYING_NEW_DISTANCE));

                    flyingGPSModel.setRaceRecordId(raceRecordId);
                    flyingGPSModel.setRaceTimestamp(raceTimestamp);
                    flyingGPSModel.setNowLatitude(nowLatitude);
                    flyingGPSModel.setNowLongitude(nowLongitude);
                    flyingGPSModel.setNowDistance(nowDistance);
                    flyingGPSModel.setBeforeTimestamp(beforeTimestamp);
                    flyingGPSModel.setNewLatitude(newLatitude);
                    flyingGPSModel.setNewLongitude(newLongitude);
                    flyingGPSModel.setNewDistance(newDistance);
                    flyingGPSModels.add(flyingGPSModel);
                }
            } catch(Exception e) {
            }
            cursor.close();
            return flyingGPSModels;
        }

    /**
     * Removes every row but keeps the table. Because _id uses AUTOINCREMENT, SQLite does not reuse
     * the old _id values for new rows.
     */
    public void deleteAllDB() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "delete from " + Constant.TABLE_ALL_GPS;
        db.execSQL(sql);
    }

    /**
     * Clears only the upload table and leaves the all-GPS table untouched, so the two tables can
     * hold different sets of points.
     */
    public void deleteUploadDB() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "delete from " + Constant.TABLE_UPLOAD_GPS;
        db.execSQL(sql);
    }

    public void deleteFlyingDB() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "delete from " + Constant.TABLE_UPLOAD_FLYING_GPS;
        db.execSQL(sql);
    }


    /**
     * Deletes rows strictly earlier than the given timestamp; a row equal to it stays. The column
     * has text affinity, so the comparison is textual: "1500" < "1600" holds, but "999" sorts
     * after "1000". Timestamps therefore need the same number of digits for this to follow numeric
     * order.
     */
    public void deleteUploadDBByTimestamp(String timestamp) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String sql = "delete from " + Constant.TABLE_UPLOAD_GPS + " where " + Constant.DB_RACE_TIMESTAMP + "<?";
        db.execSQL(sql, new Object[]{timestamp});
    }
}
