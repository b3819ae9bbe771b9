package com.brisatec.sport.ui;

import static com.brisatec.sport.TestSupport.get;
import static com.brisatec.sport.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.brisatec.sport.R;
import com.brisatec.sport.TestSupport;
import com.brisatec.sport.utils.SoundPlayUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

/** The device's part of a run: a logged-in phone with sensors, location fixes and steps. */
final class RunSupport {
    /** Inside the data file's first fence. */
    static final double LAT = 30.5010, LNG = 114.4010;
    /** About one metre of latitude. */
    static final double METRE = 0.000009;

    private RunSupport() {
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A phone with the given sensors, the user's token saved, and MainActivity open on the home page. */
    static ActivityController<MainActivity> openHome(String account, int... sensorTypes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int type : sensorTypes) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
        }
        settings().edit().putString("token", TestSupport.token(account, "run2026")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("the home page", () -> "1".equals(get(main, "isOpenRace")) && !TestSupport.text(main, R.id.kmt).isEmpty());
        return controller;
    }

    /** A run with one kept point 4 m from the start, after five steps. */
    static ActivityController<MainActivity> runWithOnePoint() throws Exception {
        ActivityController<MainActivity> controller = openHome("20260001", Sensor.TYPE_STEP_DETECTOR);
        MainActivity main = controller.get();
        startRun(main);
        seed(main);
        Thread.sleep(1100);
        step();
        fix(main, LAT + 4 * METRE, LNG, 10);
        return controller;
    }

    /** Presses start and lets the countdown, whose first tick comes from a worker thread, run out. */
    static void startRun(MainActivity main) {
        main.findViewById(R.id.start).performClick();
        waitFor("the countdown", () -> main.findViewById(R.id.stopwatch) != null && "3".equals(TestSupport.text(main, R.id.stopwatch)));
        waitFor("the countdown to end", () -> {
            idle(Duration.ofSeconds(1));
            return main.findViewById(R.id.ye).getVisibility() == View.GONE;
        });
        waitFor("the fences", () -> get(main, "geoFenceList") != null);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A location fix as AMap hands it to the app. */
    static void fix(MainActivity main, double lat, double lng, float accuracy) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setErrorCode(0);
        main.onLocationChanged(location);
    }

    /** One step from the step detector. */
    static void step() {
        Sensor detector = sensors().getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1.0f}).build());
    }

    /** Seeds the track and lets the first fixes, which are always dropped, go by. */
    static void seed(MainActivity main) {
        for (int i = 0; i < 4; i++) {
            step();
            fix(main, LAT, LNG, 10);
        }
    }

    /** Opens the dashboard with its button, presses stop and confirms, and hands the result back. */
    static TheDashboardActivity stopFromDashboard(MainActivity main) {
        main.findViewById(R.id.iv_position).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TheDashboardActivity dashboard = Robolectric.buildActivity(TheDashboardActivity.class, request).setup().get();
        dashboard.findViewById(R.id.stop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the dashboard to close", dashboard::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(dashboard).getResultCode(), shadowOf(dashboard).getResultIntent());
        return dashboard;
    }

    static ShadowSoundPool sounds() {
        return shadowOf((SoundPool) TestSupport.getStatic(SoundPlayUtils.class, "mSoundPool"));
    }
}
