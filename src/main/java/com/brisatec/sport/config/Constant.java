/*
 * Gathers app-wide constants: request and result codes for screens, table and column names that
 * DatabaseHelper uses to build its schema and DatabaseDao uses to read and write rows, preference
 * keys, limits for GPS and pace, and server endpoint paths. The three getters are the only
 * methods; two of them read a system property with a fixed fallback, so a property set at launch
 * changes the server without editing this class. The column constants must stay in step with the
 * CREATE TABLE statements, because an existing database is only rebuilt when DatabaseHelper's
 * version rises.
 */
package com.brisatec.sport.config;

public class Constant {

    /**
     * Environment codes; BuildConfig.ENV_TYPE is set to 3, which matches PRO.
     */
    public static final int SIT = 2;
    // 开发环境
    public static final int DEV = 1;
    // 生产环境
    public static final int PRO = 3;

    /** App ID*/
    public static final String APPID = "YOUR_APP_ID";
    /**
     * DatabaseHelper names its SQLite file from its own DB_NAME field, not from this constant.
     */
    public static final String DB_NAME = "basepedo";

    /**
     * Request codes sit in the 100 range and result codes in the 200 range, so values from the two
     * groups never collide.
     */
    public static final int REQUEST_CODE_LOGIN = 100;
    public static final int REQUEST_CODE_DASHBOARD = 101;
    public static final int RESULT_CODE_LOGIN = 200;
    public static final int RESULT_CODE_DASHBOARD_STOP_RACE = 201;
    public static final int RESULT_CODE_COUNT_DOWN = 202;
    // 授权
    public static final int RESULT_CODE_PERMISSION = 203;

    /**
     * Name of a SharedPreferences file that is separate from the PREFERENCES_SETTINGS file below.
     */
    public static final String SHARED_PREFERENCES_GPS = "gps_data";

    // 相关网络设置
    public static final int MSG_FROM_CLIENT = 0;
    public static final int MSG_FROM_SERVER = 1;
    /**
     * Contains one %s, so it must go through String.format with an argument; for example, passing
     * "500" puts 500 inside the parentheses, and leaving out the argument throws
     * MissingFormatArgumentException.
     */
    public static final String NORMAL_ERROR_MSG = "网络故障(%s)，请稍后再试！";

    /* 配置属性参数 */
    public static final int MAX_AVERAGE_SPEED = 5999; // 最大配速 (秒)
    public static final int MAX_POSITION_ACCURACY = 500; // 最大GPS精度 (米)
    public static final int START_RACE_INIT_POSITION_COUNT = 3; // 开始跑步前进行 GPS定位次数 (次)
    public static final int TIME_UPLOAD_DATA_PERIOD = 20 * 1000; // 控制每20s（毫秒）上传一次数据

    /**
     * Six distinct codes from 1 to 6; keep them distinct so that one code never stands for two
     * sounds.
     */
    public static final int SOUND_START_1 = 1;
    public static final int SOUND_START_2 = 2;
    public static final int SOUND_START_3 = 3;
    public static final int SOUND_START_4 = 4;
    public static final int SOUND_GPS_INVALID = 5;
    public static final int SOUND_GEO_FENCE_INVALID = 6;

    /* 数据表名 */
    public static final String TABLE_ALL_GPS = "all_gps";

    /**
     * DatabaseHelper creates and drops the tables by these names, and DatabaseDao queries them, so
     * renaming one leaves the old table on existing devices unless the database version is raised.
     */
    public static final String TABLE_UPLOAD_GPS = "upload_gps";

    public static final String TABLE_UPLOAD_FLYING_GPS = "upload_flying_gps";

    public static final int maxSportDistance = 6; // 最大跑步距离 (米)

    /* 数据库属性参数 */
    // 数据字段
    public static final String DB_RACE_TIMESTAMP = "raceTimestamp";

    public static final String DB_LATITUDE = "latitude";


    /**
     * DatabaseDao reads these columns back by name, so each value must match the column name in
     * DatabaseHelper's CREATE TABLE exactly.
     */
    public static final String DB_RACE_RECORD_ID = "raceRecordId";
    public static final String DB_LONGITUDE = "longitude";
    public static final String DB_SPEED = "speed";
    public static final String DB_TOTAL_DISTANCE = "totalDistance";
    public static final String DB_TOTAL_STEP = "totalStep";
    public static final String DB_TOTAL_TIME = "totalTime";

