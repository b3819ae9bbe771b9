/*
 * A plain View with only the layout-inflation constructor, so it can be created from XML but draws
 * nothing of its own.
 */
package com.brisatec.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弧形进度条：仪表盘只声明了这一类型的字段。
 */
public class ArcProgressbar extends View {

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
