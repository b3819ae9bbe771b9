/*
 * Shared base for step detectors. A subclass registers its own sensor in registerStep, raises
 * stepCount in onSensorChanged and reports the running total through stepCallBack.
 */
package com.brisatec.sport.pojo;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步传感器基类：子类注册自己的传感器，每数到一步就通过 StepCallBack 报出累计步数。
 */
public abstract class StepSensorBase implements SensorEventListener {
    protected StepCallBack stepCallBack;
    /**
     * Taken from the context in the constructor and used by subclasses for registration.
     */
    protected SensorManager sensorManager;
    // 本次注册以来的步数
    protected int stepCount = 0;

    public interface StepCallBack {
        void Step(int stepNum);
    }

    public StepSensorBase(Context context, StepCallBack stepCallBack) {
        this.stepCallBack = stepCallBack;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 注册传感器，设备没有所需传感器时返回 false
     */
    public abstract boolean registerStep();

    public void unregisterStep() {
        // Removes this listener from every sensor it was registered with; stepCount is kept, not
        // reset.
        sensorManager.unregisterListener(this);
    }
}
