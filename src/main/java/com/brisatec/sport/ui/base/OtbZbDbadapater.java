/*
 * Stores coordinate rows in the SQLite database "otpdb", table coordinate, through the nested
 * OtpDBHelper, which creates the table and rebuilds it on version change. Callers insert longitude
 * and latitude pairs, read every row back as column-to-string maps, and delete rows by
 * raceRecordId or by a raceTimestamp bound.
 */
package com.brisatec.sport.ui.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库操作类  数据库名称：otpdb  表名称:coordinate
 */
public class OtbZbDbadapater {
    OtpDBHelper helper;

    public OtbZbDbadapater(Context context){
        helper = new OtpDBHelper(context);
    }

    /**
     * 插入记录，即插入一个新的坐标点
     */
    public long insertToken(String longitude,String latitude){
        // Only longitude and latitude are written, so raceRecordId and raceTimestamp stay null in
        // the new row. insert returns the new _id, or -1 if it fails, for example when a null
        // coordinate meets the NOT NULL columns.
        SQLiteDatabase db1 = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        long id = 	db1.insert("coordinate", null, values);
        db1.close();
        return id;
    }

    /**
     * 根据记录ID delete（删除）一条记录
     */
    public  void deleteTab(String raceRecordId){
        SQLiteDatabase db1 = helper.getWritableDatabase();
        // Removes each row whose raceRecordId matches; rows added by insertToken keep a null
        // raceRecordId and never match.
        db1.execSQL("delete from coordinate where raceRecordId=?", new String[] { raceRecordId });
    }

    /**
     * 获取所有记录   SELECT（查询）
     * @return  表中所有记录的列表（不含第一列）
     */
    public List<HashMap<String, String>> queryAllToken(){
        SQLiteDatabase db = helper.getWritableDatabase();
        List<HashMap<String, String>> tokenList = new LinkedList<>();
        // An empty column array makes the query select all columns. The loop then starts at index
        // 1 to skip _id, the first column in the table definition.
        String[]	columns = new String[]{};
        Cursor cursor=	db.query("coordinate", columns, null, null, null, null, null, null);
        HashMap<String, String> tkmap;
        StringBuffer s = new StringBuffer();
        // Any exception while reading stops the loop, and the rows collected so far are returned.
        try {
            while (cursor.moveToNext()) {//循环游标
                tkmap = new HashMap<>();
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    String value = cursor.getString(i);
                    tkmap.put(name, value);
                }
                tokenList.add(tkmap);//向集合添加一条记录行行
            }

        }catch(Exception e){

        }
        cursor.close();
        db.close();
        return  tokenList;
    }

    /**
     * 删除时间戳早于给定值的多条记录
     */
    public  void deleteTabs(String raceTimestamp){
        SQLiteDatabase db1 = helper.getWritableDatabase();
        // raceTimestamp is a VARCHAR column and the bound argument is text, so the comparison
        // follows string order: with a bound of "10", a stored "9" is not removed.
        db1.execSQL("delete from coordinate where raceTimestamp<?", new String[] { raceTimestamp });
    }

    static class OtpDBHelper extends SQLiteOpenHelper{

        private static final String DATABASE_NAME="otpdb";
        /**
         * Changing this version makes onUpgrade drop and recreate coordinate, which discards all
         * stored rows.
         */
        private static final int DATABASE_VERSION=3;

        private static final String TABLE_NAME = "coordinate";//表名
        private static final String LONGITUDE = "longitude";
        private static final String LATITUDE = "latitude";

        public OtpDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE "+TABLE_NAME+" ("
                    +"_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    +LONGITUDE+" VARCHAR(128) NOT NULL,"
                    +LATITUDE+" VARCHAR(256) NOT NULL,"
                    +"raceRecordId VARCHAR(255),"
                    +"raceTimestamp VARCHAR(256)"
                    +")";
            db.execSQL(sql);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            String sql="drop table "+TABLE_NAME;
            db.execSQL(sql);
            onCreate(db);

        }

    }
}
