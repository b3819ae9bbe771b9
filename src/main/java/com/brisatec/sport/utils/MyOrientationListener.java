/*
 * Keeps one OnOrientationListener set through setOnOrientationListener; the constructor keeps
 * nothing from the context it receives.
 */
package com.brisatec.sport.utils;

import android.content.Context;

/**
 * 方向监听：持有回调，方向变化时通过 OnOrientationListener 报出角度。
 */
public class MyOrientationListener {
    private OnOrientationListener onOrientationListener;

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }

    public MyOrientationListener(Context context) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }
}
