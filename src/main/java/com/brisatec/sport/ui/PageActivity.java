/*
 * Splash screen that first checks the install-unknown-apps right and the location and storage
 * permissions, then fetches the app config on a worker thread. The reply comes back to
 * pageHandlerFunc on the main thread, which stores the ad URL and the isShow flag and compares the
 * installed version name with the server's. A newer server version raises an update dialog.
 * Accepting it downloads an APK into the public Downloads folder through DownloadAsyncTask, checks
 * that the APK's package name and signatures match this app, and hands it to the system installer.
 * On every other path runmain waits one second and then either shows the ad for two seconds
 * through runisShow or goes straight to MainActivity, finishing this activity. Settings screens
 * return through onActivityResult, which restarts the whole permission check.
 */
package com.brisatec.sport.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.httpClient.RequestManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageActivity extends Activity  {
    private PageActivity page;
    private RequestManager requestManager;
    private ImageView page_image_view;
    /**
     * Ad flag from the config reply. With 1, runmain shows the ad; any other value, including the
     * default 0 kept when the config call fails, goes straight to MainActivity. It is written on
     * the main thread and read on runmain's worker thread.
     */
    private int isShow = 0;
    /**
     * Ad image URL from the config reply, read by runisShow; it stays null until pageHandlerFunc
     * sets it.
     */
    private String advertising = null;
    /**
     * Filled on runisShow's worker thread and shown by updateBarHandler on the main thread; it is
     * null when the image download or decode failed.
     */
    Bitmap adBitmap = null;
    /**
     * Created in downLoadApk, shown in onPreExecute, advanced in onProgressUpdate and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pd;

    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/beili/";
    private static final String FILE_NAME = FILE_PATH + "北里体育.apk";

    private static final int INSTALL_TOKEN = 1; // 安装权限申请
    private final int permissionRequestCode = 200; // 读写权限
    private final int installRequestCode = 201; // 安装权限申请

    /**
     * init6Permission checks these one by one; when any is missing, the whole list is requested
     * again, not only the missing entries.
     */
    static final String[] permissionList = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //需要申请权限的列表

    List<String> unPermissionList = new ArrayList<>();
    //拒绝时显示选择话框
    AlertDialog mPermissionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        // Init must follow setContentView because it looks up page_image_view. It also sets
        // requestManager before initPermission, which can start runpage at once, and runpage uses
        // it.
        Init();
        page = this;
    }

    private void Init() {
        page_image_view = (ImageView) findViewById(R.id.page_image_view);
        requestManager = RequestManager.getInstance(this);
        initPermission();
    }

    /**
     * Builds a device description as JSON; for example, a 1080 by 1920 screen gives display
     * "1080x1920". Latitude and longitude are sent as "0" and the phone identity fields as empty
     * strings.
     */
    public JSONObject getEquipment(){
        String model = android.os.Build.MODEL;
        String os = android.os.Build.VERSION.RELEASE;
        String sdk = android.os.Build.VERSION.SDK;
        String device_name = android.os.Build.BRAND;
        // 分辨率
        Display display = getWindowManager().getDefaultDisplay();
        int dw = display.getWidth();
        int dh = display.getHeight();
        String latitude = "0";
        String longitude = "0";
        String display_text = dw + "x" + dh;
        TelephonyManager ts = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);// 获取系统服务
        String imei = "";
        String telephone_number = "";
        String providers_name = null;
        String uuid = "";
        String user_phone_name = "";
        String local_phone_model = "";
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        JSONObject json = new JSONObject();

        try {
            json.put("display", display_text);

            json.put("imei", imei);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("model", model);
            json.put("os", os);
            // providers_name is null, and org.json's put removes the key for a null value, so the
            // object has no providers_name entry.
            json.put("providers_name", providers_name);
            json.put("sdk", sdk);
            json.put("telephone_number", telephone_number);
            json.put("uuid", uuid);
            json.put("device_name", device_name);
            json.put("user_phone_name", user_phone_name);
            json.put("local_phone_model", local_phone_model);
            // getLanguage gives the lower-case language code, such as "zh" or "en".
            json.put("language",language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Start of the startup chain, and run again each time a settings screen returns. From Android
     * 8 on, the install-unknown-apps right is checked first, and the permission group only after
     * that right is granted.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // 8.0以上需要动态申请安装权限
            {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (b) {
                    Log.d("权限", "android 8 安装apk权限已开");
                    init6Permission();
                } else {
                    Log.d("权限1", "android 8 安装apk权限未开");
                    // The answer arrives in onRequestPermissionsResult under installRequestCode,
                    // 201.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, installRequestCode);
                }
            } else {
                init6Permission();
            }
        }else{
            // Below Android 6 permissions are granted at install time, so the config request
            // starts right away.
            new Thread(runpage).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("权限2", "onRequestPermissionsResult--requestCode：" + requestCode);
        // Dispatches on the code given to requestPermissions: 200 for the location and storage
        // group, 201 for the install right.
        switch (requestCode) {
            case permissionRequestCode: // 读写权限回调
                boolean hasPermissionDismiss = false;//有权限未开启
                for (int i = 0; i < grantResults.length; i++) {
                    // -1 is PackageManager.PERMISSION_DENIED, and one denied entry is enough to
                    // show the dialog. An empty grantResults leaves the flag false and goes on to
                    // runpage.
                    if (grantResults[i] == -1) {
                        hasPermissionDismiss = true;
                    }
                }
                //如果有权限没有被允许
                if (hasPermissionDismiss) {
                    showPermissionDialog();//跳转到系统设置权限页面，或者直接关闭页面，不让他继续访问
                } else {
                    //全部权限通过，可以进行下一步操作。。。
                    new Thread(runpage).start();
                }
                break;
            case installRequestCode: //安装权限回调
                // An empty result counts as denied here. The user is sent to the unknown-sources
                // settings screen, and code 203 brings control back to initPermission. A granted
                // result goes on to the permission group.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent installSetting = new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(installSetting, Constant.RESULT_CODE_PERMISSION);
                } else {
                    init6Permission();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("测试16", "onActivityResult--resultCode:" + resultCode);
        // Both settings screens opened here use Constant.RESULT_CODE_PERMISSION, and resultCode is
        // ignored. The whole check reruns from the top, so a permission that is still denied
        // brings back the same request or dialog.
        if (requestCode == Constant.RESULT_CODE_PERMISSION) {
            // 8.0应用安装权限回调
            initPermission();
        }
    }

    /**
     * The dialog is built once and reused on later denials. Settings opens this app's details page
     * for a result, so returning lands in onActivityResult and checks again. Cancel only closes
     * the dialog and starts no further step.
     */
    private void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivityForResult(intent, Constant.RESULT_CODE_PERMISSION);
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelPermissionDialog();
                                }
                            })
                    .create();
        }
        mPermissionDialog.show();
    }

    /**
     * Called from both buttons, so mPermissionDialog is already built here.
     */
    private void cancelPermissionDialog() {
        //关闭
        mPermissionDialog.cancel();
    }

    String downloadUrl = "";
    String mPackName = "com.brisatec.sport";  // 应用的包名

    /**
     * Collects the denied entries of permissionList into unPermissionList. If none are denied it
     * starts runpage directly; otherwise the answer comes back to onRequestPermissionsResult with
     * code 200.
     */
    private void init6Permission() {
        //1 获取权限列表，判断是否有权限未打开，没有打开就申请
        unPermissionList.clear();
        for (String permission : permissionList) {
            //2 使用 ContextCompat.checkSelfPermission(),方法会自动判断是否开启权限并返回
            int permissionStatus = ContextCompat.checkSelfPermission(this, permission);
            Log.d("权限", permission + "，permissionStatus：" + permissionStatus);
            //3 未开启权限的，以申请列表的形式显示
            if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                //添加到，未开启权限列表中
                unPermissionList.add(permission);
                Log.d("权限", permission + "权限未开");
            }
        }
        //4 如果申请列表大于0个权限说明有权限未开启，就弹出系统信息框，，如果为0就继续操作，进行正常逻辑。
        if (unPermissionList.size() > 0) {
            // Already granted entries come back granted without a prompt, so grantResults still
            // lines up with the full list.
            ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
        } else {
            //这里是权限已经全部打开之后，需要编写逻辑 。。。。。
            new Thread(runpage).start();
        }
    }

    /**
     * Runs on a worker thread because requestPostBySyn blocks. The reply reaches the main thread
     * through pageHandle under the key "value". On an exception nothing is sent and startup goes
     * on through runmain, as if no update were offered.
     */
    Runnable runpage = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                // The config endpoint is called with an empty parameter map.
                Map<String, String> RespMap = new HashMap<String, String>();
                String url = Constant.getApiUrl()+"/config/1.0/getConfig.do";
                Log.d("接口","runpage--url："+url);
                String result = requestManager.requestPostBySyn(url, RespMap);
                data.putString("value", result);
                msg.setData(data);
                // sendMessage hands the reply to pageHandle, so pageHandlerFunc runs on the main
                // thread, where dialogs and views may be touched.
                pageHandle.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("我報錯了", "報錯了");
                new Thread(runmain).start();
            }
        }
    };

    /**
     * Bound to the main looper explicitly, so its messages are delivered there whichever thread
     * sends them.
     */
    private Handler pageHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pageHandlerFunc(msg);
        }
    };

    /**
     * Turns the config reply into the next startup step. Any exception, such as a missing key or
     * an unreadable version name from getVersionName, ends in the catch, which only prints the
     * trace.
     */
    private void pageHandlerFunc(Message msg) {
        Bundle data = msg.getData();
        try {
            String val = data.getString("value");
            Log.d("接口", "请求结果:"+getVersionName(getApplication()));
            JSONObject json = new JSONObject(val);
            if (!"".equals(val)) {
                // Only sysCode "1000" leads on to the ad, version and update steps.
                if (json.getString("sysCode").equals("1000")) {
                    Log.d("檢測配置成功","檢測配置成功");
                    JSONObject jsonResult = json.getJSONObject("result");
                    JSONObject jsonStartImage = jsonResult.getJSONObject("startImage");
                    JSONObject jsonAdImage = jsonResult.getJSONObject("adImage");
                    JSONObject jsonAppPackageInfo = jsonResult.getJSONObject("appPackageInfo");
                    // advertising and isShow go into fields because runmain and runisShow read
                    // them later on worker threads.
                    advertising = jsonAdImage.getString("imageUrl");
                    isShow = jsonAdImage.getInt("isShow");
                    Log.d("接口", jsonAppPackageInfo.toString());
                    //请求成功
                    logImageUrls(jsonStartImage.getString("imageUrl"),jsonAdImage.getString("imageUrl"));
                    //获取当前版本号
                    int versionStatus = compareVersion(getVersionName(getApplication()),jsonAppPackageInfo.getString("packageVersion"));
                    //判断网络版本是否比手机版本新
                    if(versionStatus == -1){
                        //比现在版本新 下载最新版本
                        downloadUrl = jsonAppPackageInfo.getString("downloadUrl");
                        Log.d("测试6","下载地址"+downloadUrl);
                        // The dialog picks the next step: accepting downloads the update, and
                        // "later" continues through runmain.
                        showUpdataDialog();
                    }else{
                        // runmain sleeps, so it runs on a new thread, not on the main thread.
                        new Thread(runmain).start();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking, so call it off the main thread. It returns null on any failure, such as a null URL
     * left by a malformed address, or when the stream cannot be decoded.
     */
    public Bitmap getRemoteImage(final URL aURL) {
        try {
            final URLConnection conn = aURL.openConnection();
            conn.connect();
            final BufferedInputStream bis = new BufferedInputStream(conn
                    .getInputStream());
            final Bitmap bm = BitmapFactory.decodeStream(bis);
            bis.close();
            return bm;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows whatever adBitmap holds whenever any message arrives; a null bitmap clears the view.
     */
    private Handler updateBarHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) //当有消息发送出来的时候就执行Handler的这个方法
        {
            super.handleMessage(msg);
            page_image_view.setImageBitmap(adBitmap);
        }
    };
    /**
     * Last step of the splash, run on a worker thread. It keeps the splash visible for one second,
     * then either loads the ad through runisShow or opens MainActivity and finishes this activity
     * so that Back does not return here.
     */
    Runnable runmain = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("isShow",""+isShow);
            if(isShow == 1) {
                new Thread(runisShow).start();
            }else{
                Intent intent = new Intent(PageActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };
    /**
     * Loads the ad on its own worker thread, has updateBarHandler show it, keeps it on screen for
     * two seconds, then opens MainActivity. A malformed advertising leaves thumb_u null, so
     * getRemoteImage returns null and the view is cleared. The wait and the switch to MainActivity
     * still happen.
     */
    Runnable runisShow = new Runnable() {
        @Override
        public void run() {
            try {
                URL thumb_u = null;
                try {
                    thumb_u = new URL(advertising);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                adBitmap = getRemoteImage(thumb_u);

                Message message = new Message();
                // updateBarHandler never reads what; the message only signals that adBitmap,
                // assigned just before, is ready.
                message.what = 0;
                updateBarHandler.sendMessage(message);
                // If the sleep is interrupted, the catch is taken and the switch to MainActivity
                // below still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(PageActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Returns the installed versionName, for example "1.2.0". NameNotFoundException propagates to
     * the catch in pageHandlerFunc.
     */
    public String getVersionName(Context context) throws PackageManager.NameNotFoundException {

        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();

        // getPackageName()是你当前类的包名，0代表是获取版本信息

        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

        return packInfo.versionName;

    }

    /**
     * Compares dotted numeric versions part by part and returns 1, 0 or -1 when version1 is newer,
     * equal or older. For "1.2" against "1.10", the first parts match and the second give 2 - 10 =
     * -8, so the result is -1. A part that is not a number throws NumberFormatException.
     */
    public int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int i = 0, diff = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);

        // The loop body is empty: the condition stores each part's difference in diff and stops at
        // the first non-zero one, leaving i there. If all shared parts match, diff stays 0 and i
        // equals minLen.
        for (; i < minLen
                && (diff = Integer.parseInt(version1Array[i])
                - Integer.parseInt(version2Array[i])) == 0; i++) {

        }
        // Extra trailing parts count only when they are non-zero, so "1.2.0" equals "1.2" while
        // "1.2.1" beats "1.2".
        if (diff == 0) {
            for (int j = i; j < version1Array.length; j++) {
                if (Integer.parseInt(version1Array[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < version2Array.length; j++) {
                if (Integer.parseInt(version2Array[j]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Only the sign of diff matters, and parts compare as ints, so "10" beats "9".
            return diff > 0 ? 1 : -1;
        }
    }




    /**
     * Logs both image URLs from the config reply.
     */
    private void logImageUrls(String startImage, String adImage) {
        Log.d("图片地址1 startImage", startImage);
        Log.d("图片地址2 adImage", adImage);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.page, menu);
        // Returning true lets the inflated menu show.
        return true;
    }
    /**
     * Offers the update that pageHandlerFunc found. Accepting starts the download, and "later"
     * resumes the normal path on a worker thread through runmain.
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        builer.setMessage("软件更新");
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载新版本
                downLoadApk();

            }
        });
        builer.setNegativeButton("以后提醒", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 当点取消按钮时进行响应操作
                new Thread(runmain).start();
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }
    /**
     * 下载apk文件
     */
    protected void downLoadApk() {
        // 进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);   // 下载进度对话框设置为不可取消
        // 异步任务下载更新apk
        new DownloadAsyncTask().execute();
    }

    /**
     * Downloads the APK on AsyncTask's background thread, while the UI-thread callbacks drive pd
     * and then hand over to installApp. The result is 1 on every path and onPostExecute does not
     * read it, so installApp's file checks decide what happens next.
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            Log.e("测试6", "执行至--onPreExecute");
            // 在执行后台任务前调用
            pd.show(); // 显示进度对话框
        }
        @Override
        protected Integer doInBackground(Void... params) {
            Log.e("测试6", "执行至--doInBackground");
            FileOutputStream out = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            BufferedInputStream bfi = null;
            try {
                String urlstr = Constant.getApiUrl()+"/download/appPackage.do";
                URL url = new URL(urlstr);
                Log.d("测试6",urlstr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");//设置请求方法，大写字母，get/GET,post/POST
                connection.setRequestProperty("Charset", "utf-8");//设置编码
                connection.connect();
                // The file is opened, emptying any earlier sport.apk, before the response code is
                // checked. A non-200 reply leaves an empty file, which installApp then rejects.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "sport.apk");
                out = new FileOutputStream(file);
                if (connection.getResponseCode() == 200) {//获取返回码 判断是否等于http响应码200
                    inputStream = connection.getInputStream();//得到APK的输入流对象
                    int fileLength = connection.getContentLength();//获取apk文件的字节大小
                    long readLength = 0;
                    int len = 0;
                    byte[] bytes = new byte[1024];
                    bfi = new BufferedInputStream(inputStream);

                    while ((len = bfi.read(bytes)) != -1) {//读到缓冲区中，len==-1表示文件读取完毕

                        readLength += len;//每次读出的字节累加
                        // Float division keeps the fraction: 512000 of 1024000 bytes gives 0.5 *
                        // 100 = 50.
                        int curProgress = (int) ((readLength / (float) fileLength) * 100);//计算百分比，（当前读取的值 除以 要下载的文件字节大小，得一个精度值，然后乘以100，让这个百分比值显示给用户体验）
                        publishProgress(curProgress);
                        out.write(bytes, 0, len);
                    }
                    // The streams are closed here and again in finally; closing a stream that is
                    // already closed has no effect.
                    out.close();
                    inputStream.close();
                    bfi.close();
                } else {
                    return 1;
                }
            } catch (Exception e) {
                // An I/O error mid-download leaves a partial file, which still goes on to
                // installApp's checks.
                e.printStackTrace();
            } finally {
                if (bfi != null) {
                    try {
                        bfi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Releases the connection on every path, including failures.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return 1;//返回标识
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.e("更新收到的", "异步更新进度接收到的值：" + values[0]);
            // 在调用publishProgress时触发执行
            // 刷新界面上控件 更新进度条的数据
            pd.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(Integer integer) {
            // 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
            pd.dismiss();
            // Runs whether or not the download worked.
            installApp();
        }
    }

    // 跳转到安装界面
    private void installApp() {
        // Must name the same Downloads/sport.apk that doInBackground writes.
        File appFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "sport.apk");
        // A missing file, or one whose package name or signatures differ from this app's, is
        // deleted, and startup goes on through runmain instead of installing.
        if (!appFile.isFile() || !isSignedLikeThisApp(appFile)) {
            Log.d("测试6", "安装包校验未通过");
            appFile.delete();
            new Thread(runmain).start();
            return;
        }
        Intent appInstallIntent = new Intent(Intent.ACTION_VIEW);
        appInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", appFile);
            appInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            appInstallIntent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
        }
        startActivity(appInstallIntent);

    }

    // 校验安装包的包名和签名与当前应用一致
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Signature.equals compares the raw signature bytes.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // R.id.action_settings is consumed here; other items get the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Lets callers close this activity through finish().
     */
    public void finishPage(){
        finish();
    }


}
