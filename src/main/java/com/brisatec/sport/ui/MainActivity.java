/*
 * Runs the main screen of a running-tracker app: it checks for a stored login token, loads the
 * user's profile and term report from the server, and, when the server enables racing, records a
 * run on an AMap map. A race goes start tap → upload of leftover points → server start request →
 * countdown fragment → countDownComplete, which turns on location, periodic upload, the timer, the
 * fence fetch, the GPS signal check and step counting. Each accepted fix updates beforePosition,
 * is drawn on the map and is written to a full table and an upload table through DatabaseDao, and
 * upload runnables send those rows to the server. Network calls run on cachedThreadPool and pass
 * their replies to main-looper Handlers that update views. runRaceStatus ("1" home, "2" running,
 * "3" result) and the "settings" SharedPreferences carry race state across pause, resume and a
 * restart of the screen.
 */
package com.brisatec.sport.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.brisatec.sport.R;
import com.brisatec.sport.bean.FlyingGPSModel;
import com.brisatec.sport.bean.PositionBean;
import com.brisatec.sport.bean.PositionModel;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.db.DatabaseDao;
import com.brisatec.sport.fragment.CommunityFragment;
import com.brisatec.sport.fragment.CountDownFragment;
import com.brisatec.sport.fragment.ManagementFragment;
import com.brisatec.sport.fragment.MeFragment;
import com.brisatec.sport.fragment.ResultsFragment;
import com.brisatec.sport.fragment.RuleFragment;
import com.brisatec.sport.httpClient.RequestManager;
import com.brisatec.sport.pojo.OrientSensor;
import com.brisatec.sport.pojo.StepSensorAcceleration;
import com.brisatec.sport.pojo.StepSensorBase;
import com.brisatec.sport.ui.base.BaseMVPActivity;
import com.brisatec.sport.utils.AppUtils;
import com.brisatec.sport.utils.BadgeUtil;
import com.brisatec.sport.utils.JsonUtil;
import com.brisatec.sport.utils.MyOrientationListener;
import com.brisatec.sport.utils.SoundPlayUtils;
import com.brisatec.sport.utils.TimeUtils;
import com.brisatec.sport.view.SemicircleProgressViewsMin;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener, the step callback of StepSensorBase, the orientation callback and
 * the AMap location listener itself, so taps, accelerometer steps and location fixes all arrive
 * directly in methods of this activity and share its fields without locking.
 */
public class MainActivity extends BaseMVPActivity<MainActView, MainActPersenter> implements View.OnClickListener, MainActView, StepSensorBase.StepCallBack,OrientSensor.OrientCallBack,AMapLocationListener {
    /**
     * Message code that exit() sends to hand with a two second delay; hand ignores the code and
     * clears isExit on any message.
     */
    protected static final int EMPTY_MSG = 0;
    /**
     * Used both as the action of the GeoFenceClient pending intent and in the filter of
     * mGeoFenceReceiver, so fence events only reach the receiver while the two values match.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.brisatec.sport";
    //自定义圆形描边及填充的颜色
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Unbounded pool: each execute may get its own thread, so student info, uploads, start and
     * stop requests can run at the same time. Each runnable hands its result to a main-looper
     * Handler, so views are only touched on the main thread.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Set true when the server accepts a new race; the first accepted point then gets the green
     * start marker and clears it, so a race has one start marker.
     */
    private boolean isFirstLoc = false; // 是否首次定位
    private AMap aMap;
    private MapView mapView;
    private MapView mMapView;
    private MyLocationStyle myLocationStyle;
    private MyOrientationListener myOrientationListener;
    public String velocity = "00'00''";
    public String shisuVelocity = "00'00'";
    public Integer mileag = 0;
    static int pingjun;
    private boolean getIsTheNmerical = false;
    /**
     * Step count of the running race. setTotalStep writes it from whichever step source stepFlag
     * selects, completeMoveGpsData and stopRace copy it into the position bean, and it is reset to
     * 0 at each start or after a finished, abandoned or forced stop.
     */
    int mSteps = 0;
    String appConfigInfo = null;
    private ImageView mIvPosition;
    /**
     * Registered for screen on and off in initBroad and unregistered in onDestroy; its onReceive
     * body is empty, so these broadcasts change no state.
     */
    ScreenReceiver sOnBroadcastReciver = new ScreenReceiver();
    private Vibrator mVibrator;
    String getlongitude = "0";
    String getlatitude = "0";
    private ListView mLvLocationLats;
    private ListView mLvThreadLats;
    int onces = 0;
    /**
     * Set true by setTotalStep on every counted step and set false when a location fix is
     * accepted, so onLocationChanged only takes a new point after at least one step since the last
     * accepted one.
     */
    boolean isDynamic = false;
    /**
     * Fence state written by mGeoFenceReceiver; while false, fixes that pass the distance and
     * accuracy checks are dropped and counted in geoCount.
     */
    boolean isGeoFence = true;
    /**
     * Debug text that grows by one line per timer tick and by each fence event; it is only
     * appended to and scrolled here.
     */
    String textViewParamsMsg = "";
    public FrameLayout fragment;
    private ImageView ding;
    TextView titleText;
    private RelativeLayout rlMinDashboard;
    private RelativeLayout waitLayout;
    private MeFragment mefragment;
    private ResultsFragment resultsfragment;
    private RuleFragment ruleFragment;
    private ManagementFragment managementFragment;
    private CommunityFragment communityFragment;
    private CountDownFragment countDownFragment;
    private Fragment fragmentget;
    SharedPreferences sharedPreferences;
    private DatabaseDao Dbh;
    private RequestManager requestManager;
    private TextView textViewVersion;
    private Button mBtnStart;
    private Button mBtnPause;
    private Button mBtnEnd;
    private LocationManager locationManager;
    private TextView mTvV;
    private TextView mTvDis;
    private TextView mTvHourV;
    private TextView mTvCalorie;
    private TextView mTvHeartRate;
    private TextView mTvTimes;
    private long mTotalTimes;
    private ImageView back;
    TextView gongli1;
    TextView shisu;
    TextView shichang;
    private SemicircleProgressViewsMin proger;
    LinearLayout llParams;
    TextView textViewHomeRaceRule;
    TextView textViewResultRaceRule;
    private RelativeLayout rlRaceHomePage;
    private RelativeLayout rlVersionTop;
    TextView textViewParams;
    ScrollView textScrollView;
    TextView textViewTotalStep;
    LinearLayout llDashboardButton;
    LinearLayout l1Bottom;
    private RelativeLayout rlTop;
    private RelativeLayout rlDashboard;
    private RelativeLayout rlRaceResult;
    MapView gaodeMapView;
    private RelativeLayout rlBtnStartRace;
    private RelativeLayout rlBtnManagement;
    private RelativeLayout rlBtnCommunity;
    private RelativeLayout rlBtnMe;
    private RelativeLayout rlBtnMovement;
    private RelativeLayout rlBtnResults;
    private RelativeLayout rl_map_view;
    /**
     * One List<LatLng> per server fence, filled by geoFenceHandlerFunc. It is kept so onResume can
     * redraw the fence polygons after continueRace clears the map.
     */
    List geoFenceList;
    GeoFenceClient mGeoFenceClient;
    private ImageView iv_position;
    private RelativeLayout rlParams;
    private boolean isAttch;
    public boolean isfragment = true;
    public boolean junshi = true;
    public int mTotalDistance = 0;
    /**
     * Created by initLocation, which initMap calls from onCreate; onResume, onPause, onDestroy and
     * every start and stop path use it without a null check, so initMap must run before them.
     */
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    //有效轨迹点索引，总轨迹点索引，围栏外抛弃点数
    int raceIndex = 0;
    int raceTotalIndex = 0;
    /**
     * Points dropped because the phone was outside all fences; shown through setTextViewParams.
     */
    int geoCount = 0;
    //跑步状态:1首页，2跑步中,3结果
    String runRaceStatus = "1";
    //上传次数
    int uploadTotalIndex = 0;
    //围栏个数
    int geoFenceCount = 0;
    //触发围栏个数
    int geoFenceTriggerCount = 0;
    //是否开放跑步功能
    String isOpenRace = "99";
    private float mLastX;
    // 开始跑步时间戳
    long startTimestamp = 0;
    /**
     * Written on every onPause; nothing in this class reads it.
     */
    long onPauseTimestamp = 0;
    // 全局变量，接住前一次定位GPS计算出来的所有数据
    PositionBean beforePosition = null;
    // 跑步最长时间（毫秒）
    long timeThreshold = 60 * 40 * 1000;
    private boolean isContent = false;
    private int gpsCount=0;
    /**
     * Number of satellites with a signal-to-noise ratio above 25 in the last GPS satellite status
     * event; gpsCheckHandler beeps when it is below 4.
     */
    private int validateGpsCount=0;
    /**
     * Step source: "1" uses the hardware step detector through mSensorEventListener, "2" uses
     * StepSensorAcceleration through Step(). initStep picks the value once at creation, and
     * showVersionMsg prints it in the version line.
     */
    private String stepFlag="1";
    TextView name,school,number,year,semester,target,grade,the_whole_school,kmt,chengji;
    /**
     * Step counts from the hardware detector, from the peak detector in mSensorEventListener and
     * from StepSensorAcceleration. startStepCount seeds all three from mSteps so counting
     * continues after a restore.
     */
    private static int stepDetectorCount;
    public static int stepAccelerometerCount;
    public static int stepOldAccelerometerCount;
    /**
     * State of the peak detector in mSensorEventListener; it only reads and writes index 0 of each
     * array.
     */
    private float[] mLastValues= new float[6];
    private float[] mScale = new float[2];
    private float[] mLastDirections = new float[6];
    private float[][] mLastExtremes = { new float[6], new float[6] };
    private float[] mLastDiff = new float[6];
    private int mLastMatch = -1;
    /**
     * Smallest scaled swing between a peak and a trough that the peak detector treats as a
     * possible step.
     */
    public static float SENSITIVITY=10.0f;
    /**
     * Time in milliseconds of the last step counted by the peak detector; a new step needs more
     * than 500 ms since it.
     */
    private long startAccelerometer;
    private long endAccelerometer;
    private float mYOffset;

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult uses it to tell
     * this request from the install-source request.
     */
    private final int permissionRequestCode = 200;
    /**
     * Runtime permissions checked by init6Permission; if any is missing, the whole list is
     * requested again.
     */
    static final String[] permissionList = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    List<String> unPermissionList = new ArrayList<>();
    /**
     * Request code for the REQUEST_INSTALL_PACKAGES request made in initPermission on Android O
     * and later.
     */
    private final int installRequestCode = 201;
    AlertDialog mPermissionDialog;
    private SensorManager mSensorManager;
    private StepSensorBase mStepSensor;
    private OrientSensor mOrientSensor;
    /**
     * Bottom tab last chosen: "1" movement, "2" management, "3" results, "4" community, "5" me.
     * onResume only restores the race views and the map while it is "1".
     */
    private String btnStatus = "1";
    /**
     * Static, so a pending first back press is shared by every instance of this activity until
     * hand clears it.
     */
    private static boolean isExit = false;
    private boolean mGeoFenceReceiverTag = false;
    private NotificationManager notificationManager = null;

