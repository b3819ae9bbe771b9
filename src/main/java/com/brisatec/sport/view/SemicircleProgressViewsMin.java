/*
 * Adds no code to SemicircleProgressView, so any size difference comes only from its layout
 * dimensions.
 */
package com.brisatec.sport.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页用的小号半圆进度条，画法与 SemicircleProgressView 相同。
 */
public class SemicircleProgressViewsMin extends SemicircleProgressView {

    public SemicircleProgressViewsMin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
