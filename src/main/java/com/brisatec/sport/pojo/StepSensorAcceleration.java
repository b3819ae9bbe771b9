/*
 * Counts steps from raw accelerometer events with a two-state detector. A magnitude above the
 * upper threshold arms the detector, the next drop below the lower threshold disarms it, and that
 * drop counts as a step only if at least MIN_STEP_INTERVAL_NS has passed since the last counted
 * step.
 */
package com.brisatec.sport.pojo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 加速度计步：加速度的模先升过上阈值、再落回下阈值算一步，两步至少相隔 250 毫秒。
 */
public class StepSensorAcceleration extends StepSensorBase {
    // 阈值（m/s²），静止时约为重力 9.81
    private static final float PEAK_THRESHOLD = 11.5f;
    /**
     * The 1 m/s² gap between the two thresholds keeps noise near one level from counting several
     * steps.
     */
    private static final float VALLEY_THRESHOLD = 10.5f;
    /**
     * 250 ms in nanoseconds, the same unit as SensorEvent.timestamp.
     */
    private static final long MIN_STEP_INTERVAL_NS = 250000000L;
    /**
     * True after a rise above PEAK_THRESHOLD while the matching fall below VALLEY_THRESHOLD is
     * still awaited.
     */
    private boolean isPeak = false;
    /**
     * Starts at 0, so the first full swing always counts once event timestamps exceed 250 ms.
     */
    private long lastStepTimestamp = 0;

    public StepSensorAcceleration(Context context, StepCallBack stepCallBack) {
        super(context, stepCallBack);
    }

    @Override
    public boolean registerStep() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Includes gravity; at rest this is about 9.81, so a reading of 12.0 arms the detector and
        // a later 10.0 completes the step.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (!isPeak && magnitude > PEAK_THRESHOLD) {
            isPeak = true;
        } else if (isPeak && magnitude < VALLEY_THRESHOLD) {
            isPeak = false;
            // A swing that comes too soon still clears isPeak, so it is dropped rather than
            // counted later.
            if (event.timestamp - lastStepTimestamp >= MIN_STEP_INTERVAL_NS) {
                lastStepTimestamp = event.timestamp;
                stepCount++;
                stepCallBack.Step(stepCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
