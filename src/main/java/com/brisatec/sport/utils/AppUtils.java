/*
 * Two small helpers, one for the app's label and one for the distance between two map points.
 */
package com.brisatec.sport.utils;

import android.content.Context;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class AppUtils {

    /**
     * 应用名称（清单里的 label）
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 两点间的距离（米）
     */
    public static double getDistance(LatLng start, LatLng end) {
        // Measures the straight line between the two points, not the length of any path between
        // them.
        return AMapUtils.calculateLineDistance(start, end);
    }
}
