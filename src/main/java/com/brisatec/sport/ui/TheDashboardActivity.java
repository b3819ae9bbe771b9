/*
 * Shows a live running dashboard. It reads distance, target mileage, start time, average speed and
 * step count as strings from the "settings" SharedPreferences and redraws the dial and text fields
 * about once a second. runRunnable is first started on the thread pool, posts a message to
 * runHandle, then reschedules itself on runHandle, so later ticks and every updateView call run on
 * the thread that built the handler. onPause removes pending ticks, and onResume and the go_on
 * button start them again. Stop asks for confirmation and finishes with a stop result code.
 */
package com.brisatec.sport.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisatec.sport.R;
import com.brisatec.sport.config.Constant;
import com.brisatec.sport.utils.TimeUtils;
import com.brisatec.sport.view.ArcProgressbar;
import com.brisatec.sport.view.SemicircleProgressView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 仪表盘界面
 */
public class TheDashboardActivity extends Activity implements View.OnClickListener {

    SemicircleProgressView progressBar1;
    ArcProgressbar arc;
    Canvas can;
    RelativeLayout suspended, stop, go_on;
    ImageView map;
    /**
     * Used only to start a first tick of runRunnable off the main thread; later ticks are posted
     * through runHandle.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    SharedPreferences sharedPreferences = null;

    /**
     * 平均时间
     */
    TextView textViewAverageSpeed;
    /**
     * 消耗步数
     */
    TextView textViewTotalStep;
    /**
     * 消耗时间
     */
    TextView textViewTotalTime;
    /**
     * 消耗公里
     */
    TextView textViewTotalDistance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_dashboard);
        init();
        cachedThreadPool.execute(runRunnable);
    }

    /**
     * Each run sends one what=1 message for an immediate refresh, then schedules itself 1000 ms
     * later on runHandle, forming the one-second loop that removeCallbacks in onPause breaks.
     */
    Runnable runRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            runHandle.sendMessage(message);
            runHandle.postDelayed(runRunnable, 1000);
        }
    };

    /**
     * Created in a field initializer during activity construction, so it binds to that thread's
     * Looper. The callback ignores msg.what and refreshes the whole dashboard, and returning false
     * lets the Handler's own handleMessage run as well.
     */
    private Handler runHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateView();
            return false;
        }
    });

    /**
     * Every stored value is a string and must parse as a number, since valueOf throws on anything
     * else; a missing key falls back to zero.
     */
    private void updateView() {
        //仪表盘中显示总路程
        Double totalDistance = 0.0;
        String strTotalDistance = sharedPreferences.getString("totalDistance", null);
        if (strTotalDistance != null) {
            totalDistance = Double.valueOf(strTotalDistance);
        }
        // The stored distance is divided by 1000 for display: "12345" gives 12.345, formatted with
        // two decimals as "12.35".
        double totalDistanceKM = totalDistance / 1000;
        String strTotalDistanceKM = String.format("%.2f", totalDistanceKM);
        textViewTotalDistance.setText(strTotalDistanceKM);
        //仪表盘中进度条表示
        Integer minMileage = 0;
        String strMinMileage = sharedPreferences.getString("minMileage", null);
        if (strMinMileage != null) {
            minMileage = Integer.valueOf(strMinMileage);
        }
        // The dial gets the whole-number distance, capped at the target. With minMileage 5000, a
        // distance of 3500 sets (3500, 5000) and 6000 sets (5000, 5000). While either value is
        // zero nothing changes, so the dial keeps the value set in init.
        Integer intTotalDistance = (int) totalDistance.doubleValue();
        if (intTotalDistance > 0 && minMileage > 0) {
            if (intTotalDistance >= minMileage) {
                progressBar1.setSesameValues(minMileage, minMileage);
            } else {
                progressBar1.setSesameValues(intTotalDistance, minMileage);
            }
        }
        //仪表盘中显示运动时间
        long startTimestamp = 0;
        long runTotalTime, nowTimestamp;
        String strStartTimestamp = sharedPreferences.getString("startTimestamp", null);
        if (strStartTimestamp != null) {
            startTimestamp = Long.valueOf(strStartTimestamp);
        }
        nowTimestamp = System.currentTimeMillis();
        // Elapsed time is recomputed from the wall clock on each tick; with no startTimestamp the
        // start stays 0, so the whole current epoch time is shown.
        runTotalTime = (nowTimestamp - startTimestamp);
        textViewTotalTime.setText(TimeUtils.getFormatTime(runTotalTime));
        //仪表盘中显示本次平均时间时间
        long averageSpeed = 0;
        String strAverageSpeed = sharedPreferences.getString("averageSpeed", null);
        if (strAverageSpeed != null) {
            averageSpeed = Long.valueOf(strAverageSpeed);
        }
        // Parsed as a long but narrowed to int for TimeUtils, so values beyond the int range wrap.
        textViewAverageSpeed.setText(TimeUtils.getFormatBySecond((int) averageSpeed));
        //仪表盘中显示总的步数
        String strTotalStep = sharedPreferences.getString("totalStep", null);
        if (strTotalStep == null) {
            strTotalStep = "0";
        }
        // Shown exactly as stored, with "0" when the key is absent.
        textViewTotalStep.setText(strTotalStep);
    }

    /**
     * Must run before the first tick, because it sets sharedPreferences and the view fields that
     * updateView dereferences. The dial starts at 0 out of the stored target, with stop shown and
     * suspended hidden.
     */
    private void init() {
        can = new Canvas();
        sharedPreferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Integer minMileage = 0;
        String strMinMileage = sharedPreferences.getString("minMileage", null);
        if (strMinMileage != null) {
            minMileage = Integer.valueOf(strMinMileage);
        }
        progressBar1 = (SemicircleProgressView) this.findViewById(R.id.progressBar1);
        progressBar1.setSesameValues(0, minMileage);
        suspended = (RelativeLayout) this.findViewById(R.id.suspended);
        stop = (RelativeLayout) this.findViewById(R.id.stop);
        go_on = (RelativeLayout) this.findViewById(R.id.go_on);
        textViewAverageSpeed = (TextView) this.findViewById(R.id.textViewAverageSpeed);
        textViewTotalStep = (TextView) this.findViewById(R.id.textViewTotalStep);
        textViewTotalTime = (TextView) this.findViewById(R.id.textViewTotalTime);
        textViewTotalDistance = (TextView) this.findViewById(R.id.textViewTotalDistance);

        map = (ImageView) this.findViewById(R.id.map);
        map.setOnClickListener(this);
        suspended.setOnClickListener(this);
        stop.setOnClickListener(this);
        go_on.setOnClickListener(this);
        stop.setVisibility(View.VISIBLE);
        suspended.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.the_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // suspended reveals stop and go_on and hides map. go_on restarts the tick loop and swaps
        // back to suspended. map finishes without setting a result, and stop asks first.
        switch (v.getId()) {
            case R.id.map:
                finish();
                break;
            case R.id.suspended:
                stop.setVisibility(View.VISIBLE);
                go_on.setVisibility(View.VISIBLE);
                map.setVisibility(View.INVISIBLE);
                suspended.setVisibility(View.INVISIBLE);
                break;
            case R.id.go_on:
                cachedThreadPool.execute(runRunnable);
                suspended.setVisibility(View.VISIBLE);
                stop.setVisibility(View.INVISIBLE);
                go_on.setVisibility(View.INVISIBLE);
                break;
            case R.id.stop:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts ticking each time the activity returns to the foreground, since onPause cut the
        // loop.
        cachedThreadPool.execute(runRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending delayed run so no refresh happens while paused.
        runHandle.removeCallbacks(runRunnable);
    }

    /**
     * Confirming sets RESULT_CODE_DASHBOARD_STOP_RACE with an empty "result" extra before
     * finish(), so the caller can tell a stopped race from a plain close. The negative button only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle("\u63d0\u9192")
                .setMessage("\u4f60\u786e\u5b9a\u8981\u505c\u6b62\u672c\u6b21\u8dd1\u6b65\u5417\uff1f")
                .setPositiveButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent();
                                intent.putExtra("result","");
                                setResult(Constant.RESULT_CODE_DASHBOARD_STOP_RACE, intent);
                                finish();
                            }
                        })
                .setNegativeButton(
                        "\u53d6\u6d88",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
}
