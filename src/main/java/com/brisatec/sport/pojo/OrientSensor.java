/*
 * Combines the accelerometer and magnetometer readings into a compass heading. Each event
 * refreshes one of the two stored vectors, and after both are in place every event recomputes the
 * rotation matrix and reports the azimuth through OrientCallBack. The callback runs on whichever
 * thread delivers sensor events, and it is never null-checked, so the constructor must receive
 * one.
 */
package com.brisatec.sport.pojo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：由加速度和地磁算出手机朝向（0-359 度，正北为 0），通过 OrientCallBack 报出。
 */
public class OrientSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private OrientCallBack orientCallBack;
    /**
     * Start as zero vectors, so getRotationMatrix fails and nothing is reported until both sensors
     * have delivered at least one reading.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    public interface OrientCallBack {
        void Orient(int orient);
    }

    public OrientSensor(Context context, OrientCallBack orientCallBack) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.orientCallBack = orientCallBack;
    }

    /**
     * 两个传感器都注册成功才返回 true
     */
    public boolean registerOrient() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetic == null) {
            return false;
        }
        // Uses a short-circuit &&: if the accelerometer fails to register, the magnetometer is
        // never tried.
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
                && sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterOrient() {
        // Removes this listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the framework may reuse the event's values array for later events.
            accelerometerValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }
        float[] rotation = new float[9];
        // Returns false when the vectors cannot give a heading, for example while one is still
        // zero or the device is in free fall; that event is then skipped.
        if (SensorManager.getRotationMatrix(rotation, null, accelerometerValues, magneticValues)) {
            float[] values = new float[3];
            SensorManager.getOrientation(rotation, values);
            // values[0] is the azimuth in radians from -π to π; the cast truncates toward zero, so
            // -90.7° becomes -90.
            int degree = (int) Math.toDegrees(values[0]);
            // Shifts the range into 0 to 359: -90 gives 270, 0 stays 0, and 180 or -180 both give
            // 180.
            orientCallBack.Orient((degree + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