    /**
     * The record-id and timestamp names repeat the text of the GPS table's columns
     * ("raceRecordId", "raceTimestamp"); they name columns in a different table, so the two do not
     * conflict.
     */
    public static final String DB_FLYING_RACE_RECORD_ID = "raceRecordId";
    public static final String DB_FLYING_RACE_TIMESTAMP = "raceTimestamp";
    public static final String DB_FLYING_NOW_LATITUDE = "nowLatitude";
    public static final String DB_FLYING_NOW_LONGITUDE = "nowLongitude";
    public static final String DB_FLYING_NOW_DISTANCE = "nowDistance";
    public static final String DB_FLYING_BEFORE_TIMESTAMP = "beforeTimestamp";
    public static final String DB_FLYING_NEW_LATITUDE = "newLatitude";
    public static final String DB_FLYING_NEW_LONGITUDE = "newLongitude";
    public static final String DB_FLYING_NEW_DISTANCE = "newDistance";

    public static final String DB_TOKEN = "token";

    /**
     * These are keys inside the "settings" preferences file. Several share their text with
     * database column names, but preferences and tables are separate stores, so the keys do not
     * clash.
     */
    public static final String PREFERENCES_SETTINGS = "settings";
    public static final String PREFERENCES_SETTINGS_KEY_TOKEN = "token";
    public static final String PREFERENCES_SETTINGS_KEY_EMP_NO = "empNo";
    public static final String PREFERENCES_SETTINGS_KEY_MIN_MILEAGE = "minMileage";
    public static final String PREFERENCES_SETTINGS_KEY_AVERAGE_SPEED = "averageSpeed";
    public static final String PREFERENCES_SETTINGS_KEY_START_TIMESTAMP = "startTimestamp";
    public static final String PREFERENCES_SETTINGS_KEY_TOTAL_STEP = "totalStep";
    public static final String PREFERENCES_SETTINGS_KEY_TOTAL_TIME = "totalTime";
    public static final String PREFERENCES_SETTINGS_KEY_TOTAL_DISTANCE = "totalDistance";
    public static final String PREFERENCES_SETTINGS_KEY_RACE_TIMESTAMP = "raceTimestamp";
    public static final String PREFERENCES_SETTINGS_KEY_RACE_RECORD_ID = "raceRecordId";
    public static final String PREFERENCES_SETTINGS_KEY_LONGITUDE = "longitude";
    public static final String PREFERENCES_SETTINGS_KEY_LATITUDE = "latitude";
    public static final String PREFERENCES_SETTINGS_KEY_UNREAD_ARTICLE_COUNT = "unReadArticleCount";

    /**
     * Action string for a broadcast Intent; the sender and the receiver must use this exact value.
     */
    public static final String RECEIVER_ACTION_TIMER_TRIGGER = "timer_trigger";

    /**
     * Falls back to the built-in address when the property is unset. The property is read on every
     * call, so a change takes effect at the next call.
     */
    public static String getApiUrl() {
        // The system property points the app at another server, such as the stand-in on this machine.
        return System.getProperty("sport.api.url", "https://api.running-app.example");
    }

    /**
     * Does the same lookup under its own property name, so the web address can be overridden apart
     * from the API address.
     */
    public static String getAppUrl() {
        return System.getProperty("sport.app.url", "https://web.running-app.example");
    }

    /**
     * Returns a fixed value, unlike the two URL getters; no property can override it.
     */
    public static String getAppChannel() {
        return "pro_web";
    }

    // 登录
    public static final String login = "/front/frontUser/1.0/login.do";
    // 运动开始
    public static final String start_running =  "/front/raceRecord/1.0/startRaceRecord.do";
    // 运动过程中上传的坐标
    public static final String real_time_upload = "/front/raceRecord/1.0/addRaceRecordGPS.do";
    // 结束 运动结束后，上传坐标的方法
    public static final String end_running = "/front/raceRecord/1.0/endRaceRecord.do";
    // 结束 运动结束后，上传坐标的方法（强制）
    public static final String end_running_force = "/front/raceRecord/1.0/endRaceRecordForce.do";
    // 运动过程中电子围栏的数据
    public static final String electronic_fence = "/config/1.0/getRaceSet.do";
    // 特殊器材设置
    public static final String equipment = "/config/1.0/getConfig.do";
    // 获取班级成绩排名等信息
    public static final String student_ranking_info = "/front/raceRecord/1.0/getCurrentTermRaceRecordReport.do";
    // 获取当前用户信息
    public static final String student_info = "/front/frontUser/1.0/getCurrentFrontUserInfo.do";

    // 检测是否需要吃档放假坐标的接口
    public static final String testSpeedApi = "/config/1.0/testSpeed.do";
    // 新增吃档作弊坐标上传的接口
    public static final String uploadFlyingDataApi = "/front/raceRecord/1.0/addRaceRecordFlyingGPS.do";

    /**
     * Like the paths above, these begin with a slash and name no host, so they only reach a server
     * once a base address such as getApiUrl() is put in front of them.
     */
    public static final String getNewArticleCountApi = "/front/article/1.0/getNewArticleCount.do"; // 查询用户是否有新消息的接口
    public static final String saveArticleReadApi = "/front/article/1.0/saveArticleRead.do"; // 将用户已读取消息保存到数据库的接口
}