    /**
     * Set-up order matters: initData must give sharedPreferences before initPage reads the token,
     * and initMap creates aMap and mLocationClient, which the later lifecycle and race methods
     * use. The article-count poll starts here and reschedules itself every 10 minutes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("执行顺序", "onCreate");
        //注册Crash异常捕抓
        initCrash();
        // Keeps the saved state; initMap is passed the parameter directly, so this field is only a
        // copy.
        bun = savedInstanceState;
        //去掉title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity is visible, so a race is not paused by the
        // display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        initPage();
        // initStep only picks stepFlag and sets up the accelerometer scale; no sensor listener is
        // registered until startStepCount runs at race start.
        initStep();
        initView();
        initMyLoc();
        isAttch = true;
        initMap(savedInstanceState);
        // Registers sOnBroadcastReciver, which onDestroy unregisters; registering it twice would
        // make that unregister pair only one of them.
        initBroad();
        initSound();
        cachedThreadPool.execute(getNewArticleCountRunnable);
    }

    /**
     * Chooses stepFlag. Below Android KITKAT, or when there is no TYPE_STEP_DETECTOR sensor, it
     * uses "2" (accelerometer steps). With a detector it uses "1", except for a fixed list of
     * brand and model pairs that are forced to "2". initAccelerometer runs in every case.
     */
    private void initStep() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            }
            Sensor mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (mStepDetector == null) {
                stepFlag = "2";
                Log.e("步步数测试", "计步器不存在");
            } else {
                stepFlag = "1";
                // 部分机型计步器不可靠，改用加速度计步
                String model = android.os.Build.MODEL;
                // Lower-cases and removes spaces so the comparisons below match, for example a
                // model string "V1829A" becomes "v1829a".
                model = model.toLowerCase().replaceAll(" ", "");
                String brand = android.os.Build.BRAND;
                brand = brand.toLowerCase().replaceAll(" ", "");
                if (brand.equals("vivo") && model.equals("v1829a")) {
                    stepFlag = "2";
                }
                if (brand.equals("vivo") && model.equals("v1921a")) {
                    stepFlag = "2";
                }
                if (brand.equals("vivo") && model.equals("vivonexa")) {
                    stepFlag = "2";
                }
                if (brand.equals("vivo") && model.equals("v1911a")) {
                    stepFlag = "2";
                }
                if (brand.equals("vivo") && model.equals("v1836a")) {
                    stepFlag = "2";
                }
                if (brand.equals("xiaomi") && model.equals("mi9")) {
                    stepFlag = "2";
                }
                Log.e("步步数测试", "计步器存在");
            }
        } else {
            stepFlag = "2";
            Log.e("步步数测试", "低版本使用加速度");
        }
        // Runs for every stepFlag, so the peak detector has its offset and scale ready whenever it
        // is registered.
        initAccelerometer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources() here makes the override below reset a non-default font scale
        // before the new configuration is applied.
        if (newConfig.fontScale != 1f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forces the default font scale: whenever the system font scale is not 1, the resources are
     * updated with a default Configuration, so layouts keep their designed text sizes. This runs
     * on every call, so any non-default scale is overwritten each time resources are read.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1f) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            // updateConfiguration is applied to the shared Resources object, so the reset also
            // affects later lookups made through this context.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    @SuppressLint({"ServiceCast", "WrongConstant"})
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("更新文章数", "onResume--isOpenRace:" + isOpenRace);
        // isOpenRace is "99" until studentInfoHandlerFunction reads it from the server, so before
        // the profile reply only the wait layout is shown.
        if (isOpenRace.equals("1")) {
            Log.d("锁屏", "onResume--有跑步功能");
            // Only restores race views when the movement tab was last chosen; other tabs keep
            // their fragment.
            if (btnStatus.equals("1")) {
                mMapView.onResume();
                switch (runRaceStatus) {
                    case "1":
                        showViewRaceHomePage();
                        Log.d("锁屏", "onResume--在跑步首页");
                        break;
                    case "2":
                        Log.d("锁屏", "onResume--跑步中");
                        Log.d("锁屏", "onResume--关闭后台定位");
                        // Turns off the foreground-notification location that onPause enabled for
                        // a running race.
                        mLocationClient.disableBackgroundLocation(true);
                        // Flag "1" redraws the stored track and rebuilds beforePosition but keeps
                        // startTimestamp, so the timer keeps counting from the original start,
                        // including the time spent in the background.
                        continueRace("1");
                        showViewRaceIng();
                        // The timer was stopped in onPause and is restarted here; elapsed time is
                        // always computed from startTimestamp, so no tick is lost.
                        startTimeThreshold();
                        // continueRace cleared the map when rows exist, so the fence polygons are
                        // drawn again from the stored point lists.
                        if (geoFenceList != null) {
                            drawGeoFenceView(geoFenceList);
                        }
                        break;
                    case "3":
                        showViewRaceResult();
                        Log.d("锁屏", "onResume--跑步结果页");
                        break;
                }
                Log.d("测试4", "onResume");
            }
        } else if (isOpenRace.equals("99")) {
            waitLayout.setVisibility(View.VISIBLE);
            Log.d("测试5", "onResume--初始状态");
        } else {
            Log.d("测试5", "onResume--无跑步功能");
        }

        // Opening the screen counts as reading the articles: the stored unread count is reset and
        // the launcher badge removed, so the next poll starts counting from 0.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("unReadArticleCount", 0);
        edit.apply();
        BadgeUtil.removeBadgeCount(getApplicationContext());
    }

    Bundle bun;

    /**
     * 振动器
     */
    protected void notifyVibrator() {
        // Null when the vibrator service was not returned; no vibration then.
        if (null != mVibrator) {
            mVibrator.vibrate(1000);
        }
    }

    /**
     * isStart and raceRecordId are not read in this class; the race id used by requests is the
     * "raceRecordId" key in sharedPreferences.
     */
    boolean isStart = false;
    public String raceRecordId = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("锁屏", "onDestroy");
        // isAttch is set true in onCreate and false here; nothing in this class reads it.
        isAttch = false;
        // The field is set at construction and never cleared, so this unregister always runs and
        // matches the single register in initBroad.
        if (null != sOnBroadcastReciver) {
            unregisterReceiver(sOnBroadcastReciver);
        }
        mMapView.onDestroy();
        Log.d("更新文章数", "onDestroy");
        if (null != mVibrator) {
            mVibrator.cancel();
        }
        //清除角标
        ShortcutBadger.removeCount(getApplicationContext());
        // Background location is disabled before the client is destroyed, so the foreground
        // notification is removed as well.
        mLocationClient.disableBackgroundLocation(true);
        mLocationClient.onDestroy();
        // Removes only the pending 10 minute refresh; a poll already running on a pool or plain
        // thread can still post its reply.
        getNewArticleCountHandler.removeCallbacks(getNewArticleCountRunnableRefresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("更新文章数", "onPause");
        mMapView.onPause();
        // The timer stops while paused. startTimestamp is untouched, so elapsed time is right
        // again after resume. During a race the AMap client then keeps locating with a foreground
        // notification (id 2001).
        stopTimeThreshold();
        // Assigned on every pause; nothing in this class reads it.
        onPauseTimestamp = System.currentTimeMillis();
        //开启后台定位
        if (runRaceStatus.equals("2")) {
            // Background location is only enabled while a race is running; on the home or result
            // page the client is left as it is.
            mLocationClient.enableBackgroundLocation(2001, buildNotification());
        }
        Log.d("锁屏", "onPause--开启后台定位");
    }

    /**
     * Builds the notification shown with background location. On Android O and later a channel
     * whose id is the package name is created once per activity instance; earlier versions use the
     * builder without a channel.
     */
    private Notification buildNotification() {

        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) this.getSystemService(
                        Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            // isCreateChannel is an instance field, so a recreated activity creates the channel
            // again; creating an existing channel with the same id is allowed by
            // NotificationManager.
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true); //是否显示渠道角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            // The builder must use the same channel id as the channel created above or the
            // notification would not be shown on Android O and later.
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(AppUtils.getAppName(this))
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    //通道名称
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    //是否创建了通道
    boolean isCreateChannel = false;

    /**
     * 显示前往应用设置Dialog
     */
    private void showPermissionDialog() {
        // The dialog is built once and reused, so its buttons always refer to this activity.
        if (null == mPermissionDialog) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Uses the fixed mPackName string, unlike the install-permission path,
                            // which uses getPackageName().
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            // Request code RESULT_CODE_PERMISSION makes onActivityResult re-run
                            // initPermission when the user comes back from the settings screen.
                            startActivityForResult(intent, Constant.RESULT_CODE_PERMISSION);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    //关闭对话框
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

    /**
     * Package name used to open the app details settings screen from showPermissionDialog.
     */
    String mPackName = "com.brisatec.sport";

    /**
     * 权限设置回调
     *
     * @param requestCode  请求代码
     * @param permissions  许可
     * @param grantResults 授予结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles both permission requests. For the runtime list any single denial opens the
        // settings dialog. For the install-source request a denial or an empty result opens the
        // unknown-sources settings page, and a grant moves on to the runtime permission check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("权限2", "onRequestPermissionsResult--requestCode：" + requestCode);
        boolean hasPermissionDismiss = false;
        if (requestCode == permissionRequestCode) {
            //如果有权限没有被允许
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限被拒绝，弹出dialog，引导用户至设置页手动授权
            if (hasPermissionDismiss) {
                showPermissionDialog();
            }
        } else if (requestCode == installRequestCode) {
            // An empty grantResults array happens when the request is interrupted and is handled
            // the same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //权限已被拒绝，直接跳入权限设置页
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Started with RESULT_CODE_PERMISSION, so coming back from this page runs
                // initPermission again and re-checks the install permission.
                startActivityForResult(intent, Constant.RESULT_CODE_PERMISSION);
            } else {
                init6Permission();
            }
        }
    }

    /**
     * 动态权限管理
     */
    private void initPermission() {
        // Runtime permissions exist only from Android M; earlier versions do nothing here. On
        // Android O and later the install-source permission is handled first, and the runtime
        // check only runs once it is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (b) {
                    Log.d("权限", "android 8 安装apk权限已开");
                    init6Permission();
                } else {
                    Log.d("权限1", "android 8 安装apk权限未开");
                    //请求安装未知应用来源的权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, installRequestCode);
                }
            } else {
                init6Permission();
            }
        }
    }

    /**
     * Collects the missing permissions into unPermissionList and, if any is missing, requests the
     * full permissionList; the reply arrives in onRequestPermissionsResult with
     * permissionRequestCode.
     */
    private void init6Permission() {
        // Cleared first, so repeated checks do not keep permissions that were granted in the
        // meantime.
        unPermissionList.clear();
        int permissionStatus = PackageManager.PERMISSION_DENIED;
        for (String permission : permissionList) {
            permissionStatus = ContextCompat.checkSelfPermission(this, permission);
            Log.d("权限", permission + "，permissionStatus：" + permissionStatus);
            if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                unPermissionList.add(permission);
                Log.d("权限", permission + "权限未开");
            }
        }
        // When every permission is already granted no request is made and no dialog appears.
        if (unPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
        }
    }

    private void initSound() {
        SoundPlayUtils.init(this);
    }

    private void initData() {
        // All persistent state (token, empNo, race id, last position, step total, unread article
        // count) lives in this one "settings" file, which every network runnable reads.
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        requestManager = RequestManager.getInstance(this);
        //停止GPS信号检测
        stopGPSCheck();
    }

    /**
     * Registers sOnBroadcastReciver for screen on and off; onDestroy unregisters it.
     */
    private void initBroad() {
        IntentFilter recevierFilter = new IntentFilter();
        recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
        recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(sOnBroadcastReciver, recevierFilter);
    }

    /**
     * Sets up Bugly crash reporting with channel, version and package name. The callback runs when
     * a crash is handled and adds the stored token and empNo to the report, reading them from
     * sharedPreferences at that moment.
     */
    private void initCrash() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.getApplicationContext()); //获取自定义的`CrashReport.UserStrategy`对象
        strategy.setAppChannel(Constant.getAppChannel());
        strategy.setAppVersion(getVersionName(getApplicationContext()));
        strategy.setAppPackageName(getApplicationContext().getPackageName());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String,
                        String>();
                // sharedPreferences is assigned later in onCreate by initData, so this read
                // depends on a crash happening after initData has run.
                String token = sharedPreferences.getString("token", null);
                if (token != null) {
                    map.put("token", token);
                    Log.d("执行顺序", "token exists");
                } else {
                    Log.d("执行顺序", "token is null");
                }
                String empNo = sharedPreferences.getString("empNo", null);
                if (empNo != null) {
                    map.put("empNo", empNo);
                    Log.d("执行顺序", "empNo->" + empNo);
                } else {
                    Log.d("执行顺序", "empNo is null");
                }
                return map;
            }
        });
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * With a stored token the profile is fetched in the background and studentInfoHandlerFunction
     * decides the rest; without one the login screen opens and its reply arrives in
     * onActivityResult.
     */
    private void initPage() {
        Log.d("测试2", "initPage--执行");
        String token = sharedPreferences.getString("token", null);
        if (token != null) {
            Log.d("测试5", "initPage--token exists");
            cachedThreadPool.execute(studentInfoRunnable);
        } else {
            Log.d("测试2", "token 是空！");
            jumpLoginActivity();
        }
    }

    /**
     * Clears the stored token first, so if the app is killed on the login screen the next start
     * opens the login screen again.
     */
    private void jumpLoginActivity() {
        Log.d("测试2", "jumpLoginActivity--执行");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("token", null);
        edit.apply();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // The reply comes back in onActivityResult under result code RESULT_CODE_LOGIN with the
        // server JSON in the "result" extra.
        startActivityForResult(loginIntent, Constant.REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode: 200 carries the login reply and 201 asks to end the race. The
        // settings screens, started with request 203, return their own result code, so request
        // 203 re-runs the permission check.
        switch (requestCode == Constant.RESULT_CODE_PERMISSION ? Constant.RESULT_CODE_PERMISSION : resultCode) {
            case Constant.RESULT_CODE_LOGIN:
                Log.d("执行顺序", "resultCode->" + resultCode);
                try {
                    // A null intent or missing extras throws here and lands in the catch, which
                    // shows error 001 and opens the login screen again.
                    String resultJson = data.getExtras().getString("result");
                    Log.d("测试5", "onActivityResult--resultJson:" + resultJson);
                    JSONObject jsonObject = new JSONObject(resultJson);
                    String sysCode = jsonObject.getString("sysCode");
                    String sysMsg = jsonObject.getString("sysMsg");
                    // "1000" is the success code used by every server reply handled in this class;
                    // here its "result" field is the token.
                    if (sysCode.equals("1000")) {
                        String token = jsonObject.getString("result");
                        if (token != null && !"".equals(token)) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("token", token.trim());
                            // commit writes synchronously, so studentInfoRunnable, started on the
                            // next line, is sure to read the new token.
                            edit.commit();
                            cachedThreadPool.execute(studentInfoRunnable);
                        } else {
                            jumpLoginActivity();
                        }
                    } else {
                        // Keeps the wait layout over the page while the error dialog is shown, and
                        // closing the dialog opens the login screen again.
                        waitLayout.setVisibility(View.VISIBLE);
                        Log.d("测试2", "onActivityResult--sysCode:" + sysCode);
                        showAlertDialogJumpLogin(sysMsg);
                    }
                } catch (Exception ex) {
                    showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "001"));
                    jumpLoginActivity();
                }
                break;
            case Constant.RESULT_CODE_DASHBOARD_STOP_RACE:
                // beforePosition is null until the first location fix of the race, and stopRace
                // reads it without a check, so stopping is refused until a fix has arrived.
                if(beforePosition ==null){
                    showAlertDialog("关闭", "开始跑步时间太短不可停止！");
                }else{
                    // stopRace queues the final upload and the end request; the result view is
                    // shown now, before the server reply.
                    stopRace();
                    showViewRaceResult();
                }
                break;
            case Constant.RESULT_CODE_PERMISSION:
                // Re-checks permissions after the user returns from any settings screen started
                // with this code.
                initPermission();
                break;
            default:
                break;
        }
    }

    /**
     * 设置开始时间
     *
     * @param millis
     */
    public void setRunTime(long millis) {
        // The parameter is ignored: the start time is always set to now and stored in preferences
        // through setStartTimestamp.
        setStartTimestamp(System.currentTimeMillis());
    }

    @Override
    protected MainActPersenter createPersenter() {
        return new MainActPersenter(this);
    }


    /**
     * 设置定时器，定时任务，用于更新时常
     *
     * @param msg
     */
    private void timerHandlerFunction(Message msg) {
        // Called once a second while a race runs. Elapsed time is recomputed from startTimestamp
        // on each tick, so it stays right after a pause or restore. Once it passes timeThreshold
        // (60 * 40 * 1000 = 2,400,000 ms, 40 minutes) the race is stopped locally.
        long nowTimestamp = System.currentTimeMillis();
        //总时长
        long runTotalTime = nowTimestamp - startTimestamp;
        if (runTotalTime > timeThreshold) {
            // Sets the home state before the stop, so onResume shows the home page if the screen
            // comes back later.
            runRaceStatus = "1";
            stopRaceByTimeThreshold();
        } else {
            // Example: 125,400 ms becomes 125.4 s, which TimeUtils.formatDoubleToInt turns into a
            // whole second count for TimeUtils.getFormatTimeBySecond.
            int totalTimeSecond = TimeUtils.formatDoubleToInt(runTotalTime / 1000.0);
            String currentTime = TimeUtils.getFormatTimeBySecond(totalTimeSecond);
            shichang.setText(currentTime);
        }

        // Debug line with all three step counters, appended once a second to textViewParamsMsg.
        String stepMsg = aaCount + "--加速度:" + stepOldAccelerometerCount + "-计步器：" + stepDetectorCount + "--加速度：" + stepAccelerometerCount;
        textViewParamsMsg = textViewParamsMsg + stepMsg + "\n";
        scrollToBottom();
    }

    /**
     * Vibrates for one second and plays the weak-GPS sound; gpsCheckHandler calls it every 30 s
     * while fewer than 4 satellites have a good signal.
     */
    private void alertGPS() {
        Log.d("围栏", "GPS信号弱");
        notifyVibrator();
        SoundPlayUtils.play(Constant.SOUND_GPS_INVALID);
    }

    /**
     * Prefix of the debug step line; it stays at 1.
     */
    int aaCount = 1;

    /**
     * The first run happens on a pool thread from startGPSCheck. Each run sends one check message
     * to gpsCheckHandler and posts itself again with a 30,000 ms delay on that handler, so later
     * runs happen on the handler's thread until stopGPSCheck removes the pending post.
     */
    Runnable gpsCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", "ok");
            msg.setData(data);
            gpsCheckHandler.sendMessage(msg);
            // The repeat is scheduled on the handler, not the pool, so removeCallbacks in
            // stopGPSCheck can cancel it.
            gpsCheckHandler.postDelayed(gpsCheckRunnable, 30000);
        }
    };

    /**
     * The first tick runs on a pool thread; later ticks repeat on the main looper through
     * timerHandler.
     */
    private void startTimeThreshold() {
        cachedThreadPool.execute(timerRunnable);
    }

    private void stopTimeThreshold() {
        // Removes only the pending delayed tick; startTimestamp is kept, so restarting the timer
        // continues the same elapsed time.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * gps检测
     */
    private Handler gpsCheckHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that created the activity; a count below 4 includes the
        // case where no satellite status event has arrived yet, because validateGpsCount starts at
        // 0.
        @Override
        public boolean handleMessage(Message msg) {
            if (validateGpsCount < 4) {
                alertGPS();
            }
            return false;
        }

    });
    /**
     * 定时器处理函数，设置定时任务，用于更新时常
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        // Runs timerHandlerFunction on the main looper, so the duration text and the stop-by-time
        // path touch views safely.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timerHandlerFunction(msg);
        }

    };

    /**
     * 定时器线程，设置定时任务，用于更新时常
     */
    Runnable timerRunnable = new Runnable() {
        // Sends one tick and posts itself again after 1000 ms on timerHandler, so after the first
        // run all ticks run on the main thread and can be cancelled with removeCallbacks.
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", "ok");
            msg.setData(data);
            timerHandler.sendMessage(msg);
            // The repost happens after sendMessage, so when a tick stops the race the delayed post
            // is already queued and stopTimeThreshold can remove it.
            timerHandler.postDelayed(timerRunnable, 1000);
        }

    };

    /**
     * 完善gps信息点
     */
    private PositionBean completeMoveGpsData(LatLng nowLatLng, long currentTime) {
        // 从内存中查出上次计算后的gps数据
        LatLng beforeLatLng = beforePosition.getNowLatLng();
        // Called only after beforePosition exists. It moves the old current point into
        // beforeLatLng, measures the step to the new fix and replaces a jump that is too far by a
        // point on the straight line toward it. It then updates per-segment and total fields,
        // saves them to preferences and refreshes the views.
        beforePosition.setBeforeLatLng(beforeLatLng);
        long beforeTimeMillis = beforePosition.getRaceTimestamp();
        // Time since the last fix that was accepted or dropped for distance or fences; fixes
        // dropped because no step arrived do not update it, so that time is added to this segment.
        long raceTime = currentTime - beforeTimeMillis; // 跑步时长
        // 根据前后两次gps计算跑步距离
        double nowDistance = AppUtils.getDistance(beforeLatLng, nowLatLng);
        Log.d("已经过去的时间", raceTime + "," + nowDistance);
        double raceTimeSecond = raceTime / 1000.0;
        // Largest distance allowed for this interval: seconds elapsed times
        // Constant.maxSportDistance metres per second.
        double maxCurrentSportDistance = raceTimeSecond * Constant.maxSportDistance; //按每秒最远6米计算
        Log.d("飞点", "nowDistance:" + nowDistance + ",raceTimeSecond:" + raceTimeSecond + ",maxCurrentSportDistance:" + maxCurrentSportDistance);
        // Example: 18 m allowed but 30 m measured gives k = 18 / (30 - 18) = 1.5. The new point is
        // (1.5 * now + before) / 2.5, 60% of the way from the old point to the fix, close to 18 m
        // along the line.
        if (nowDistance > maxCurrentSportDistance) {
            Log.d("飞点", "漂移点");
            // k is always positive in this branch, because nowDistance is larger than
            // maxCurrentSportDistance.
            double k = maxCurrentSportDistance / (nowDistance - maxCurrentSportDistance);
            Double newLatitude = (nowLatLng.latitude * k + beforeLatLng.latitude) / (k + 1);
            Double newLongitude = (nowLatLng.longitude * k + beforeLatLng.longitude) / (1 + k);
            LatLng newLatLng = new LatLng(newLatitude, newLongitude);
            //记录飞点数据
            double newDistance = AppUtils.getDistance(beforeLatLng, newLatLng);
            // The flying point is stored with the current race id from preferences, so
            // uploadFlyingDataFunc can send it with its race.
            String raceRecordId = sharedPreferences.getString("raceRecordId", null);
            FlyingGPSModel model = new FlyingGPSModel();
            model.setRaceRecordId(raceRecordId);
            model.setRaceTimestamp(String.valueOf(currentTime));
            model.setNowLatitude(String.valueOf(nowLatLng.latitude));
            model.setNowLongitude(String.valueOf(nowLatLng.longitude));
            double nowDistanceD = TimeUtils.formatDouble(nowDistance, 2);
            model.setNowDistance(String.valueOf(nowDistanceD));
            model.setBeforeTimestamp(String.valueOf(beforeTimeMillis));
            model.setNewLatitude(String.valueOf(newLatLng.latitude));
            model.setNewLongitude(String.valueOf(newLatLng.longitude));
            double newDistanceD = TimeUtils.formatDouble(newDistance, 2);
            model.setNewDistance(String.valueOf(newDistanceD));
            // Every corrected jump is written to the flying-point table, which the one-off upload
            // before a start or stop sends and then empties.
            Dbh.insertFlyingDB(model);
            //用修正后的点替换飞点
            nowDistance = newDistance;
            // From here on the corrected point is used for the track, the distance and the saved
            // row, as if it had been the fix.
            nowLatLng = newLatLng;
        }
        beforePosition.setNowLatLng(nowLatLng);
        beforePosition.setRaceTimestamp(currentTime);
        beforePosition.setRaceTime(raceTime);
        beforePosition.setDistance(nowDistance);
        Log.d("测试13", "startTimestamp：" + startTimestamp);
        // Total time is taken from startTimestamp, which continueRace moves back on a restore, so
        // it includes time run before a restart.
        long totalTime = currentTime - startTimestamp;//总时间戳
        beforePosition.setTotalTime(totalTime);
        // Distances are summed segment by segment in metres; a corrected jump adds only the
        // shortened distance.
        double totalDistance = beforePosition.getTotalDistance() + nowDistance; //本次跑步总距离:
        beforePosition.setTotalDistance(totalDistance);
        // The step total comes from mSteps, the value of the last counted step.
        beforePosition.setTotalStep(mSteps);
        refreshBean(beforePosition);
        // Saves the latest point to preferences so the latest step total and position are
        // available in storage between the database rows.
        savePositionPreferences(beforePosition);
        refreshView(beforePosition);
        // Returns the same mutated object; the caller assigns it back to beforePosition.
        return beforePosition;
    }

    /**
     * 刷新bean
     *
     * @param bean
     */
    private void refreshBean(PositionBean bean) {
        // Derives whole seconds, kilometres with two decimals and pace in seconds per kilometre.
        // Example: 600,000 ms and 2,000 m give 600 s, 2.00 km and a pace of 300 s per km.
        int totalTimeSecond = TimeUtils.formatDoubleToInt(bean.getTotalTime() / 1000.0);
        bean.setTotalTimeSecond(totalTimeSecond);
        double totalDistanceKM = TimeUtils.formatDouble(bean.getTotalDistance() / 1000, 2);
        bean.setTotalDistanceKM(totalDistanceKM);
        double averageSpeedD = 0;
        // Pace stays 0 until more than 0.01 km (10 m) has been run, which also avoids dividing by
        // zero.
        if (totalDistanceKM > 0.01) {
            averageSpeedD = totalTimeSecond / totalDistanceKM;//本次跑步总时长/总公里数
        }
        int averageSpeed = TimeUtils.formatDoubleToInt(averageSpeedD);
        // Caps the pace at Constant.MAX_AVERAGE_SPEED, so very slow starts do not show huge
        // values.
        if (averageSpeed > Constant.MAX_AVERAGE_SPEED) {
            averageSpeed = Constant.MAX_AVERAGE_SPEED;
        }
        bean.setAverageSpeed(averageSpeed);
    }

    /**
     * 保存所有点的信息
     *
     * @param bean
     */
    private void savePositionPreferences(PositionBean bean) {
        // Written after each accepted point and by continueRace; continueRace reads the
        // "totalStep" key back. All values are stored as strings.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("raceTimestamp", String.valueOf(bean.getRaceTimestamp()));
        edit.putString("latitude", String.valueOf(bean.getNowLatLng().latitude));
        edit.putString("longitude", String.valueOf(bean.getNowLatLng().longitude));
        edit.putString("totalDistance", String.valueOf(bean.getTotalDistance()));
        edit.putString("totalStep", String.valueOf(bean.getTotalStep()));
        edit.putString("averageSpeed", String.valueOf(bean.getAverageSpeed()));
        edit.putString("totalTime", String.valueOf(bean.getTotalTime()));
        edit.apply();
    }

    /**
     * 清除所有点的信息
     */
    private void clearPositionPreferences() {
        // Sets each key to null; the SharedPreferences editor removes a key that is put with a
        // null value.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("raceTimestamp", null);
        edit.putString("latitude", null);
        edit.putString("longitude", null);
        edit.putString("totalDistance", null);
        edit.putString("totalStep", null);
        edit.putString("averageSpeed", null);
        edit.putString("totalTime", null);
        edit.apply();
    }

    //配速计算
    public String junsuTime(long pastTime, double distance) {

        // Pace in seconds per kilometre, cut to whole seconds. Example: 300,000 ms over 1,000 m
        // gives 300 s per km, which shouJunsu turns into 05'00". A distance of 0 gives an infinite
        // quotient, which the int cast turns into Integer.MAX_VALUE.
        double time1 = (double) pastTime / 1000;
        double disanceKm = distance / 1000;
        double speed = time1 / disanceKm;

        int speed1 = (int) speed;

        return shouJunsu(speed1);
    }

    //获取配速分秒
    public String shouJunsu(int speed) {
        String pace;
        // Splits whole seconds into minutes and seconds and pads each to two digits. Example: 425
        // gives m = 7 and s = 5, so the result is 07'05". Minutes above 99 are printed in full.
        int m = speed / 60;
        int s = speed % 60;
        String ss;
        String min = m > 9 ? m + "'" : "0" + m + "'";
        ss = s > 9 ? s + "\"" : "0" + s + "\"";
        pace = min + ss;
        return pace;
    }

    /**
     * 开始gps信号检测
     */
    private void startGPSCheck() {
        // The manager is fetched again after stopGPSCheck sets it to null, so each race start gets
        // a fresh reference.
        if (null == locationManager) {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);
        }
        // 判断GPS模块是否开启，如果没有则开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Without GPS the settings page opens and the method returns before gpsCheckRunnable
            // starts, so no weak-signal alarms run for this race.
            Toast.makeText(this, "请开启GPS导航", Toast.LENGTH_SHORT).show();
            // 返回开启GPS导航设置界面
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
            // Started with request code 0, which onActivityResult does not act on, so the check is
            // not restarted automatically when the user returns.
            return;
        } else {
            try {
                // 绑定监听状态
                locationManager.addGpsStatusListener(statusListener);
                // GPS updates every 3 s or 1 m are requested only so satellite status events keep
                // coming; locationListener only logs them.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 3000, 1.0f,
                        locationListener);
            } catch (java.lang.SecurityException e) {
            }
        }
        // Starts the 30 second signal checks; the first runs at once on a pool thread.
        cachedThreadPool.execute(gpsCheckRunnable);
    }

    /**
     * 停止gps信号检测
     */
    private void stopGPSCheck() {
        // Nothing is removed when the manager was never fetched; initData calls this at creation,
        // when it is still null.
        if (null != locationManager) {
            // 移除监听器
            locationManager.removeGpsStatusListener(statusListener);
            locationManager.removeUpdates(locationListener);
            // Set to null so the next startGPSCheck fetches the manager and registers the
            // listeners again.
            locationManager = null;
        }
        // Cancels the pending 30 second repeat of the signal check.
        gpsCheckHandler.removeCallbacks(gpsCheckRunnable);
    }

    /**
     * gps卫星状态监听，用于检测信号质量
     */
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {

        // Called for every GPS status event. The manager is fetched again if stopGPSCheck cleared
        // it, and the current status is read for updateGpsStatus. Exceptions, including a missing
        // location permission, are reported to Bugly instead of reaching the caller.
        @Override
        public void onGpsStatusChanged(int event) {
            try {
                if (null == locationManager) {
                    locationManager = (LocationManager) MainActivity.this
                            .getSystemService(LOCATION_SERVICE);
                }
                // Passing null makes the manager return a new GpsStatus object.
                GpsStatus status = locationManager.getGpsStatus(null);
                updateGpsStatus(event, status);
            } catch (SecurityException e1) {
                CrashReport.postCatchedException(e1);// bugly会将这个throwable上报
            } catch (Exception e) {
                CrashReport.postCatchedException(e);// bugly会将这个throwable上报
            }

        }

    };

    /**
     * 更新gps信息
     *
     * @param event
     * @param status
     */
    private void updateGpsStatus(int event, GpsStatus status) {

        // Only satellite status events change the count; start, stop and first-fix events are
        // ignored.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            gpsCount += 1;
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> iters = status.getSatellites().iterator();
            int count = 0;
            // Reset before counting, so the value always reflects the latest status event only.
            validateGpsCount = 0;
            // Also stops after maxSatellites + 1 entries, which limits the loop if the iterator
            // returns more satellites than the reported maximum.
            while (iters.hasNext() && count <= maxSatellites) {
                count++;
                GpsSatellite satellite = iters.next();
                float snr = satellite.getSnr(); // 这个便是卫星的信噪比
                // Example: ratios of 30, 28, 20, 40 and 26 count four strong satellites, enough to
                // keep gpsCheckHandler silent.
                if (snr > 25) {
                    validateGpsCount += 1;
                }
            }
        }
    }

    /**
     * Registered only so GPS updates keep flowing to the status listener; race points come from
     * the AMap client in onLocationChanged.
     */
    private LocationListener locationListener = new LocationListener() {
        /**
         * 位置信息变化时触发
         */
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.e("测试20", "您的位置已发生改变");
            }
        }

        /**
         * GPS状态变化时触发
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * GPS开启时触发
         */
        public void onProviderEnabled(String provider) {

        }

        /**
         * GPS禁用时触发
         */
        public void onProviderDisabled(String provider) {

        }
    };
    String shi = "00'00''";

    /**
     * 设置起始点位图标
     *
     * @param beforeLatLng latLng
     */
    private void setStartPosition(LatLng beforeLatLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(beforeLatLng);
        // The green marker is decoded from resources each time; it is added once per race when
        // isFirstLoc is set, and again for each restore by continueRace.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.icon_green)));
        aMap.addMarker(markerOption);
    }

    /**
     * 设置终点位图标
     *
     * @param nowLatLng latLng
     */
    private void setStopPosition(LatLng nowLatLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(nowLatLng);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_red)));
        aMap.addMarker(markerOption);
    }

    /**
     * 绘制直线
     *
     * @param beforeLatLng latLng
     * @param nowLatLng    latLng
     */
    private void drawOneLatLng(LatLng beforeLatLng, LatLng nowLatLng) {
        // Each accepted point adds a separate two-point polyline, so the track is many short lines
        // that aMap.clear() removes at a new start or restore.
        PolylineOptions polylineOptions = new PolylineOptions();//创建线
        polylineOptions.add(beforeLatLng);
        polylineOptions.add(nowLatLng);
        polylineOptions.width(15);//画线
        polylineOptions.setDottedLine(false); //虚线
        // Geodesic drawing follows the earth's curve; for the short distances between fixes it
        // looks the same as a straight line.
        polylineOptions.geodesic(true);
        polylineOptions.color(getResources().getColor(R.color.xian)); //线的颜色
        aMap.addPolyline(polylineOptions);
    }

    private void initMyLoc() {
        // mLastX is updated by the orientation listener, but no code in this class starts that
        // listener or reads mLastX.
        myOrientationListener = new MyOrientationListener(this);

        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mLastX = x;
                    }
                });
    }

    /**
     * 初始化AMap
     */
    private void initMap(Bundle savedInstanceState) {
        // Must run in onCreate: the MapView needs its onCreate before getMap returns a usable map,
        // and onResume, onPause and onDestroy then forward to the same view.
        mMapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);

        try {
            // A failing initialization only shows error 002 with at most 70 characters of the
            // exception message; the method then continues and still gets the map.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "002");
            String exMsg = e.getMessage();
            // Exceptions whose getMessage() is null would throw a NullPointerException here
            // instead of showing the dialog.
            if (exMsg.length() > 70) {
                exMsg = exMsg.substring(0, 70);
            }
            normalMsg = normalMsg + "--" + exMsg;
            showAlertDialog("关闭", normalMsg);
        }

        // aMap is only null on the first call, so the same map object is kept for the life of the
        // activity.
        if (aMap == null) {
            aMap = mMapView.getMap();
            Log.d("地图控制对象", "aMap is null");
        } else {
            Log.d("地图控制对象", "aMap is not null");
        }
        // getStyleLocation uses aMap, so it must run after the map is obtained.
        getStyleLocation();
        super.onStart();
        //自定义的定位服务
        initLocation();
    }

    /**
     * 围栏注册
     */
    public void initGeoFence() {
        // Called each time a fence reply is handled. It makes a new GeoFenceClient, registers
        // mGeoFenceReceiver for the fence action and connectivity changes, and sets the pending
        // intent and trigger actions. mGeoFenceReceiverTag records the registration so
        // stopGeoFence unregisters only once.
        Log.d("围栏注册", "initGeoFence");
        mGeoFenceClient = new GeoFenceClient(getApplicationContext());
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // Registers the same receiver object again on each call; stopGeoFence unregisters it once.
        registerReceiver(mGeoFenceReceiver, filter);
        mGeoFenceReceiverTag = true;
        // The pending intent must be created before fences are added so their events are broadcast
        // with GEOFENCE_BROADCAST_ACTION.
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        mGeoFenceClient.setGeoFenceListener(fenceListener);
        //设置地理围栏的触发行为：进、出
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN
                | GeoFenceClient.GEOFENCE_OUT);
    }
    /**
     * Appends a debug line and scrolls the debug view to the bottom; it does not set
     * textViewParams' text.
     */
    private void setTextViewParams(String msg) {
        textViewParamsMsg = textViewParamsMsg + "\n" + msg;
        scrollToBottom();
    }
    /**
     * Same vibration as the weak-GPS alarm, but with the fence sound.
     */
    public void alertOutGeoFence() {
        notifyVibrator();
        SoundPlayUtils.play(Constant.SOUND_GEO_FENCE_INVALID);
    }

    /**
     *
     */
    private void initView() {
        // All tab fragments are created once here and reused by fragmentReplace; only
        // countDownFragment is recreated for each start.
        communityFragment = new CommunityFragment();
        mefragment = new MeFragment();
        resultsfragment = new ResultsFragment();
        ruleFragment = new RuleFragment();
        managementFragment = new ManagementFragment();
        countDownFragment = new CountDownFragment();
        // 获得振动器
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // The database helper is created here, so any code that uses Dbh must run after initView
        // in onCreate.
        Dbh = new DatabaseDao(this);
        llDashboardButton = (LinearLayout) this
                .findViewById(R.id.llDashboardButton);

        rlParams = (RelativeLayout) this.findViewById(R.id.rlParams);

        // Locks the screen to portrait, so rotation does not recreate the activity during a race.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        proger = (SemicircleProgressViewsMin) this.findViewById(R.id.proger);

        textViewHomeRaceRule = (TextView) this.findViewById(R.id.textViewHomeRaceRule);

        textViewHomeRaceRule.setOnClickListener(this);

        textViewResultRaceRule = (TextView) this.findViewById(R.id.textViewResultRaceRule);

        textViewResultRaceRule.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        gongli1 = (TextView) findViewById(R.id.gongli1);
        rlVersionTop = (RelativeLayout) this.findViewById(R.id.rlVersionTop);
        textViewVersion = (TextView) this.findViewById(R.id.textViewVersion);
        rlMinDashboard = (RelativeLayout) this
                .findViewById(R.id.rlMinDashboard);
        waitLayout = (RelativeLayout) this.findViewById(R.id.waitLayout);
        rl_map_view = (RelativeLayout) this.findViewById(R.id.rl_map_view);

        iv_position = (ImageView) this.findViewById(R.id.iv_position);
        iv_position.setOnClickListener(this);
        rlTop = (RelativeLayout) this.findViewById(R.id.rlTop);
        l1Bottom = (LinearLayout) this.findViewById(R.id.l1Bottom);
        rlDashboard = (RelativeLayout) this.findViewById(R.id.rlDashboard);
        // The race dashboard and the fragment container start hidden; studentInfoHandlerFunction
        // and closeGongneng decide which page shows once the server replies.
        rlDashboard.setVisibility(View.GONE);
        rlRaceResult = (RelativeLayout) this.findViewById(R.id.rlRaceResult);
        rlBtnStartRace = (RelativeLayout) this.findViewById(R.id.start);
        rlBtnStartRace.setOnClickListener(this);
        rlBtnManagement = (RelativeLayout) this
                .findViewById(R.id.rlBtnManagement);
        rlBtnCommunity = (RelativeLayout) this
                .findViewById(R.id.rlBtnCommunity);
        rlBtnMe = (RelativeLayout) findViewById(R.id.rlBtnMe);
        rlBtnMovement = (RelativeLayout) this
                .findViewById(R.id.rlBtnMovement);
        rlBtnResults = (RelativeLayout) this
                .findViewById(R.id.rlBtnResults);
        fragment = (FrameLayout) this.findViewById(R.id.fragment);
        fragment.setVisibility(View.GONE);
        rlRaceHomePage = (RelativeLayout) this
                .findViewById(R.id.rlRaceHomePage);
        titleText = (TextView) this.findViewById(R.id.titleText);
        ding = (ImageView) this.findViewById(R.id.ding);
        rlBtnMovement.setOnClickListener(this);
        rlBtnManagement.setOnClickListener(this);
        rlBtnCommunity.setOnClickListener(this);
        rlBtnResults.setOnClickListener(this);
        rlBtnMe.setOnClickListener(this);
        // The movement tab starts selected to match the race home page.
        rlBtnMovement.setSelected(true);//第一次进入默认选中
        ding.setOnClickListener(this);
        shisu = (TextView) findViewById(R.id.shisu);
        textViewParams = (TextView) findViewById(R.id.textViewParams);
        textScrollView = (ScrollView) findViewById(R.id.textScrollView);
        textViewTotalStep = (TextView) findViewById(R.id.textViewTotalStep);
        shichang = (TextView) findViewById(R.id.shichang);
        //以下是跑步结果
        name = (TextView) findViewById(R.id.name);
        school = (TextView) findViewById(R.id.school);
        number = (TextView) findViewById(R.id.number);
        year = (TextView) findViewById(R.id.year);
        semester = (TextView) findViewById(R.id.semester);
        target = (TextView) findViewById(R.id.target);
        grade = (TextView) findViewById(R.id.grade);
        the_whole_school = (TextView) findViewById(R.id.The_whole_school);
        kmt = (TextView) findViewById(R.id.kmt);
        chengji = (TextView) findViewById(R.id.chengji);
    }

    private void scrollToBottom() {
        // Posted so the scroll runs after the view has measured the appended text.
        textScrollView.post(new Runnable() {
            @Override
            public void run() {
                textScrollView.smoothScrollTo(0, textViewParams.getBottom());
            }
        });
    }

    /**
     * Returns the versionName of the package, or "" if the lookup throws.
     */
    public String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            //获取包信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception ex) {

        }
        return version;
    }

    public void btnBuglyCrash() {
        try {
            // Throws a test crash through Bugly; if the crash is delivered as an exception, the
            // catch logs it and the toast below is skipped.
            CrashReport.testJavaCrash();
            Toast.makeText(this, "testJavaCrash", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Log.e("执行顺序", ex.getMessage());
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Tab buttons are refused while runRaceStatus is "2"; otherwise they reset runRaceStatus
        // to "1", record the tab in btnStatus, hide the race views and swap the fragment.
        switch (v.getId()) {
            case R.id.iv_position:
                // Opens the dashboard; its reply arrives in onActivityResult, where
                // RESULT_CODE_DASHBOARD_STOP_RACE stops the race.
                Intent intent = new Intent(this, TheDashboardActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE_DASHBOARD);
                break;
            case R.id.back:
                fragment.setVisibility(View.GONE);
                break;
            case R.id.ding:
                // Centers the map on the last accepted or restored point at zoom 18; before the
                // first fix nothing moves.
                if (beforePosition != null && beforePosition.getNowLatLng() != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(beforePosition.getNowLatLng()));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                    Log.d("位置值", "定位按钮 beforePosition is not null");
                } else {
                    Log.d("位置值", "定位按钮 beforePosition is null");
                }
                break;
            case R.id.start:
                // The button stays disabled until the upload or the start request fails or the
                // result page re-enables it, so a second tap cannot start a parallel chain. The
                // start path runs in this order: upload leftover rows, then startRaceRunnable, then
                // the countdown.
                rlBtnStartRace.setClickable(false);
                // Cancels any pending periodic upload so it cannot send the same rows at the same
                // time as the one-off upload.
                stopUploadDataRunnable();
                // 开始跑步前先上传剩余数据
                oneUploadDataStatus = "1";
                // oneUploadDataHandlerFunc reads oneUploadDataStatus "1" when the upload finishes
                // and then sends the start request.
                cachedThreadPool.execute(oneUploadDataRunnable);
                break;
            case R.id.rlBtnMovement:
                // During a race the tabs only show a dialog, so the race views and timers stay in
                // place.
                if (runRaceStatus.equals("2")) {
                    showAlertDialog("关闭", "跑步中。。。");
                } else {
                    runRaceStatus = "1";
                    // btnStatus "1" lets onResume restore the race pages and resume the map.
                    btnStatus = "1";
                    rlVersionTop.setVisibility(View.VISIBLE);
                    showViewRaceHomePage();
                }
                break;
            case R.id.rlBtnManagement:
                if (runRaceStatus.equals("2")) {
                    showAlertDialog("关闭", "跑步中。。。");
                } else {
                    runRaceStatus = "1";
                    btnStatus = "2";
                    llDashboardButton.setVisibility(View.GONE);
                    rlRaceHomePage.setVisibility(View.GONE);
                    rlVersionTop.setVisibility(View.GONE);
                    titleText.setText("管理");
                    rlDashboard.setVisibility(View.GONE);
                    fragment.setVisibility(View.VISIBLE);
                    // fragmentReplace commits with state loss allowed, so switching tabs cannot
                    // throw even after the state has been saved.
                    fragmentReplace(managementFragment);

                    rlBtnMovement.setSelected(false);
                    rlBtnManagement.setSelected(true);
                    rlBtnCommunity.setSelected(false);
                    rlBtnResults.setSelected(false);
                    rlBtnMe.setSelected(false);
                }
                break;
            case R.id.rlBtnCommunity:
                if (runRaceStatus.equals("2")) {
                    showAlertDialog("关闭", "跑步中。。。");
                } else {
                    runRaceStatus = "1";
                    btnStatus = "4";
                    llDashboardButton.setVisibility(View.GONE);
                    rlRaceHomePage.setVisibility(View.GONE);
                    rlVersionTop.setVisibility(View.GONE);
                    titleText.setText("社区");
                    rlDashboard.setVisibility(View.GONE);
                    fragment.setVisibility(View.VISIBLE);
                    fragmentReplace(communityFragment);

                    rlBtnMovement.setSelected(false);
                    rlBtnManagement.setSelected(false);
                    rlBtnCommunity.setSelected(true);
                    rlBtnResults.setSelected(false);
                    rlBtnMe.setSelected(false);
                }
                break;
            case R.id.rlBtnMe:
                if (runRaceStatus.equals("2")) {
                    showAlertDialog("关闭", "跑步中。。。");
                } else {
                    runRaceStatus = "1";
                    btnStatus = "5";
                    llDashboardButton.setVisibility(View.GONE);
                    rlRaceHomePage.setVisibility(View.GONE);
                    rlVersionTop.setVisibility(View.GONE);
                    titleText.setText("我的");
                    fragment.setVisibility(View.VISIBLE);
                    fragmentReplace(mefragment);
                    rlDashboard.setVisibility(View.GONE);
                    rlBtnMovement.setSelected(false);
                    rlBtnManagement.setSelected(false);
                    rlBtnCommunity.setSelected(false);
                    rlBtnResults.setSelected(false);
                    rlBtnMe.setSelected(true);
                }
                break;
            case R.id.rlBtnResults:
                if (runRaceStatus.equals("2")) {
                    showAlertDialog("关闭", "跑步中。。。");
                } else {
                    runRaceStatus = "1";
                    btnStatus = "3";
                    llDashboardButton.setVisibility(View.GONE);
                    rlRaceHomePage.setVisibility(View.GONE);
                    rlVersionTop.setVisibility(View.GONE);
                    titleText.setText("成绩");
                    rlDashboard.setVisibility(View.GONE);
                    fragment.setVisibility(View.VISIBLE);
                    fragmentReplace(resultsfragment);

                    rlBtnMovement.setSelected(false);
                    rlBtnManagement.setSelected(false);
                    rlBtnCommunity.setSelected(false);
                    rlBtnResults.setSelected(true);
                    rlBtnMe.setSelected(false);
                }
                break;
            // The two rule links open the same rule fragment; runRaceStatus and btnStatus are left
            // as they are, so this also works during a race.
            case R.id.textViewHomeRaceRule:
                llDashboardButton.setVisibility(View.GONE);
                rlRaceHomePage.setVisibility(View.GONE);
                titleText.setText("规则");
                rlDashboard.setVisibility(View.GONE);
                fragment.setVisibility(View.VISIBLE);

                fragmentReplace(ruleFragment);
                break;
            case R.id.textViewResultRaceRule:
                llDashboardButton.setVisibility(View.GONE);
                rlRaceHomePage.setVisibility(View.GONE);

                titleText.setText("规则");
                rlDashboard.setVisibility(View.GONE);
                fragment.setVisibility(View.VISIBLE);

                fragmentReplace(ruleFragment);
                break;
        }

    }

    private void startRaceSetButton() {
        // Keeps the start button disabled for the new race; showViewRaceResult enables it again.
        rlBtnStartRace.setClickable(false);
        // isfragment is set false here; nothing else in this class reads it.
        isfragment = false;
        rlBtnMovement.setSelected(false);
        rlBtnManagement.setSelected(false);
        rlBtnCommunity.setSelected(false);
        rlBtnResults.setSelected(false);
        rlBtnMe.setSelected(false);
        // Marks the movement tab as the current one, so onResume restores the race views.
        btnStatus = "1";

    }

    /**
     * Shows the home page and hides the dashboard and fragment container; the tab selection is
     * reset to movement.
     */
    private void showViewRaceHomePage() {
        rlRaceHomePage.setVisibility(View.VISIBLE);
        titleText.setText("首页");
        llDashboardButton.setVisibility(View.GONE);
        l1Bottom.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.VISIBLE);
        rlDashboard.setVisibility(View.GONE);
        fragment.setVisibility(View.GONE);
        rlBtnMovement.setSelected(true);//第一次进入默认选中
        rlBtnManagement.setSelected(false);
        rlBtnCommunity.setSelected(false);
        rlBtnResults.setSelected(false);
        rlBtnMe.setSelected(false);

    }

    /**
     * 关闭注销
     *
     * @param result
     */
    public void appLogoutFragment(String result) {
        // Handles a logout reply given as JSON. On "1000" it resets the views to the results
        // fragment and opens the login screen, which also clears the token. Otherwise the server
        // message is shown. Replies that are not valid JSON are ignored.
        Log.d("测试2", "appLogoutFragment--result:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String sysCode = jsonObject.getString("sysCode");
            String sysMsg = jsonObject.getString("sysMsg");
            if (sysCode.equals("1000")) {
                rlRaceHomePage.setVisibility(View.GONE);
                fragment.setVisibility(View.VISIBLE);
                rlBtnMovement.setSelected(true);//第一次进入默认选中
                rlBtnManagement.setSelected(false);
                rlBtnCommunity.setSelected(false);
                rlBtnResults.setSelected(false);
                rlBtnMe.setSelected(false);
                fragmentReplace(resultsfragment);
                llDashboardButton.setVisibility(View.GONE);
                rlDashboard.setVisibility(View.GONE);
                jumpLoginActivity();
            } else {
                showAlertDialog("关闭", sysMsg);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Current wall-clock time in milliseconds.
     */
    public long timeMills() {
        return System.currentTimeMillis();
    }

    /**
     * 由于已经存储接口服务器，故删除上传成功的数据
     *
     * @param timestamp 时间戳
     */
    private void deleteUploadedGPSData(long timestamp) {
        // Called after a periodic upload succeeded, with the time the upload started;
        // DatabaseDao.deleteUploadDBByTimestamp decides which rows that timestamp removes. The
        // counts before and after are only logged.
        List<PositionModel> modelList = Dbh.queryUploadDB();
        int iCount = modelList.size();
        if (iCount > 0) {
            Log.d("测试3", "deleteUploadedGPSData--上传库存在记录数：" + iCount + "条");
            // 删除指定时间戳的记录
            Dbh.deleteUploadDBByTimestamp(timestamp + "");
            // Reads the table again only to log what is left and the timestamp of the first
            // remaining row.
            List<PositionModel> newModelList = Dbh.queryUploadDB();
            int newCount = newModelList.size();
            Log.d("测试4", "deleteUploadedGPSData--删除后上传库存在记录数：" + newCount + "条");
            if (newCount > 0) {
                PositionModel firstModel = newModelList.get(0);
                Log.d("测试4", "剩下的记录时间戳：" + firstModel.getRaceTimestamp()
                        + ",删除时间戳：" + timestamp);
            }
        }
    }

    /**
     * 是否存在新文章
     */
    private String getNewArticleCountFunc() {
        // Runs on a background thread and blocks on the POST. Returns the raw reply, or "0" when
        // the request throws, which then fails JSON parsing in the handler and is only logged.
        Log.d("更新文章数", "----------getNewArticleCountFunc-----------");
        String result = "";
        try {
            String token = sharedPreferences.getString("token", null);
            Map<String, String> respMap = new ArrayMap<>();
            // A missing token is sent as null in the parameter map.
            respMap.put("token", token);

            String url = Constant.getApiUrl() + "/front/article/1.0/getNewArticleCount.do";
            Log.d("更新文章数", "url：" + url);
            result = requestManager.requestPostBySyn(url, respMap);
            Log.d("更新文章数", "result:" + result);
        } catch (Exception ex) {
            Log.e("更新文章数", "getNewArticleCountFunc--错误:" + ex.getLocalizedMessage());
            result = "0";
        }
        return result;
    }

    /**
     * 保存阅读
     */
    private String saveArticleReadFunc() {
        // Tells the server the new articles were seen. Returns the raw reply, or "" on failure;
        // the reply is only logged.
        Log.d("更新文章数", "----------saveArticleReadFunc-----------");
        String result = "";
        try {
            String token = sharedPreferences.getString("token", null);
            Map<String, String> respMap = new ArrayMap<>();
            respMap.put("token", token);

            String url = Constant.getApiUrl() + "/front/article/1.0/saveArticleRead.do";
            Log.d("更新文章数", "url：" + url);
            result = requestManager.requestPostBySyn(url, respMap);
            Log.d("更新文章数", "result:" + result);
        } catch (Exception ex) {
            Log.e("更新文章数", "getNewArticleCountFunc--错误:" + ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 每次开始、结束跑步前的上传
     */
    private String oneUploadDataStatus = "";
    /**
     * Runs on a pool thread before a start ("1"), a stop ("2") or a forced stop ("3"). It first
     * sends the unsent track rows, then the flying points, and passes only the track upload result
     * to oneUploadDataHandler.
     */
    Runnable oneUploadDataRunnable = new Runnable() {
        @Override
        public void run() {
            String result = uploadDataFunc("one"); //上传轨迹点
            // The flying upload result is not checked; its table is cleared when the track upload
            // succeeds.
            uploadFlyingDataFunc(); //上传飞点
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            Log.d("GPS保存", "oneUploadDataRunnable--result：" + result);
            msg.setData(data);
            oneUploadDataHandler.sendMessage(msg);
        }
    };

    /**
     * 每次开始、结束跑步前的上传
     */
    private void oneUploadDataHandlerFunc(Message msg) {
        Log.d("上传", "oneUploadDataHandlerFunc--执行");
        // The result is "" when the upload table was empty, "0" when the request threw, or the
        // server JSON.
        String result = msg.getData().getString("result");
        Log.d("上传", "oneUploadDataHandlerFunc--result:" + result);
        try {
            String sysMsg = "";
            // An empty table means there was nothing to send and counts as success, so the chain
            // continues.
            if (result.equals("")) {
                sysMsg = "";
            } else if (result.equals("0")) {
                sysMsg = "0";
            } else {
                JSONObject json = new JSONObject(result);
                Log.d("GPS保存", json.toString());
                String sysCode = json.getString("sysCode");
                // On success, location is stopped and both the upload table and the flying table
                // are emptied, so the same rows are not sent again.
                if (sysCode.equals("1000")) {
                    // Stops location before a start or stop; startRaceFunc or stopRaceFunc set
                    // location again at the next step.
                    mLocationClient.stopLocation();
                    Log.d("GPS保存", "oneUploadDataHandlerFunc--删除上传数据库记录：" + Dbh.queryUploadDB().size());
                    Dbh.deleteUploadDB();

                    Log.d("飞点", "oneUploadDataHandlerFunc--删除飞点记录：" + Dbh.queryFlyingDB().size());
                    Dbh.deleteFlyingDB();
                } else {
                    sysMsg = json.getString("sysMsg");
                }
            }
            // A non-1000 reply leaves its sysMsg in sysMsg, which the status branches below show
            // in a dialog instead of continuing. A failed upload before a start frees the button.
            if (oneUploadDataStatus.equals("1") && !sysMsg.equals("")) {
                rlBtnStartRace.setClickable(true);
            }
            // "0" covers request exceptions in either upload and shows error 003. Nothing else
            // runs, so a stop or forced stop does not continue.
            if (sysMsg.equals("0")) {
                showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "003"));
            } else {
                Log.d("上传", "oneUploadDataHandlerFunc--oneUploadDataStatus：" + oneUploadDataStatus);
                // oneUploadDataStatus is set by the caller just before the upload runs and read
                // here on the main thread after it ends.
                switch (oneUploadDataStatus) {
                    case "1":
                        Log.d("上传", "oneUploadDataHandlerFunc-开始跑步前上传");
                        if (sysMsg.equals("")) {
                            Log.d("上传", "oneUploadDataHandlerFunc-上传无错误");
                            // Next step of a start: the server start request, handled by
                            // startRaceHandlerFunction.
                            cachedThreadPool.execute(startRaceRunnable);
                        } else {
                            showAlertDialog("关闭", sysMsg);
                        }
                        break;
                    case "2":
                        Log.d("上传", "oneUploadDataHandlerFunc-停止跑步前上传");
                        if (sysMsg.equals("")) {
                            Log.d("上传", "oneUploadDataHandlerFunc-上传无错误");
                            // Next step of a normal stop: endRaceRecord, handled by
                            // stopRaceHandlerFunction.
                            cachedThreadPool.execute(stopRaceRunnable);
                        } else {
                            showAlertDialog("关闭", sysMsg);
                        }
                        break;
                    case "3":
                        Log.d("上传", "oneUploadDataHandlerFunc-强制停止跑步前上传");
                        if (sysMsg.equals("")) {
                            Log.d("上传", "oneUploadDataHandlerFunc-上传无错误");
                            // Next step of an abandoned race: endRaceRecordForce, handled by
                            // stopRaceForceHandlerFunction.
                            cachedThreadPool.execute(stopRaceForceRunnable);
                        } else {
                            showAlertDialog("关闭", sysMsg);
                        }
                        break;
                    default:
                        Log.d("上传", "oneUploadDataHandlerFunc-无");
                        break;
                }
            }
        } catch (Exception ex) {
            // A reply that is not valid JSON lands here; the message is cut to 70 characters, and
            // a start attempt frees the start button.
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "004");
            String exMsg = ex.getMessage();
            if (exMsg.length() > 70) {
                exMsg = exMsg.substring(0, 70);
            }
            normalMsg = normalMsg + "--" + exMsg;
            showAlertDialog("关闭", normalMsg);
            if (oneUploadDataStatus.equals("1")) {
                rlBtnStartRace.setClickable(true);
            }
        }
    }

    /**
     * Delivers one-off upload results to the main thread, where the start or stop chain continues.
     */
    private Handler oneUploadDataHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            oneUploadDataHandlerFunc(msg);
        }

    };

    private Handler getNewArticleCountHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Parses the article-count reply. A positive count is added to the stored unread
            // count, shown as the launcher badge and saved, and the read is then reported to the
            // server.
            String resultJson = msg.getData().getString("result");
            Log.d("更新文章数", "getNewArticleCountHandler--result：" + resultJson);
            try {
                JSONObject json = new JSONObject(resultJson);
                String sysCode = json.getString("sysCode");
                if (sysCode.equals("1000")) {
                    String strCount = json.getString("result");
                    // A "result" that is not a whole number throws NumberFormatException, which
                    // the catch only logs.
                    Integer iCount = Integer.valueOf(strCount);
                    if (iCount > 0) {
                        int unReadCount = sharedPreferences.getInt("unReadArticleCount", 0);
                        Log.e("更新文章数", "getNewArticleCountHandler-旧数量:" + unReadCount);
                        // Example: 2 stored unread and 3 new give a badge of 5.
                        iCount = iCount + unReadCount;
                        BadgeUtil.setBadgeCount(getApplicationContext(),  iCount, R.mipmap.ic_launcher, "消息", "有新文章发布");
                        Log.e("更新文章数", "getNewArticleCountHandler-新数量:" + iCount);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putInt("unReadArticleCount", iCount);
                        edit.apply();
                        //记录阅读了
                        cachedThreadPool.execute(saveArticleReadRunnable);
                    }
                }
            } catch (Exception ex) {
                Log.e("更新文章数", "getNewArticleCountHandler--错误:" + ex.getLocalizedMessage());
            }
        }

    };

    /**
     * The save-read reply is only logged.
     */
    private Handler saveArticleReadHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultJson = msg.getData().getString("result");
            Log.d("更新文章数", "saveArticleReadHandler--result：" + resultJson);
        }
    };

    /**
     * 10分钟刷新1次
     */
    Runnable getNewArticleCountRunnableRefresh = new Runnable() {
        // Each refresh runs the poll on a new plain thread instead of the pool.
        @Override
        public void run() {
            new Thread(getNewArticleCountRunnable).start();
        }
    };

    Runnable getNewArticleCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Blocks on the POST on this background thread; the reply is handled by
            // getNewArticleCountHandler on the main thread.
            String result = getNewArticleCountFunc();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            Log.d("更新文章数", "getNewArticleCountRunnable--result：" + result);
            msg.setData(data);
            // The reply is handled on the main thread. The next poll is queued 600 s (10 minutes)
            // later, until onDestroy removes it.
            getNewArticleCountHandler.sendMessage(msg);
            //无限次
            getNewArticleCountHandler.postDelayed(getNewArticleCountRunnableRefresh, 600 * 1000);
        }
    };

    /**
     * 保存阅读
     */
    Runnable saveArticleReadRunnable = new Runnable() {
        // Runs on a pool thread after a positive article count and passes the reply to
        // saveArticleReadHandler.
        @Override
        public void run() {
            String result = saveArticleReadFunc();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            Log.d("更新文章数", "saveArticleReadRunnable--result：" + result);
            msg.setData(data);
            saveArticleReadHandler.sendMessage(msg);
        }
    };

    /**
     * 常规上传GPS数据
     */
    private String uploadDataFunc(String source) {
        // Builds one JSON array from every row of the upload table and posts it with the token in
        // one blocking request. Returns "" when the table is empty, "0" when building or sending
        // throws, and otherwise the server reply.
        String result = "";
        List<PositionModel> modelList = Dbh.queryUploadDB(); //运动数据上传表
        int iCount = modelList.size();
        // The full table count is read only for the log line.
        int iAllCount = Dbh.queryAllDB().size();
        String msg1 = "uploadDataFunc--上传库存在记录数：" + iCount + "条，全量库：" + iAllCount + "条";
        Log.d("GPS保存", msg1);
        if (iCount > 0) {
            try {
                JSONArray jsonAll = new JSONArray();
                for (int i = 0; i < iCount; i++) {
                    PositionModel model = modelList.get(i);
                    JSONObject json = new JSONObject();
                    json.put("raceRecordId", model.getRaceRecordId());
                    json.put("raceTimestamp", model.getRaceTimestamp());
                    json.put("latitude", String.valueOf(model.getLatitude()));
                    json.put("longitude", String.valueOf(model.getLongitude()));
                    json.put("speed", model.getSpeed());
                    // Stored distances are strings; they are parsed and sent as whole metres.
                    // Example: "1234.56" becomes 1234 or 1235 depending on
                    // TimeUtils.formatDoubleToInt.
                    double totalDistanceD = Double.valueOf(model.getTotalDistance());
                    int totalDistance = TimeUtils.formatDoubleToInt(totalDistanceD);
                    json.put("totalDistance", String.valueOf(totalDistance));
                    json.put("totalStep", model.getTotalStep());
                    // Rows sent by the one-off upload before a start or stop carry source "one";
                    // periodic uploads leave the field out.
                    if (source.equals("one")) {
                        json.put("source", "one");
                    }
                    // Stored total time is in milliseconds and is sent in whole seconds. Example:
                    // "125400" becomes 125.4 s before formatDoubleToInt.
                    long totalTimeLong = Long.valueOf(model.getTotalTime());
                    double totalTimeSecondD = totalTimeLong / 1000.0;
                    int totalTimeSecond = TimeUtils.formatDoubleToInt(totalTimeSecondD);
                    json.put("totalTime", String.valueOf(totalTimeSecond));
                    jsonAll.put(json);
                }
                // A stored token of null is put into the map as null.
                String token = sharedPreferences.getString("token", null);
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("params", jsonAll.toString());
                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/addRaceRecordGPS.do";
                Log.d("GPS保存", "uploadDataFunc--url：" + url);
                Log.d("定时接口", "uploadDataFunc--json：" + jsonAll.toString());
                result = requestManager.requestPostBySyn(url, respMap);
            } catch (Exception ex) {
                Log.e("GPS保存", "uploadDataFunc--错误" + ex.getMessage());
                // Any failure, including an unparseable stored number, gives "0", which the
                // handlers treat as a network error.
                result = "0";
            }
        } else {
            Log.d("上传", "uploadDataFunc--上传库数据库无数据");
        }
        return result;
    }

    /**
     * 飞点数据上传
     */
    private String uploadFlyingDataFunc() {
        // Posts the whole flying-point table as JSON through JsonUtil in one blocking request;
        // same result rules as uploadDataFunc.
        String result = "";
        List<FlyingGPSModel> modelList = Dbh.queryFlyingDB(); //飞点表
        int iCount = modelList.size();
        String msg1 = "uploadFlyingDataFunc--飞点库存在记录数：" + iCount + "条";
        Log.d("飞点", msg1);
        if (iCount > 0) {
            try {
                String json = JsonUtil.toJson(modelList);
                String token = sharedPreferences.getString("token", null);
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("params", json);
                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/addRaceRecordFlyingGPS.do";
                Log.d("飞点", "uploadFlyingDataFunc--url：" + url);
                result = requestManager.requestPostBySyn(url, respMap);
            } catch (Exception ex) {
                Log.e("飞点", "uploadFlyingDataFunc--JSON转换错误");
                result = "0";
            }
        } else {
            Log.d("飞点", "uploadFlyingDataFunc--飞点数据库无数据");
        }
        return result;
    }

    /**
     * 定时上传
     */
    Runnable uploadDataRunnableRefresh = new Runnable() {
        // Each periodic repeat runs uploadDataRunnable on a new plain thread.
        @Override
        public void run() {
            new Thread(uploadDataRunnable).start();
        }
    };

    /**
     * 定时上传
     */
    Runnable uploadDataRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("定时上传", "uploadDataRunnable--执行");
            // The time taken before the rows are read is passed to the handler, which deletes
            // uploaded rows with it after success.
            long startUploadTimeMillis = System.currentTimeMillis();
            // An empty source string leaves the "source" field out of each row.
            String result = uploadDataFunc("");
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            Log.d("GPS保存", "uploadDataRunnable--result：" + result);
            data.putString("startTimeMillis", String.valueOf(startUploadTimeMillis));
            msg.setData(data);
            uploadDataHandler.sendMessage(msg);
        }
    };

    /**
     * 定时上传
     */
    private void uploadDataHandlerFunc(Message msg) {
        // Counts periodic uploads for the debug log in onLocationChanged. On success the sent rows
        // are deleted. In all parsed cases the next upload is scheduled after
        // Constant.TIME_UPLOAD_DATA_PERIOD, so the loop runs until stopUploadDataRunnable removes
        // it.
        uploadTotalIndex += 1;
        Log.d("定时上传", "uploadDataHandlerFunc--执行" + uploadTotalIndex);
        Bundle data = msg.getData();
        String result = data.getString("result");
        Log.d("定时上传", "uploadDataHandlerFunc--result:" + result);
        String startTimeMillis = data.getString("startTimeMillis");
        // The start time always comes from uploadDataRunnable as a number string, so this parse
        // does not fail for messages from that runnable.
        long longStartTimeMillis = Long.valueOf(startTimeMillis);
        Log.d("定时上传", "uploadDataHandlerFunc--startTimeMillis:" + startTimeMillis);
        try {
            // "" (empty table) and "0" (request failed) skip the delete but still reach the repost
            // below.
            if (!result.equals("")) {
                if (!result.equals("0")) {
                    JSONObject json = new JSONObject(result);
                    String sysCode = json.getString("sysCode");
                    if (sysCode.equals("1000")) {
                        // Only a "1000" reply deletes rows; other codes keep them, so they are
                        // sent again next period.
                        deleteUploadedGPSData(longStartTimeMillis);
                    } else {
                        String sysMsg = json.getString("sysMsg");
                    }
                }
            }
            //无限次
            uploadDataHandler.postDelayed(uploadDataRunnableRefresh, Constant.TIME_UPLOAD_DATA_PERIOD);
        } catch (Exception ex) {
            // A reply that is not valid JSON is caught here before the repost, so no further
            // periodic upload is scheduled until the next start.
            Log.e("", ex.getMessage());
        }
    }

    /**
     * Delivers periodic upload results on the main looper; stopUploadDataRunnable removes its
     * pending runnables.
     */
    private Handler uploadDataHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            uploadDataHandlerFunc(msg);
        }

    };

    /**
     * Generic one-button dialog; the button only closes it.
     */
    private void showAlertDialog(String btnText, String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void showAlertDialogJumpLogin(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing this dialog clears the token and opens the login screen.
                        jumpLoginActivity();
                    }
                })
                .show();
    }

    /**
     * 开始跑步事件
     */
    Runnable startRaceRunnable = new Runnable() {
        // Sends startRaceRecord with the token and device details and passes the reply, or "0"
        // plus a cut error message, to startRaceHandler.
        @Override
        public void run() {
            Log.d("测试9", "startRaceRunnable--执行");
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String token = sharedPreferences.getString("token", null);
                JSONObject params = new JSONObject();
                // getDeviceInfo reads resources and package info from this background thread.
                params.put("deviceInfo", getDeviceInfo());
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("params", params.toString());
                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/startRaceRecord.do";
                Log.d("接口", "startRaceRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                // An exception with a null message would throw here and no reply message would be
                // sent.
                String errorMsg = ex.getMessage();
                int msgLen = errorMsg.length();
                if (msgLen > 70) {
                    errorMsg = errorMsg.substring(0, 70);
                }
                data.putString("result", "0");
                data.putString("errorMsg", errorMsg);
            }
            msg.setData(data);
            startRaceHandler.sendMessage(msg);
        }
    };

    /**
     * 开始跑步
     */
    private Handler startRaceHandler = new Handler(Looper.getMainLooper()) {
        // startRaceHandlerFunction updates views, so it must run on the main looper.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startRaceHandlerFunction(msg);
        }
    };

    /**
     * 测试接口速度
     */
    Runnable testSpeedRunnable = new Runnable() {
        // Sends a fixed token "123" to the speed test endpoint and shows the server's "result"
        // text on "1000"; nothing in this class starts it.
        @Override
        public void run() {
            Log.d("测试9", "testSpeedRunnable--执行");
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                JSONObject params = new JSONObject();
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", "123");
                String url = Constant.getApiUrl() + "/config/1.0/testSpeed.do";
                Log.d("接口", "testSpeedRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                String errorMsg = ex.getMessage();
                int msgLen = errorMsg.length();
                if (msgLen > 70) {
                    errorMsg = errorMsg.substring(0, 70);
                }
                data.putString("result", "0");
                data.putString("errorMsg", errorMsg);
            }
            msg.setData(data);
            testSpeedRaceHandler.sendMessage(msg);
        }
    };

    private Handler testSpeedRaceHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultJson = msg.getData().getString("result");
            try {
                JSONObject result = new JSONObject(resultJson);
                String sysCode = result.getString("sysCode");
                String sysMsg = result.getString("sysMsg");
                if (sysCode.equals("1000")) {
                    String resultStr = result.getString("result");
                    showAlertDialog("关闭", resultStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 开始跑步
     */
    private void startRaceHandlerFunction(Message msg) {
        // "1000" starts a new race with the returned race id and shows the countdown. "1007" means
        // the server still has an unfinished race: its id is stored and the user chooses to
        // continue it or start over. Any other code or a network failure shows a dialog and frees
        // the start button.
        Log.d("测试1", "startRaceHandler--执行");
        Bundle data = msg.getData();
        String resultJson = data.getString("result");
        Log.d("测试1", "startRaceHandler--result:" + resultJson);
        try {
            // null, "" or "0" mean the request did not give a reply; only "0" carries an errorMsg
            // to add to message 005.
            if (resultJson == null || resultJson.equals("") || resultJson.equals("0")) {
                String normalMsg = String.format("网络故障(%s)，请稍后再试！", "005");
                if (resultJson != null) {
                    if (resultJson.equals("0")) {
                        String errorMsg = data.getString("errorMsg");
                        normalMsg = normalMsg + "--" + errorMsg;
                    }
                }
                showAlertDialog("关闭", normalMsg);
                rlBtnStartRace.setClickable(true);
                return;
            }

            JSONObject result = new JSONObject(resultJson);
            String sysCode = result.getString("sysCode");
            String sysMsg = result.getString("sysMsg");
            if (sysCode.equals("1000")) {
                // Empties the full, upload and flying tables, so points of an earlier race cannot
                // mix with the new race id.
                clearDB();
                // beforePosition and mSteps are reset before the countdown, so the first fix of
                // the new race starts a fresh track.
                beforePosition = null;
                mSteps = 0;
                startRaceSetButton();
                String raceRecordId = result.getString("result");
                Log.d("测试1", "startRaceHandler--raceRecordId：" + raceRecordId);
                // Tags later Bugly reports with the race id.
                CrashReport.setUserId(raceRecordId);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("raceRecordId", raceRecordId);
                // commit, not apply: the location callback and the upload runnables read this id
                // from preferences and need it stored before location starts.
                edit.commit();
                Log.d("地图对象1", "aMap" + aMap);
                // Removes markers, track lines and fence polygons of the last race.
                aMap.clear(); //清除上次跑步数据
                Log.d("地图对象2", "aMap" + aMap);
                // From here the tabs are locked and onResume treats the app as racing, although
                // tracking only starts in countDownComplete.
                runRaceStatus = "2";
                isFirstLoc = true;
                titleText.setText("跑步中");
                rlRaceHomePage.setVisibility(View.GONE);
                rlRaceResult.setVisibility(View.GONE);
                fragment.setVisibility(View.VISIBLE);
                l1Bottom.setVisibility(View.GONE);
                rlTop.setVisibility(View.GONE);
                // A new fragment each time, so the countdown starts from the beginning.
                countDownFragment = new CountDownFragment();//倒计时显示
                Bundle bundle = new Bundle();//准备一个包裹
                bundle.putString("message", "I love Google");//把你要传递的数据，放到包裹里（以键值对的形式存放）
                // The "message" argument is only passed to the fragment.
                countDownFragment.setArguments(bundle);
                Log.d("测试10", "startRaceHandler--开始倒计时1");
                fragmentReplace(countDownFragment);
                Log.d("测试7", "startRaceHandler--倒计时结束2");
                // Has no effect: startRaceRunnable runs on the pool and is never posted to this
                // handler.
                startRaceHandler.removeCallbacks(startRaceRunnable);

            } else if (sysCode.equals("1007")) {
                // Locks the start button and marks the movement tab before the continue-or-restart
                // dialog opens.
                startRaceSetButton();
                Log.d("跑步", "上次跑步不合格");
                String raceRecordId = result.getString("result");
                Log.d("跑步", "raceRecordId:" + raceRecordId);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("raceRecordId", raceRecordId);
                // Stores the unfinished race id, which stopRaceForceAndStartRunnable and the
                // location callback read.
                edit.apply();
                startRaceShowDialog(sysMsg);
            } else {
                showAlertDialog("关闭", sysMsg);
                rlBtnStartRace.setClickable(true);
            }
        } catch (Exception ex) {
            // A JSON error lands here; the message is cut to 70 characters for error 006 and the
            // start button is freed.
            String errorMsg = ex.getMessage();
            int msgLen = errorMsg.length();
            if (msgLen > 70) {
                errorMsg = errorMsg.substring(0, 70);
            }
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "006");
            normalMsg = normalMsg + "--" + errorMsg;
            showAlertDialog("关闭", normalMsg);
            rlBtnStartRace.setClickable(true);
        }

    }
    /**
     * The step that begins tracking: counters and displayed values are reset, location, uploads,
     * timer, fences, GPS check and steps start, the race dashboard is shown and startTimestamp is
     * set to now.
     */
    public void countDownComplete() {
        Log.d("测试20", "countDownComplete--倒计时结束1");
        // initGlobalVariable also clears the stored position keys, so a restore after this point
        // only uses rows saved by this race.
        initGlobalVariable();
        startRaceFunc();
        showViewRaceIng();
        // The argument is ignored; the start time is now.
        setRunTime(0);
    }

    private void startRaceShowDialog(String sysMsg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(sysMsg)
                .setPositiveButton("继续上次跑步", new DialogInterface.OnClickListener() {
                    // Continue: the track and counters are rebuilt from the full table with flag
                    // "2", so startTimestamp becomes now minus the stored total time, and tracking
                    // then starts.
                    public void onClick(DialogInterface dialog, int which) {
                        runRaceStatus = "2";
                        showViewRaceIng();
                        // continueRace runs before startRaceFunc, so startStepCount seeds the step
                        // counters from the restored mSteps.
                        continueRace("2");
                        startRaceFunc();
                    }
                })
                .setNegativeButton("开始新一次跑步", new DialogInterface.OnClickListener() {
                    // Start over: all counters are reset and the old race is force-ended;
                    // stopRaceForceCommon then starts a new race through startRaceRunnable.
                    public void onClick(DialogInterface dialog, int which) {
                        mSteps = 0;
                        stepDetectorCount=0;
                        stepAccelerometerCount=0;
                        stepOldAccelerometerCount=0;
                        // Set to "2" at once, so the tabs stay locked while the force-end and new
                        // start requests run.
                        runRaceStatus = "2";
                        cachedThreadPool.execute(stopRaceForceAndStartRunnable);
                    }
                })
                .show();
    }

    /**
     * 强行关闭后立马开始跑步
     */
    Runnable stopRaceForceAndStartRunnable = new Runnable() {
        // Force-ends the stored race id; "" is sent when none is stored. A failed request gives ""
        // and shows error 007.
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String token = sharedPreferences.getString("token", null);
                String raceRecordId = sharedPreferences.getString("raceRecordId", "");

                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("raceRecordId", raceRecordId);
                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/endRaceRecordForce.do";
                Log.d("接口", "stopRaceForceAndStartRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                Log.e("showAlertDialog测试", ex.getMessage());

                data.putString("result", "");
            }
            msg.setData(data);
            stopRaceForceAndStartHandler.sendMessage(msg);
        }
    };

    /**
     * 强行关闭后立马开始跑步
     */
    private Handler stopRaceForceAndStartHandler = new Handler(Looper.getMainLooper()) {
        // stopRaceForceCommon updates views and starts follow-up work, so it runs on the main
        // looper.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopRaceForceAndStartHandlerFun(msg);
        }
    };

    private void stopRaceForceAndStartHandlerFun(Message msg) {
        String resultJson = msg.getData().getString("result");
        // Flag "1" asks stopRaceForceCommon to start a new race after a successful force end.
        stopRaceForceCommon(resultJson, "1");
    }

    /**
     * Shared end of a forced stop: any reply other than "1000" shows a dialog and stops. On "1000"
     * the tables, step counters and stored race id are cleared, and with isStart "1" a new race is
     * requested at once.
     */
    private void stopRaceForceCommon(String resultJson, String isStart) {
        if (resultJson == null || resultJson.equals("")) {
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "007"));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            String sysCode = jsonObject.getString("sysCode");
            if (!sysCode.equals("1000")) {
                String sysMsg = jsonObject.getString("sysMsg");
                showAlertDialog("关闭", sysMsg);
                return;
            }
            // Empties all local tables, so no row of the ended race is uploaded later.
            clearDB();
            mSteps = 0;
            stepDetectorCount=0;
            stepAccelerometerCount=0;
            stepOldAccelerometerCount=0;
            // commit clears the id at once, so a late location fix sees null and stops tracking.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("raceRecordId", null);
            edit.commit();
            if (isStart.equals("1")) {
                stopRaceForceAndStartHandler.removeCallbacks(stopRaceForceAndStartRunnable);
                // Begins the normal start flow again; its reply is handled by
                // startRaceHandlerFunction.
                cachedThreadPool.execute(startRaceRunnable);
            } else {
                // Has no effect on the pool-run request; it only removes posts of that runnable on
                // the handler, and there are none.
                stopRaceForceHandler.removeCallbacks(stopRaceForceRunnable);
            }
        } catch (Exception ex) {
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "008"));
        }
    }

    /**
     * 强行停止
     */
    Runnable stopRaceForceRunnable = new Runnable() {
        // Same request as stopRaceForceAndStartRunnable, but its reply ends the race without
        // starting a new one.
        @Override
        public void run() {
            Log.d("测试3", "stopRaceForceRunnable--执行");
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String token = sharedPreferences.getString("token", null);
                String raceRecordId = sharedPreferences.getString("raceRecordId", "");

                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("raceRecordId", raceRecordId);
                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/endRaceRecordForce.do";
                Log.d("接口", "stopRaceForceRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                Log.e("stopRaceForceHandler", ex.getMessage());
                data.putString("result", "");
            }
            msg.setData(data);
            stopRaceForceHandler.sendMessage(msg);
        }
    };

    private Handler stopRaceForceHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopRaceForceHandlerFunction(msg);
        }
    };

    /**
     * 强行停止
     */
    private void stopRaceForceHandlerFunction(Message msg) {
        String resultJson = msg.getData().getString("result");
        Log.d("测试3", "stopRaceForceHandler--执行:"+resultJson);
        // Flag "0": after a successful force end no new race is started.
        stopRaceForceCommon(resultJson, "0");
    }

    /**
     * 停止跑步
     */
    Runnable stopRaceRunnable = new Runnable() {
        // Sends endRaceRecord for the stored race id after the final one-off upload; a thrown
        // request gives "" and error 009.
        @Override
        public void run() {
            Log.d("测试3", "stopRaceRunnable--执行");
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String token = sharedPreferences.getString("token", null);
                String raceRecordId = sharedPreferences.getString("raceRecordId", "");

                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);
                respMap.put("raceRecordId", raceRecordId);

                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/endRaceRecord.do";
                Log.d("接口", "stopRaceRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                Log.e("stopRaceHandler", ex.getMessage());
                data.putString("result", "");
            }
            msg.setData(data);
            stopRaceHandler.sendMessage(msg);
        }
    };

    /**
     * Runs stopRaceHandlerFunction on the main looper.
     */
    private Handler stopRaceHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopRaceHandlerFunction(msg);
        }
    };

    /**
     * Removes the pending fence fetch, unregisters the receiver only if registerReceiver ran since
     * the last stop, and removes all fences from the client.
     */
    private void stopGeoFence() {
        //停止围栏
        geoFenceHandler.removeCallbacks(geoFenceRunnable);
        if (mGeoFenceReceiver != null) {
            Log.d("围栏注册", "stopGeoFence-执行--注销围栏");
            // The tag keeps the receiver from being unregistered twice, which would throw
            // IllegalArgumentException.
            if (mGeoFenceReceiverTag) {
                mGeoFenceReceiverTag = false;
                unregisterReceiver(mGeoFenceReceiver);
            }

        }
        if (mGeoFenceClient != null) {
            // Without this the client keeps watching the old fences and sending broadcasts.
            mGeoFenceClient.removeGeoFence();
        }
    }

    /**
     * 停止跑步
     */
    private void stopRaceHandlerFunction(Message msg) {
        // "1000" ends the race: tables, step counters and the stored id are cleared and the server
        // result text is shown. "1007" shows the result but offers to continue the same race or
        // abandon it. Other codes only show the server message.
        Log.d("测试14", "stopRaceHandler-执行");
        String resultJson = msg.getData().getString("result");
        if (resultJson == null || resultJson.equals("")) {
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "009"));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                String sysCode = jsonObject.getString("sysCode");
                String sysMsg = jsonObject.getString("sysMsg");
                Log.d("测试3", "stopRaceHandler-sysCode：" + sysCode + ",sysMsg:" + sysMsg);
                if (sysCode.equals("1000")) {
                    // Runs only after the server confirmed the end, so the stored rows are kept
                    // until the race is closed on the server.
                    clearDB();
                    mSteps = 0;
                    stepDetectorCount=0;
                    stepAccelerometerCount=0;
                    stepOldAccelerometerCount=0;
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("raceRecordId", null);
                    edit.commit();
                    showViewRaceResult();
                    chengji.setText(sysMsg);
                } else if (sysCode.equals("1007")) {
                    showViewRaceResult();
                    chengji.setText(sysMsg);
                    // The race id is still stored, so choosing continue keeps recording into the
                    // same race.
                    stopRaceShowDialog(sysMsg);
                } else {
                    showAlertDialog("关闭", sysMsg);
                }
            } catch (Exception ex) {
                showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "010"));
            }
        }
        Log.d("测试3", "stopRaceHandler-移除Runnable");
        // Has no effect on the pool-run request; it only removes handler posts of that runnable.
        stopRaceHandler.removeCallbacks(stopRaceRunnable);
    }

    /**
     * 停止跑步单独方法
     */
    private void stopRaceFunc() {
        // Stops every race service in turn: location and background location, periodic upload,
        // timer, fences, GPS signal check, the blue location dot and step counting. It keeps
        // beforePosition, the stored rows and the race id.
        Log.d("测试3", "stopRaceFunc--停止定位");
        mLocationClient.stopLocation();
        mLocationClient.disableBackgroundLocation(true);
        Log.d("测试3", "stopRaceFunc-停止定时上传");
        stopUploadDataRunnable();
        Log.d("测试3", "stopRaceFunc-停止定时计时");
        stopTimeThreshold();
        Log.d("测试3", "stopRaceFunc-停止围栏");
        stopGeoFence();
        Log.d("测试3", "stopRaceFunc-停止GPS信号检测");
        stopGPSCheck();
        Log.d("测试3", "stopRaceFunc-停止地图蓝点");
        // Hides the blue dot through the style object; the style is not applied to the map again
        // here, so the map only picks the change up when setMyLocationStyle runs again.
        myLocationStyle.showMyLocation(false);
        Log.d("测试3", "stopRaceFunc--停止计步");
        // stopStepCount also clears mSensorManager, so the next start fetches it again.
        stopStepCount();
    }

    /**
     * 开始跑步单独方法
     */
    private void startRaceFunc() {
        // Starts every race service: AMap location with the 3 s interval from initLocation, the
        // blue dot, the periodic upload, the 1 s timer, the fence fetch, GPS signal checks and
        // step counting. The first periodic upload and timer tick run at once on the pool.
        Log.d("测试3", "startRaceFunc--开始定位");
        mLocationClient.startLocation();
        Log.d("测试3", "startRaceFunc--开始地图蓝点");
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationEnabled(true);
        Log.d("测试3", "startRaceFunc--开始定时上传");
        startUploadDataRunnable();
        Log.d("测试3", "startRaceFunc--开始定时计时");
        startTimeThreshold();
        Log.d("测试3", "startRaceFunc--开始围栏");
        // The fence request runs in the background; until its reply adds fences, isGeoFence keeps
        // its last value, which starts as true.
        startGeoFence();
        Log.d("测试3", "startRaceFunc--开始GPS信号检测");
        startGPSCheck();
        Log.d("测试3", "startRaceFunc--开始计步");
        // Seeds the step counters from mSteps, so a restored race keeps its count.
        startStepCount();


    }

    /**
     * 开始围栏渲染
     */
    private void startGeoFence() {
        // Resets the exit counter before fetching the fences again, so exits from the last race do
        // not count.
        Log.d("围栏检查", "startGeoFence-执行");
        geoFenceTriggerCount = 0;
        cachedThreadPool.execute(geoFenceRunnable);
    }

    /**
     * Shown when the server answers an end request with "1007". Continue restarts tracking and
     * rebuilds the track from the full table with flag "3". Abandon resets the step counters and
     * runs the one-off upload with status "3", which leads to a forced end.
     */
    private void stopRaceShowDialog(String sysMsg) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage(sysMsg)
                .setPositiveButton("继续跑步", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showViewRaceIng();
                        // startRaceFunc runs before continueRace here, so step counting is seeded
                        // from mSteps before the restore sets it.
                        startRaceFunc();
                        Log.d("测试12", "继续跑步--恢复历史轨迹");
                        // Flag "3" moves startTimestamp back by the stored total time, so the
                        // timer continues where the race stopped.
                        continueRace("3");
                    }
                })
                .setNegativeButton("放弃跑步", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSteps = 0;
                        stepDetectorCount=0;
                        stepAccelerometerCount=0;
                        stepOldAccelerometerCount=0;
                        Log.d("步数测试", "放弃跑步，mSteps" + mSteps);
                        // Status "3" makes oneUploadDataHandlerFunc start stopRaceForceRunnable
                        // after the upload.
                        oneUploadDataStatus = "3"; //放弃跑步
                        cachedThreadPool.execute(oneUploadDataRunnable);
                    }
                })
                .show();
    }

    /**
     * 停止定时上传
     */
    private void stopUploadDataRunnable() {
        // Removes both the repeating refresh and a posted upload; a request already running still
        // delivers its result, and that result schedules the next refresh.
        uploadDataHandler.removeCallbacks(uploadDataRunnableRefresh);
        uploadDataHandler.removeCallbacks(uploadDataRunnable);
    }

    /**
     * 启动定时上传
     */
    private void startUploadDataRunnable() {
        // The first periodic upload runs at once on a pool thread; uploadDataHandlerFunc schedules
        // the later ones.
        cachedThreadPool.execute(uploadDataRunnable);
    }

    /**
     * 显示版本号、手机品牌型号、学号和计步方式
     */
    private void showVersionMsg() {
        // Fills the version line with app version, brand and model (lower case, no spaces), the
        // stored empNo and stepFlag.
        String version = getVersionName(getApplication());
        String empNo = sharedPreferences.getString("empNo", null);
        String model = android.os.Build.MODEL;
        model = model.toLowerCase().replaceAll(" ", "");
        String brand = android.os.Build.BRAND;
        brand = brand.toLowerCase().replaceAll(" ", "");
        textViewVersion.setText(version + " " + brand + " " + model + " " + empNo + " " + stepFlag);
    }

    /**
     * 设置详细信息
     *
     * @param msg
     */
    private void studentInfoHandlerFunction(Message msg) {
        // Handles the profile reply. On "1000" it stores empNo, shows the version line and reads
        // appConfigInfo. With loginValidate "1" it takes isOpenRace, switches pages through
        // closeGongneng and, for "1", fills name and school and fetches the term report.
        // loginValidate other than "1" blocks the app with the wait layout and a login dialog. Any
        // other sysCode opens the login screen.
        Bundle data = msg.getData();
        String resultJson = data.getString("result");
        // null, "" or "0" mean no reply; only "0" carries an errorMsg to add to message 011.
        if (resultJson == null || resultJson.equals("") || resultJson.equals("0")) {
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "011");
            if (resultJson != null) {
                if (resultJson.equals("0")) {
                    String errorMsg = data.getString("errorMsg");
                    normalMsg = normalMsg + "--" + errorMsg;
                }
            }
            showAlertDialog("关闭", normalMsg);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            String sysCode = jsonObject.getString("sysCode");
            String sysMsg = jsonObject.getString("sysMsg");
            if (sysCode.equals("1000")) {
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject frontUserInfo = result.getJSONObject("frontUserInfo");
                String realName = frontUserInfo.getString("realName");
                String empNo = frontUserInfo.getString("empNo");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // commit, so showVersionMsg on the next line and later crash reports read the new
                // empNo.
                edit.putString("empNo", empNo);
                edit.commit();
                showVersionMsg();
                JSONObject appConfigInfo = result.getJSONObject("appConfigInfo");
                String loginValidate = appConfigInfo.getString("loginValidate");

                if (loginValidate.equals("1")) {
                    // Stored in the field so onResume can choose pages: "1" racing, "0" results
                    // only, "2" management.
                    isOpenRace = appConfigInfo.getString("isOpenRace");
                    closeGongneng(isOpenRace);
                    if (isOpenRace.equals("1")) {
                        JSONObject studentInfo = result.getJSONObject("studentInfo");
                        school.setText(studentInfo.getString("schoolName"));
                        name.setText(realName);
                        // The term report is fetched only when racing is enabled; its reply sets
                        // mileag, which the progress view needs.
                        cachedThreadPool.execute(studentRacePlaceRunnable);
                    }
                } else {
                    waitLayout.setVisibility(View.VISIBLE);
                    Log.d("测试2", "studentInfoHandler--loginValidate:" + loginValidate);
                    showAlertDialogJumpLogin("无使用权限！");
                }
            } else {
                // A code other than "1000", such as an expired token, clears the token and opens
                // the login screen.
                jumpLoginActivity();
            }
        } catch (Exception ex) {
            // A JSON error or a missing field lands here; an exception with a null message would
            // throw again at length().
            String errorMsg = ex.getMessage();
            int msgLen = errorMsg.length();
            if (msgLen > 70) {
                errorMsg = errorMsg.substring(0, 70);
            }
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "012");
            normalMsg = normalMsg + "--" + errorMsg;
            showAlertDialog("关闭", normalMsg);
        }
    }

    /**
     * 设置学期跑步信息
     *
     * @param msg
     */
    private void studentRacePlaceHandlerFunc(Message msg) {
        // Handles the term report: splits the term string into year and semester, stores and
        // applies minMileage, and fills the result page counters. Codes other than "1000" change
        // nothing.
        Bundle data = msg.getData();
        String resultJson = data.getString("result");
        if (resultJson == null || resultJson.equals("") || resultJson.equals("0")) {
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "013");
            if (resultJson != null) {
                if (resultJson.equals("0")) {
                    String errorMsg = data.getString("errorMsg");
                    normalMsg = normalMsg + "--" + errorMsg;
                }
            }
            showAlertDialog("关闭", normalMsg);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            String sysCode = jsonObject.getString("sysCode");
            if (sysCode.equals("1000")) {
                JSONObject result = jsonObject.getJSONObject("result");
                String term = result.getString("term");
                // Takes the text between the first and last '-'. Example: "A-2019-2" gives "2019"
                // here and "2" below; a term with one '-' makes begin larger than end, which
                // throws and shows error 014.
                String yearTerm = term.substring(term.indexOf("-") + 1, term.lastIndexOf("-"));
                year.setText(yearTerm + "年第");
                String secondTerm = term.substring(term.lastIndexOf("-") + 1);
                semester.setText(secondTerm);
                String strMinMileage = result.getString("minMileage");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("minMileage", strMinMileage);
                // commit stores minMileage before mileag is set; refreshView reads mileag, not
                // this key.
                edit.commit();
                // A non-integer minMileage throws NumberFormatException and shows error 014; the
                // text fields after it stay unchanged.
                mileag = Integer.valueOf(strMinMileage);
                target.setText(result.getString("residueDistance"));
                grade.setText(result.getString("coursePlace"));
                the_whole_school.setText(result.getString("allPlace"));
                number.setText(result.getString("raceCount") + " 次");
                kmt.setText(result.getString("finishDistance") + " 公里");

            }
        } catch (Exception ex) {
            String errorMsg = ex.getMessage();
            int msgLen = errorMsg.length();
            if (msgLen > 70) {
                errorMsg = errorMsg.substring(0, 70);
            }
            String normalMsg = String.format("网络故障(%s)，请稍后再试！", "014");
            normalMsg = normalMsg + "--" + errorMsg;
            showAlertDialog("关闭", normalMsg);
        }
    }

    /**
     * 学生详细信息
     */
    Runnable studentInfoRunnable = new Runnable() {
        // Blocking profile request with the stored token; the reply, or "0" with a cut error
        // message, goes to studentInfoHandler.
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                String token = sharedPreferences.getString("token", null);
                Log.d("测试5", "token exists:" + (token != null));
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);

                String url = Constant.getApiUrl() + "/front/frontUser/1.0/getCurrentFrontUserInfo.do";
                Log.d("接口", "studentInfoRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                String errorMsg = ex.getMessage();
                int msgLen = errorMsg.length();
                if (msgLen > 70) {
                    errorMsg = errorMsg.substring(0, 70);
                }
                Log.d("studentInfoHandler", "msgLen:" + msgLen);
                // "0" makes studentInfoHandlerFunction show error 011 with errorMsg.
                data.putString("result", "0");
                data.putString("errorMsg", errorMsg);
            }
            msg.setData(data);
            studentInfoHandler.sendMessage(msg);
        }
    };

    /**
     * studentInfoHandler
     */
    private Handler studentInfoHandler = new Handler(Looper.getMainLooper()) {
        // Runs studentInfoHandlerFunction on the main looper, since it changes views and starts
        // more requests.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            studentInfoHandlerFunction(msg);
        }

    };

    /**
     * 获取学生学期
     */
    Runnable studentRacePlaceRunnable = new Runnable() {
        // Blocking term report request with the stored token; its reply goes to
        // studentRacePlaceHandler.
        @Override
        public void run() {
            Bundle data = new Bundle();
            Message msg = new Message();
            try {
                String token = sharedPreferences.getString("token", null);
                Map<String, String> respMap = new ArrayMap<>();
                respMap.put("token", token);

                String url = Constant.getApiUrl() + "/front/raceRecord/1.0/getCurrentTermRaceRecordReport.do";
                Log.d("接口", "studentRacePlaceRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                String errorMsg = ex.getMessage();
                int msgLen = errorMsg.length();
                if (msgLen > 70) {
                    errorMsg = errorMsg.substring(0, 70);
                }
                data.putString("result", "0");
                data.putString("errorMsg", errorMsg);
            }
            msg.setData(data);
            studentRacePlaceHandler.sendMessage(msg);
        }
    };

    /**
     * Runs studentRacePlaceHandlerFunc on the main looper.
     */
    private Handler studentRacePlaceHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            studentRacePlaceHandlerFunc(msg);
        }
    };

    private void clearAllParams() {

    }

    /**
     * Resets point counters, upload count, pace, distance, steps and the progress view, and clears
     * the stored position keys. It runs after the countdown, so only the new race's values remain.
     */
    private void initGlobalVariable() {
        raceIndex = 0;
        raceTotalIndex = 0;
        geoCount = 0;
        uploadTotalIndex = 0;
        // Pace 0 is formatted by TimeUtils.getFormatBySecond for the initial display.
        String averageSpeed = TimeUtils.getFormatBySecond(0);
        shisu.setText(averageSpeed);
        gongli1.setText("0.00");
        mSteps = 0;
        textViewTotalStep.setText("0");
        clearPositionPreferences();
        // Progress starts at 0 with mileag as its maximum; mileag is 0 until the term report
        // arrives.
        proger.setSesameValues(0,mileag);
    }

    public void dbhClo() {

    }

    /**
     * Empties the upload, full and flying tables; called on a new start and after a confirmed or
     * forced end.
     */
    private void clearDB() {
        Dbh.deleteUploadDB();
        Dbh.deleteAllDB();
        Dbh.deleteFlyingDB(); //清空飞点
    }

    /**
     * 获取围栏
     */
    Runnable geoFenceRunnable = new Runnable() {
        // Fetches the race settings with an empty parameter map; a thrown request sends "", which
        // geoFenceHandlerFunc shows as error 017.
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                Map<String, String> respMap = new ArrayMap<>();
                String url = Constant.getApiUrl() + "/config/1.0/getRaceSet.do";
                Log.d("接口", "geoFenceRunnable--url：" + url);
                String result = requestManager.requestPostBySyn(url, respMap);
                data.putString("result", result);
            } catch (Exception ex) {
                data.putString("result", "");
            }
            msg.setData(data);
            geoFenceHandler.sendMessage(msg);
        }
    };

    /**
     * Runs geoFenceHandlerFunc on the main looper, since it draws on the map.
     */
    private Handler geoFenceHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            geoFenceHandlerFunc(msg);
        }
    };

    int ass =0;

    /**
     * 跑步中页面
     */
    public void showViewRaceIng() {
        // Shows the running dashboard and the bottom bar and hides the home, result and fragment
        // views; it starts no services.
        rlRaceHomePage.setVisibility(View.GONE);
        rlRaceResult.setVisibility(View.GONE);
        llDashboardButton.setVisibility(View.VISIBLE);
        l1Bottom.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.VISIBLE);
        rlDashboard.setVisibility(View.VISIBLE);
        titleText.setText("跑步中");
        fragment.setVisibility(View.GONE);
    }

    /**
     * 跑步结果页面
     */
    public void showViewRaceResult() {
        // Shows the result panel over the dashboard and frees the start button for the next race.
        rlRaceHomePage.setVisibility(View.GONE);
        rlRaceResult.setVisibility(View.VISIBLE);
        llDashboardButton.setVisibility(View.GONE);
        l1Bottom.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.VISIBLE);
        rlDashboard.setVisibility(View.VISIBLE);
        titleText.setText("跑步结果");
        rlBtnStartRace.setClickable(true);
    }

    /**
     * 停止跑步
     */
    public void stopRace() {
        // Requires beforePosition to be set, which onActivityResult checks before calling it.
        // Services stop first, then the final duration, totals and pace are computed, the last
        // point is saved and marked red, and the one-off upload with status "2" sends the rest and
        // asks the server to end the race.
        stopRaceFunc();
        Log.d("测试14", "stopRace--停止跑步");
        long nowTimestamp = System.currentTimeMillis();
        // Elapsed time from startTimestamp, so time spent paused or killed between a start and a
        // restore counts too.
        long runTotalTime = nowTimestamp - startTimestamp; //本次跑步总时长
        String currentTime = TimeUtils.getFormatTime(runTotalTime);
        shichang.setText(currentTime);
        //下面计算总时常
        beforePosition.setRaceTimestamp(nowTimestamp);
        // Total time is overwritten with the stop time, but the last segment distance and time are
        // kept.
        beforePosition.setTotalTime(runTotalTime);
        beforePosition.setTotalStep(mSteps);
        refreshBean(beforePosition);
        refreshView(beforePosition);
        // Saves the last point again with its final time and steps; saveGPSStorage computes speed
        // from the kept segment fields.
        saveGPSStorage(beforePosition);
        setStopPosition(beforePosition.getNowLatLng());
        // "3" keeps the tabs usable and makes onResume show the result page.
        runRaceStatus = "3";//待停止服务器存完数据点
        oneUploadDataStatus = "2"; //停止跑步
        //上传库数据
        cachedThreadPool.execute(oneUploadDataRunnable);
    }

    /**
     * 恢复跑步轨迹
     */
    private void continueRace(String flag) {
        // Rebuilds a race from the full table: markers and track lines are drawn again,
        // beforePosition is rebuilt from the last row, and the step count takes the larger of the
        // stored preference and the last row. Flags "2" and "3" also move startTimestamp back by
        // the stored total time; flag "1" keeps it.
        runRaceStatus = "2";
        // Reads every row saved by saveGPSStorage for this race; the table is only cleared on a
        // new start or a confirmed or forced end.
        List<PositionModel> modelList = Dbh.queryAllDB(); //全量表
        Integer iCount = modelList.size();
        String msg2 = "恢复轨迹,全量数据库记录数：" + iCount + "条";
        Log.d("锁屏", msg2);
        if (iCount > 0) {
            String msg1 = "恢复轨迹,全量数据库记录数：" + iCount + "条";
            Log.d("测试5", msg1);
            Log.d("地图对象3", "aMap" + aMap);
            // Clears the map first so repeated restores do not stack duplicate lines; this also
            // removes fence polygons, which onResume draws again.
            aMap.clear(); //清除本次跑步数据
            for (int i = 0; i < iCount; i++) {
                JSONObject json = new JSONObject();
                // Row 0 gets the green start marker; each later row is joined to the one before it
                // by one line.
                if (i == 0) {
                    PositionModel firstModel = modelList.get(i);
                    double nowLatitude = firstModel.getLatitude();
                    double nowLongitude = firstModel.getLongitude();
                    LatLng nowLatLng = new LatLng(nowLatitude, nowLongitude);
                    //设置起点
                    setStartPosition(nowLatLng);
                } else {
                    PositionModel beforeModel = modelList.get(i - 1);
                    double beforeLatitude = beforeModel.getLatitude();
                    double beforeLongitude = beforeModel.getLongitude();
                    LatLng beforeLatLng = new LatLng(beforeLatitude, beforeLongitude);
                    PositionModel model = modelList.get(i);
                    double latitude = model.getLatitude();
                    double longitude = model.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    //绘制每次点位
                    drawOneLatLng(beforeLatLng, latLng);
                }
            }
            //获取最后需要重置的参数
            PositionModel lastModel = modelList.get(iCount - 1);
            // The last row holds the running totals at the last saved point.
            double latitude = lastModel.getLatitude();
            double longitude = lastModel.getLongitude();
            LatLng nowLatLng = new LatLng(latitude, longitude);
            double totalDistance = Double.valueOf(lastModel.getTotalDistance());
            //从config文件中获取总步数和数据库最后一行的总步数作比较
            String strTotalStep = sharedPreferences.getString("totalStep", null);
            // A missing preference is read as 0, so the database value wins.
            if(strTotalStep==null){
                strTotalStep="0";
            }
            // Preferences are written on every counted step and the rows only on accepted points,
            // so the preference is often the larger. Example: 1,200 stored and 1,150 in the last
            // row gives 1,200.
            int preferencesTotalSetp= Integer.valueOf(strTotalStep);
            int dbTotalSetp=Integer.valueOf(lastModel.getTotalStep());
            Log.i("步数测试","preferencesTotalSetp:"+preferencesTotalSetp+",dbTotalSetp:"+dbTotalSetp);
            if(preferencesTotalSetp>dbTotalSetp){
                mSteps=preferencesTotalSetp;
                Log.i("步数测试","preferencesTotalSetp>dbTotalSetp is true");
            }else{
                mSteps =dbTotalSetp;
                Log.i("步数测试","preferencesTotalSetp>dbTotalSetp is false");
            }
            // All three step sources continue from the restored count.
            stepDetectorCount=mSteps;
            stepAccelerometerCount=mSteps;
            stepOldAccelerometerCount=mSteps;
            // Stored total time in milliseconds at the last saved point.
            long lastRunTime = Long.valueOf(lastModel.getTotalTime());//上次跑步的总时长
            long nowTimestamp = System.currentTimeMillis();
            if (flag.equals("2") || flag.equals("3")) {
                //继续跑步修改 startTimestamp：当前时间戳-总时长
                long timestamp = nowTimestamp - lastRunTime;
                // Example: 600,000 ms stored means startTimestamp becomes now minus 10 minutes, so
                // the timer shows 10:00 and keeps counting.
                setStartTimestamp(timestamp);
            }
            // The last row's own time becomes the base of the next segment, so the first new fix
            // measures time from that row.
            long raceTimestamp = Long.valueOf(lastModel.getRaceTimestamp());
            beforePosition = new PositionBean();
            beforePosition.setNowLatLng(nowLatLng);
            // Segment fields start at 0, so the first new point gives a clean distance and pace.
            beforePosition.setDistance(0);
            beforePosition.setRaceTimestamp(raceTimestamp);
            beforePosition.setRaceTime(0);
            beforePosition.setTotalTime(lastRunTime);
            beforePosition.setTotalDistance(totalDistance);
            beforePosition.setTotalStep(mSteps);
            // Recomputes pace from the restored totals before saving to preferences and showing
            // them.
            refreshBean(beforePosition);
            savePositionPreferences(beforePosition);
            // Centers on the last point at zoom 18, as the locate button does.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(nowLatLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            refreshView(beforePosition);
        } else {
            // With no rows saved yet a continued race restarts its timer from now.
            if (flag.equals("2") || flag.equals("3")) {
                setStartTimestamp(System.currentTimeMillis());
            }
        }
    }

    /**
     * Keeps the start time in memory and in preferences under "startTimestamp"; this class only
     * reads the field.
     */
    private void setStartTimestamp(long timestamp) {
        startTimestamp = timestamp;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("startTimestamp", String.valueOf(timestamp));
        edit.apply();
        Log.d("测试18", "continueRace--startTimestamp：" + startTimestamp);
    }

    /**
     * 刷新 view
     *
     * @param bean 对象
     */
    private void refreshView(PositionBean bean) {
        // Shows distance in kilometres with two decimals, the progress against mileag, the pace
        // and the steps.
        Log.d("测试10", "绘制一次");
        String strTotalDistanceKM = String.format("%.2f", bean.getTotalDistanceKM()); //本次跑步总公里数
        gongli1.setText(strTotalDistanceKM);
        // mileag is compared directly with whole metres of total distance, so both must use the
        // same unit.
        Integer minMileage = mileag;//最少里程
        // The cast drops the fraction, so 1234.9 m becomes 1234.
        Integer intTotalDistance = (int) (bean.getTotalDistance());//总距离（米）
        //本次跑步总距离>0,最少里程>0
        if(intTotalDistance>0&&minMileage>0){
            // The progress stops at the minimum: 5,000 m against a minimum of 3,000 shows 3,000 of
            // 3,000. It is not changed while either value is 0.
            if (intTotalDistance>=minMileage) {
                proger.setSesameValues(minMileage,minMileage);
            }else{
                proger.setSesameValues(intTotalDistance,minMileage);
            }
        }
        // Pace is in seconds per kilometre, as set by refreshBean.
        String averageSpeed = TimeUtils.getFormatBySecond(bean.getAverageSpeed());
        shisu.setText(averageSpeed);
        String strTotalStep = String.valueOf(bean.getTotalStep());
        textViewTotalStep.setText(strTotalStep);
    }

    /**
     * 获取设备信息
     *
     * @return 解析json
     */
    public JSONObject getDeviceInfo() {
        // Describes the device for the start request: model, OS release, SDK level, brand, screen
        // size in pixels, the fixed app type "android" and the app version.
        String model = android.os.Build.MODEL;
        String os = android.os.Build.VERSION.RELEASE;
        String androidSdk = String.valueOf(Build.VERSION.SDK_INT);
        String versionName = getVersionName(getApplicationContext());
        String deviceName = android.os.Build.BRAND;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Example: a 1080 by 2340 screen gives "1080x2340".
        String newDisplay = screenWidth + "x" + screenHeight;
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("os", os);
            json.put("sdk", androidSdk);
            json.put("deviceName", deviceName);
            json.put("display", newDisplay);
            json.put("appType", "android");
            json.put("appVersion", versionName);

        } catch (Exception ex) {
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "015"));
        }
        Log.d("版本版本", json.toString());
        // If a put throws, the object may hold only the fields added before it.
        return json;
    }

    /**
     * 保存单点信息，包括保存到全量库和上传库
     *
     * @param beforePosition bean
     */
    private void saveGPSStorage(PositionBean beforePosition) {
        // Builds a PositionModel from the bean and the stored race id and inserts it into both the
        // full table (used by continueRace) and the upload table (drained by uploads). A database
        // error is reported to Bugly and shown as error 016.
        String token = sharedPreferences.getString("token", null);
        // A null id is stored as is; onLocationChanged stops tracking before this when the id is
        // null.
        String raceRecordId = sharedPreferences.getString("raceRecordId", null);

        String raceTimestamp = String.valueOf(beforePosition.getRaceTimestamp());
        double latitude = beforePosition.getNowLatLng().latitude;
        double longitude = beforePosition.getNowLatLng().longitude;
        long raceTime = beforePosition.getRaceTime();
        double distance = beforePosition.getDistance();
        // Speed is the pace of the last segment in seconds per kilometre. Example: 3,000 ms over
        // 10 m gives 3 s / 0.01 km = 300.
        double raceTimeSecond = raceTime / 1000.0;
        double distanceKM = distance / 1000;
        // A segment distance of 0 makes the quotient infinite, and the int cast below turns it
        // into Integer.MAX_VALUE.
        double dSpeed = raceTimeSecond / distanceKM;
        String speed = String.valueOf((int)dSpeed);
        String totalTime = String.valueOf(beforePosition.getTotalTime());
        // Total distance is stored as whole metres, with the fraction dropped.
        String totalDistance = String.valueOf((int) (beforePosition.getTotalDistance()));
        String totalStep = String.valueOf(beforePosition.getTotalStep());
        String msg = "raceRecordId:" + raceRecordId + "," +
                "raceTimestamp:" + raceTimestamp + "," +
                "longitude:" + longitude + "," +
                "latitude:" + latitude + "," +
                "speed:" + speed + "," +
                "totalDistance:" + totalDistance + "," +
                "totalStep:" + totalStep + "," +
                "totalTime:" + totalTime;
        Log.d("GPS保存", msg);
        PositionModel model = new PositionModel();
        model.setRaceRecordId(raceRecordId);
        model.setRaceTimestamp(raceTimestamp);
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        model.setSpeed(speed);
        model.setTotalDistance(totalDistance);
        model.setTotalStep(totalStep);
        model.setTotalTime(totalTime);
        try {
            // 新增数据
            long allDBId = Dbh.insertAllDB(model);
            Log.e("测试4", "全量库插入id:" + allDBId);
            // If the full-table insert throws, the upload insert is skipped, so the two tables
            // stay the same for that point.
            long uploadDBId = Dbh.insertUploadDB(model);
            Log.e("跑步", "上传库插入id:" + uploadDBId);
        } catch (Exception ex) {
            Log.e("跑步", "数据库异常");
            // 上报异常
            CrashReport.postCatchedException(ex);
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "016"));
        }
    }

    private void stopRaceByTimeThreshold() {
        // Stops every service, but unlike stopRace it sends no final upload and no end request, so
        // the race id and stored rows stay for the server's next start reply.
        stopRaceFunc();
        // 2,400,000 ms / 1000 = 2400 s, / 60 = 40 minutes, shown in the dialog.
        int timeThresholdMinute = (int) (timeThreshold / 1000.0) / 60;
        showAlertDialogTimeThreshold("关闭", "跑步最长时间(" + timeThresholdMinute + "分钟)已到");
    }

    private void showAlertDialogTimeThreshold(String btnText, String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog shows the home page, matching the runRaceStatus "1"
                        // set by the timer.
                        showViewRaceHomePage();
                    }
                })
                .show();
    }

    /**
     * Receiver for screen on and off; its onReceive is empty.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为仅设备定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        //设置是否单次定位,此处改成多次定位
        mLocationOption.setOnceLocation(false);
        //设置定位场景为运动
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置发起定位请求的时间间隔
        mLocationOption.setInterval(3000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /**
     * 设置定位样式
     */
    private void getStyleLocation() {
        // Blue dot shown every 3 s in follow mode without centering the map, with transparent
        // accuracy stroke and fill. The map's own locate button is hidden in favor of the ding
        // button.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(3000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        //设置蓝点的描边颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //设置蓝点的填充色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        //设置定位蓝点的定位模式
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        //显示定位蓝点
        myLocationStyle.showMyLocation(true);
        // The style must be applied after the options above; later changes to it are only picked
        // up when setMyLocationStyle runs again.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);

    }

    //高德定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Handles each AMap fix. Errors only show a toast. A missing race id stops tracking. The
        // first fix of a race only sets beforePosition. Later fixes are counted and accepted only
        // when past the opening points, a step arrived since the last point, they moved more than
        // 1 m with accuracy below the limit, and the phone is inside the fences.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // The id is read from preferences on every fix, so clearing it at a race end stops
                // tracking on the next fix.
                String raceRecordId = sharedPreferences.getString("raceRecordId", null);
                Log.d("锁屏品", "raceRecordId" + raceRecordId);
                if (raceRecordId == null) {
                    // Tracking stops and the result page shows when a fix arrives after the id was
                    // cleared.
                    stopRaceFunc();
                    runRaceStatus = "1";
                    showViewRaceResult();
                    showAlertDialog("关闭", "非常抱歉，跑步参数为空，请退出APP重新进入！");
                    return;
                }
                LatLng nowLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                long currentTime = System.currentTimeMillis(); //当前定位时间戳
                Log.d("锁屏", "onLocationChanged");
                // beforePosition is null after a new start, so the first fix becomes the base
                // point without a line, a marker or a stored row.
                if (beforePosition == null) {
                    Log.d("测试10", "onLocationChanged--beforePosition为空");
                    // 第一次
                    beforePosition = new PositionBean();
                    beforePosition.setNowLatLng(nowLatLng);
                    beforePosition.setRaceTimestamp(currentTime);
                    // Centers the map on the first fix at zoom 18.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(nowLatLng));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                } else {
                    // Accuracy is the radius in metres reported by AMap; larger values mean a
                    // weaker fix.
                    float accuracy = aMapLocation.getAccuracy();
                    LatLng beforeLatLng = beforePosition.getNowLatLng();
                    // 前后两次定位距离/米
                    double nowDistance = AppUtils.getDistance(beforeLatLng, nowLatLng);
                    // The debug message runs three table count queries on every fix.
                    String msg2 = "总第" + raceTotalIndex + "点，nowDistance:" + nowDistance + ",accuracy:" + accuracy;
                    Log.d("测试", msg2);
                    String msg = "总" + raceTotalIndex + "有效" + raceIndex + "距离" + (int) nowDistance
                            + "上传库数据" + Dbh.queryUploadDB().size() + "全库数据" + Dbh.queryAllDB().size()
                            + "上传次数" + uploadTotalIndex + "飞点库" + Dbh.queryFlyingDB().size();
                    Log.d("飞点", msg);
                    //抛弃开始的前几个点
                    if (raceTotalIndex > Constant.START_RACE_INIT_POSITION_COUNT) {
                        String msg1 = "总" + raceTotalIndex + "点，大于开始抛弃点3点";
                        Log.d("飞点", msg1);
                        // Fixes that pass the opening count but arrive with no step since the last
                        // accepted point are dropped, and the segment's base time is left
                        // unchanged.
                        if (isDynamic) {
                            // Needs a move over 1 m and an accuracy radius below
                            // Constant.MAX_POSITION_ACCURACY; both fail the same way.
                            if (nowDistance > 1&& accuracy < Constant.MAX_POSITION_ACCURACY){
                                String msg3 = "总" + raceTotalIndex + "点距离" + nowDistance + "米大于1米，位置精度半径" + accuracy + "小于500";
                                Log.d("飞点", msg3);
                                // Cleared before the fence check, so a point dropped outside the
                                // fences also needs a new step before the next one is tried.
                                isDynamic =false;
                                // isGeoFence is written by mGeoFenceReceiver on fence events; it
                                // starts as true and keeps its last value between races.
                                if (isGeoFence) {
                                    raceIndex += 1; //有效点
                                    String msg4 = "总" + raceTotalIndex + "点有效" + raceIndex + "点，围栏内";
                                    Log.d("飞点", msg4);
                                    //第一次定位
                                    if (isFirstLoc) {
                                        Log.d("飞点", "第一次返回位置，纬度:" + nowLatLng.latitude + "经度：" + nowLatLng.longitude);
                                        // Puts the green marker on the first accepted point of a
                                        // race, not on the base fix, which got no marker.
                                        setStartPosition(nowLatLng);
                                        isFirstLoc = false;
                                    }
                                    // 完善信息
                                    beforePosition = completeMoveGpsData(nowLatLng, currentTime);
                                    // The updated bean is saved to both tables and the new segment
                                    // is drawn from the previous point to the new one.
                                    saveGPSStorage(beforePosition);
                                    drawOneLatLng(beforePosition.getBeforeLatLng(), beforePosition.getNowLatLng());

                                } else {
                                    String msg4 = "在围栏外--总" + raceTotalIndex + "点抛弃";
                                    Log.d("飞点", msg4);
                                    // Points outside the fences are counted and dropped, and the
                                    // base time moves to now, so the next segment does not get
                                    // extra time.
                                    geoCount++;
                                    String msg5 = "围栏外抛弃" + geoCount + "个点";
                                    setTextViewParams(msg5);
                                    // Only the time moves; the base position stays, so the next
                                    // accepted segment is measured from the last point inside the
                                    // fences.
                                    beforePosition.setRaceTimestamp(currentTime);
                                }
                            } else {
                                String msg30 = "距离小于1米--总" +
                                        "" + raceTotalIndex + "点抛弃";
                                Log.d("飞点", msg30);
                                // A move under 1 m or a weak fix is dropped and the base time
                                // moves to now.
                                beforePosition.setRaceTimestamp(currentTime);
                            }
                        } else {
                            String msg44 = "总" + +raceTotalIndex +
                                    "点，手机未移动，抛弃";
                            Log.d("测试13", msg44);
                        }
                    } else {
                        String msg14 = "总" + +raceTotalIndex +
                                "点，开始3点抛弃";
                        Log.d("飞点", msg14);
                    }
                }
                // Counts every successful fix after the base fix, accepted or not;
                // Constant.START_RACE_INIT_POSITION_COUNT compares against it to drop the opening
                // fixes.
                raceTotalIndex += 1;
            } else {
                Log.e("测试4", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // A failed fix shows a long toast each time, every 3 s while failures continue,
                // and leaves the counters unchanged.
                Toast.makeText(getApplicationContext(),"定位失败",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows an out-of-bounds dialog whose button only closes it.
     */
    private void chujieDiog() {
        new AlertDialog.Builder(this).setTitle("你出界了兄dei！").setMessage("你出界了。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void fragmentReplace(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever fragment is in R.id.fragment, so only one tab or the countdown is
        // shown at a time.
        transaction.replace(R.id.fragment, fragment);
        // Allows committing after onSaveInstanceState, which network handlers can reach while the
        // activity is stopped; the change may be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 退出时间
     */
    Handler hand = new Handler() {
        // Created without a looper argument, so it uses the looper of the thread that builds the
        // activity; any message clears the pending back press.
        @Override
        public void handleMessage(Message msg) {
            isExit = false;
        }
    };

    public void exit() {
        // The first back press only sets isExit and shows a toast, and hand clears it two seconds
        // later. When isExit is still set, the activity finishes and the process ends with
        // System.exit.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            hand.sendEmptyMessageDelayed(EMPTY_MSG, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses only go to exit(), and super.onKeyDown is not called for them; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 根据功能开关切换页面和底部按钮
     */
    public void closeGongneng(String isOpenRace) {
        // Picks the page set for the server switch: "0" shows only results, community and me, "1"
        // shows the race home with the map, "2" shows management. Any other value only hides the
        // wait layout and shows the bars.
        waitLayout.setVisibility(View.GONE);
        l1Bottom.setVisibility(View.VISIBLE);
        rlTop.setVisibility(View.VISIBLE);
        if (isOpenRace.equals("0")) {
            llDashboardButton.setVisibility(View.GONE);
            rlRaceHomePage.setVisibility(View.GONE);
            titleText.setText("成绩");
            rlDashboard.setVisibility(View.GONE);
            fragment.setVisibility(View.VISIBLE);
            fragmentReplace(resultsfragment);
            rlBtnMovement.setSelected(false);
            rlBtnMovement.setVisibility(View.GONE);
            rlBtnManagement.setSelected(false);
            rlBtnManagement.setVisibility(View.GONE);
            rlBtnResults.setSelected(true);
            rlBtnResults.setVisibility(View.VISIBLE);
            rlBtnCommunity.setSelected(false);
            rlBtnCommunity.setVisibility(View.VISIBLE);
            rlBtnMe.setSelected(false);
            rlBtnMe.setVisibility(View.VISIBLE);
            rlVersionTop.setVisibility(View.GONE);
        } else if (isOpenRace.equals("1")) {
            // The map view is resumed here because the race home page shows it as soon as the
            // profile arrives.
            mMapView.onResume();
            rlRaceHomePage.setVisibility(View.VISIBLE);
            titleText.setText("首页");
            rlDashboard.setVisibility(View.GONE);
            fragment.setVisibility(View.GONE);
            rlBtnMovement.setSelected(true);//第一次进入默认选中
            rlBtnMovement.setVisibility(View.VISIBLE);
            rlBtnManagement.setSelected(false);
            rlBtnManagement.setVisibility(View.GONE);
            rlBtnResults.setSelected(false);
            rlBtnResults.setVisibility(View.VISIBLE);
            rlBtnCommunity.setSelected(false);
            rlBtnCommunity.setVisibility(View.VISIBLE);
            rlBtnMe.setSelected(false);
            rlBtnMe.setVisibility(View.VISIBLE);
            rlVersionTop.setVisibility(View.VISIBLE);
        } else if (isOpenRace.equals("2")) {
            // The management page also hides the results tab.
            llDashboardButton.setVisibility(View.GONE);
            rlRaceHomePage.setVisibility(View.GONE);
            titleText.setText("管理");
            rlDashboard.setVisibility(View.GONE);
            fragment.setVisibility(View.VISIBLE);
            fragmentReplace(managementFragment);

            rlBtnMovement.setSelected(false);
            rlBtnMovement.setVisibility(View.GONE);
            rlBtnManagement.setSelected(true);
            rlBtnManagement.setVisibility(View.VISIBLE);
            rlBtnResults.setSelected(false);
            rlBtnResults.setVisibility(View.GONE);
            rlBtnCommunity.setSelected(false);
            rlBtnCommunity.setVisibility(View.VISIBLE);
            rlBtnMe.setSelected(false);
            rlBtnMe.setVisibility(View.VISIBLE);
            rlVersionTop.setVisibility(View.GONE);
        }
    }

    /**
     * 处理围栏数据
     *
     * @param msg
     */
    private void geoFenceHandlerFunc(Message msg) {
        // Each fence reply registers the receiver and makes a new GeoFenceClient before parsing,
        // so the fences below are added to this new client.
        initGeoFence(); //注册围栏
        String resultJson = msg.getData().getString("result");
        // null and "" both show error 017; "" comes from a thrown request.
        if (resultJson != null) {
            if (!resultJson.equals("")) {
                try {
                    // The new client has no fences yet, so this removal changes nothing on it.
                    mGeoFenceClient.removeGeoFence();
                    JSONObject json = new JSONObject(resultJson);
                    // Expects "result.fenceList", where each fence has a "fenceName" and a
                    // "detail" array of points with latitude and longitude as strings.
                    JSONObject jsonResult = (JSONObject) json.get("result");

                    JSONArray fenceList = jsonResult.getJSONArray("fenceList");
                    // Stored so the receiver can tell when every fence has reported an exit.
                    geoFenceCount = fenceList.length();
                    String fenceCountMsg = "geofenceHandler--围栏个数：" + geoFenceCount;
                    Log.d("围栏", fenceCountMsg);
                    // Replaced for each reply, so onResume redraws only the latest fences.
                    geoFenceList = new ArrayList<List<LatLng>>();
                    for (int i = 0; i < fenceList.length(); i++) {
                        JSONObject fence = fenceList.getJSONObject(i);
                        JSONArray detail = fence.getJSONArray("detail");
                        // The fence name becomes the custom id of the AMap fence and arrives as
                        // "customId" in its broadcasts.
                        String fenceName = fence.getString("fenceName");
                        List<DPoint> points = new ArrayList<DPoint>();
                        List<LatLng> latLngList = new ArrayList<LatLng>();
                        for (int j = 0; j < detail.length(); j++) {
                            JSONObject point = detail.getJSONObject(j);
                            // Coordinates are parsed from strings; a bad value throws
                            // NumberFormatException and shows error 018.
                            LatLng latLng = new LatLng(Double.parseDouble(point.getString("latitude")), Double.parseDouble(point.getString("longitude")));
                            points.add(new DPoint(latLng.latitude, latLng.longitude));
                            latLngList.add(latLng);
                        }

                        geoFenceList.add(latLngList);

                        // Adds each polygon fence with its points; the result arrives in
                        // fenceListener.
                        mGeoFenceClient.addGeoFence(points, fenceName);
                        Log.d("围栏", "geofenceHandler--添加围栏：" + fenceName);
                    }

                    // Polygons are drawn once all fences are parsed.
                    drawGeoFenceView(geoFenceList);
                    // Has no effect on the running request; it only removes handler posts of that
                    // runnable.
                    geoFenceHandler.removeCallbacks(geoFenceRunnable);

                } catch (Exception ex) {
                    showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "018"));
                }
            } else {
                showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "017"));
            }
        } else {
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "017"));
        }
    }

    /**
     * 绘制围栏面积
     *
     * @param geoFences List<List<LatLng>>围栏个数
     */
    private void drawGeoFenceView(List<List<LatLng>> geoFences) {
        try {
            int iCount = 0;
            // Draws each fence as a polygon with an 8 px blue border and a light blue fill at
            // alpha 50 of 255; polygons stay until aMap.clear().
            for (List<LatLng> latLngList : geoFences) {
                iCount += 1;
                //绘制围栏多边形
                PolygonOptions polygonOptions = new PolygonOptions();
                for (LatLng latlng : latLngList) {
                    polygonOptions.add(latlng);
                }
                polygonOptions.strokeWidth(8)
                        .strokeColor(Color.argb(255, 30, 144, 255))
                        .fillColor(Color.argb(50, 135, 206, 250));
                aMap.addPolygon(polygonOptions);
                Log.d("围栏", "drawGeoFenceView--围栏:" + iCount);
            }
        } catch (Exception ex) {
            // Drawing errors show error 019; polygons drawn before the failure stay on the map.
            showAlertDialog("关闭", String.format("网络故障(%s)，请稍后再试！", "019"));
        }
    }

    /**
     * 注册围栏广播
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fence broadcasts carry "event" and "customId"; connectivity broadcasts also reach
            // this receiver but are only logged.
            Log.d("围栏", "mGeoFenceReceiver--intent.getAction()：" + intent.getAction());
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                // A fence broadcast without extras would make bundle null here.
                int status = bundle.getInt("event");
                String customId = bundle.getString("customId");
                Log.d("围栏2", "customId:" + customId);
                // STATUS_IN marks the phone as inside. STATUS_OUT raises geoFenceTriggerCount and
                // reports outside only once the count reaches the number of fences, so leaving one
                // of several fences does not alarm. STATUS_LOCFAIL is only logged.
                switch (status) {
                    case GeoFence.STATUS_IN:
                        Log.d("围栏", "进围栏");
                        setTextViewParams("进围栏---");
                        // One entry is enough to mark the phone inside; geoFenceTriggerCount is
                        // not reset, so earlier exits keep counting.
                        isGeoFence = true;
                        break;
                    case GeoFence.STATUS_OUT:
                        Log.d("围栏", "出围栏");
                        // Example: with 2 fences, the first exit gives 1 of 2 and no alarm, and
                        // the second gives 2 of 2 and raises the alarm.
                        geoFenceTriggerCount++;
                        Log.d("围栏2", "geoFenceTriggerCount：" + geoFenceTriggerCount + ",geoFenceCount:" + geoFenceCount);
                        //如果触发次数大于等于围栏数，则认为出围栏
                        if (geoFenceTriggerCount >= geoFenceCount) {
                            // geoFenceCount is 0 until the fence reply arrives, so any exit before
                            // that counts as outside.
                            Log.d("围栏", "触发个数大于围栏数，判断超出围栏");
                            setTextViewParams("出围栏--触发个数大于围栏数");
                            alertOutGeoFence();
                            // Points are dropped until an entry event sets this back to true.
                            isGeoFence = false;
                        } else {
                            Log.d("围栏", "触发个数小于围栏数");
                            setTextViewParams("出围栏--触发个数小于围栏数--不报警");
                            isGeoFence = true;
                        }
                        break;
                    // Location failures for fences do not change isGeoFence.
                    case GeoFence.STATUS_LOCFAIL:
                        Log.d("围栏", "定位失败");
                        break;
                }
            }
        }
    };

    /**
     * 地理围栏事件监听
     */
    GeoFenceListener fenceListener = new GeoFenceListener() {

        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode,
                                             String customId) {
            // Only logs whether AMap accepted each added fence; failures are not retried.
            if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                Log.d("添加围栏成功", "添加围栏成功");
            } else {
                Log.d("添加围栏失败", "添加围栏失败");
            }
        }
    };
    int iCont = 0;

    private int mStepLen = 50;

    /**
     * Seeds all three step counters with mSteps, so counting continues from a restored total. With
     * stepFlag "1" it registers the hardware step detector; otherwise it registers both
     * StepSensorAcceleration (counted through Step()) and the peak detector in
     * mSensorEventListener.
     */
    private void startStepCount() {
        stepDetectorCount=mSteps;
        stepAccelerometerCount=mSteps;
        stepOldAccelerometerCount=mSteps;
        if(stepFlag.equals("1")){
            // mSensorManager may be null after stopStepCount, so it is fetched again.
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            }
            Sensor mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            // SENSOR_DELAY_FASTEST delivers events as fast as the sensor allows; each detector
            // event is one step.
            mSensorManager.registerListener(mSensorEventListener, mStepDetector, SensorManager.SENSOR_DELAY_FASTEST);
        }else{
            Log.e("步步数测试", "注册加速度，mSteps" + mSteps);
            // Only the StepSensorAcceleration count (Step()) feeds mSteps when stepFlag is "2";
            // the peak detector count is kept and logged.
            initOldAcceleration();
            initNewAcceleration();
        }
    }

    /**
     * Registers mSensorEventListener on the accelerometer with the fastest rate; with no
     * accelerometer a toast shows and the activity finishes.
     */
    private void initNewAcceleration() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        }

        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (sensor == null) {
            Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support ACCELEROMETER", Toast.LENGTH_LONG).show();
            finish();
        }

        // This call runs even after finish(), with a null sensor when none exists.
        mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Unregisters the listener from every sensor and clears the manager, then stops
     * StepSensorAcceleration and OrientSensor when they were created.
     */
    private void stopStepCount() {
        if(mSensorManager!=null){
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorManager=null;
        }
        if (mStepSensor != null) {
            suspendSensor();
        }
    }

    /**
     * Called by StepSensorAcceleration for each step it finds; stepNum is ignored and the local
     * counter is increased by 1.
     */
    @Override
    public void Step(int stepNum) {
        // Counts even when stepFlag is "1", but only "2" shows the value and writes mSteps.
        stepOldAccelerometerCount++;
        Log.e("步步测试","Step--stepFlag："+stepFlag+",stepOldAccelerometerCount:"+stepOldAccelerometerCount);
        if(stepFlag.equals("2")){
            setTotalStep(stepOldAccelerometerCount);
        }
    }
    /**
     * Handles both sensor types. A step-detector event with value 1.0 counts one step.
     * Accelerometer events feed a peak detector that averages the three axes, finds turning points
     * and counts a step when a swing is large, similar in size to the last one, and more than 500
     * ms after the previous step.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            //计步器事件
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                // The step detector reports 1.0 for each step; other values are ignored.
                if (event.values[0] == 1.0) {
                    stepDetectorCount += 1;
                    String stepMsg = "一次有效计步数据" + event.values[0];
                    Log.e("AmapErr", stepMsg);
                    // The detector count only becomes mSteps in mode "1".
                    if (stepFlag.equals("1")) {
                        Log.e("步数测试", "计步器数：" + stepDetectorCount);
                        setTotalStep(stepDetectorCount);
                    }
                }
            }
            if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {

                float vSum = 0;
                for (int i=0 ; i<3 ; i++) {
                    // Maps each axis value to a scaled value around mYOffset; the three results
                    // are averaged below.
                    final float v = mYOffset + event.values[i] * mScale[1];
                    vSum += v;
                }
                // Only channel 0 is used, so every detector array is read and written at index 0.
                int k = 0;
                float v = vSum / 3;

                // Direction of change since the last sample: 1 rising, -1 falling, 0 equal.
                float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
                // A sign flip means the last sample was a peak (direction now falling) or a trough
                // (now rising); a flat sample gives 0, which does not match a flip.
                if (direction == -mLastDirections[k]) {
                    // Direction changed
                    int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
                    // The last sample is saved as the new extreme of that type before the swing to
                    // the opposite extreme is measured.
                    mLastExtremes[extType][k] = mLastValues[k];
                    // Swing between the newest peak and trough.
                    float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

                    // Example: with SENSITIVITY 10, a swing of 12 is tested further and a swing of
                    // 8 is ignored but still stored as mLastDiff.
                    if (diff > SENSITIVITY) {
                        // Example: last swing 15 and new swing 12: 12 > 10 and 15 > 4, so both
                        // size tests pass.
                        boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                        boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                        // Rejects the extreme type opposite to the last match, so a peak and the
                        // trough right after it are not counted as two steps.
                        boolean isNotContra = (mLastMatch != 1 - extType);

                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                            endAccelerometer=System.currentTimeMillis();
                            // At least 500 ms between counted steps, so at most two steps a
                            // second; a swing sooner than that changes neither the count nor
                            // mLastMatch.
                            if(endAccelerometer-startAccelerometer>500){
                                stepAccelerometerCount++;
                                // The peak detector count only becomes mSteps when stepFlag is
                                // "3"; in other modes it is only kept and logged by the timer.
                                if (stepFlag.equals("3")) {
                                    setTotalStep(stepAccelerometerCount);
                                }
                                mLastMatch = extType;
                                startAccelerometer=endAccelerometer;
                            }
                        }
                        else {
                            // A swing that fails the size or type tests clears the last match, so
                            // the next extreme of either type can count.
                            mLastMatch = -1;
                        }
                    }
                    // Stored for every swing over SENSITIVITY, accepted or not, as the base for
                    // the next comparison.
                    mLastDiff[k] = diff;
                }
                mLastDirections[k] = direction;
                mLastValues[k] = v;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Single point where a step source updates the race: it sets mSteps, marks the phone as moving
     * for onLocationChanged, shows the count and saves it under "totalStep" for continueRace.
     */
    private void setTotalStep(int stepNum) {
        mSteps = stepNum;
        // Each counted step allows one more location point; see isDynamic.
        isDynamic = true;
        textViewTotalStep.setText(""+ stepNum);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Written on every step with apply, so the latest count is in storage even between saved
        // track rows.
        edit.putString("totalStep", String.valueOf(stepNum));
        edit.apply();
        Log.d("步数", "mSteps:" + mSteps);
    }
    /**
     * Orientation callback from OrientSensor; the value is ignored.
     */
    @Override
    public void Orient(int orient) {

    }

    /**
     * Creates and registers StepSensorAcceleration and OrientSensor with this activity as both
     * callbacks; a failed registration only shows a toast.
     */
    public void initOldAcceleration() {
        mStepSensor = new StepSensorAcceleration(this, this);
        if (!mStepSensor.registerStep()) {
            Toast.makeText(this, "计步功能不可用！", Toast.LENGTH_SHORT).show();
        }
        mOrientSensor = new OrientSensor(this, this);
        if (!mOrientSensor.registerOrient()) {
            Toast.makeText(this, "方向功能不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    public void cancellationSensor() {
    }

    /**
     * Called from stopStepCount only when mStepSensor exists; mOrientSensor is created right after
     * it in initOldAcceleration.
     */
    public void suspendSensor() {
        mStepSensor.unregisterStep();
        mOrientSensor.unregisterOrient();
    }

    /**
     * Creates and registers both sensors again, but only when mStepSensor already exists.
     */
    public void stateSensor() {
        if(mStepSensor!=null){
            mStepSensor = new StepSensorAcceleration(this, this);
            if (!mStepSensor.registerStep()) {
                Toast.makeText(this, "计步功能不可用！", Toast.LENGTH_SHORT).show();
            }
            mOrientSensor = new OrientSensor(this, this);
            if (!mOrientSensor.registerOrient()) {
                Toast.makeText(this, "方向功能不可用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the detector's offset and scale for a 480-unit range: mYOffset is 240, and mScale[1] is
     * -240 divided by SensorManager.MAGNETIC_FIELD_EARTH_MAX. Only mScale[1] is used by the
     * detector; mScale[0] uses twice the standard gravity instead.
     */
    private void initAccelerometer() {
        mYOffset = 480 * 0.5f;
        mScale[0] = - (480* 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        // The negative scale flips the sign of the axis values, which reverses the order of peaks
        // and troughs.
        mScale[1] = - (480 * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
    }
}
