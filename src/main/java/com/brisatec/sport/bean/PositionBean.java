/*
 * Holds the state of one GPS step of a run as a plain mutable bean: the previous and current map
 * points, the distance between them, timestamps and timings, and running totals of distance, steps
 * and pace. Every setter stores its argument unchanged, with no checks or derived updates, so
 * callers must keep related fields consistent themselves.
 */
package com.brisatec.sport.bean;

import com.amap.api.maps2d.model.LatLng;

public class PositionBean {

    /**
     * Starts null until set, like nowLatLng; the LatLng type comes from the AMap 2D map SDK, which
     * ties this bean to that library.
     */
    private LatLng beforeLatLng;    // 之前位置
    private LatLng nowLatLng;       // 当前位置
    private double distance;        // 与当前位置与之前位置之间的距离

    private long raceTimestamp;         // 跑步记录时间戳
    private long raceTime;              // 跑步时间
    private long totalTime;             // 总计用时

    private double totalDistance;       // 累计里程
    /**
     * Kept apart from totalDistance; setting one never updates the other, so a caller changing the
     * distance must set both.
     */
    private double totalDistanceKM;
    private int totalStep;              // 累计步数
    private int averageSpeed;           // 平均配速

    /**
     * Separate from the long totalTime; nothing here converts between the two, so a caller must
     * set each one.
     */
    private int totalTimeSecond;

    public LatLng getBeforeLatLng() {
        return beforeLatLng;
    }

    public void setBeforeLatLng(LatLng beforeLatLng) {
        this.beforeLatLng = beforeLatLng;
    }

    public LatLng getNowLatLng() {
        return nowLatLng;
    }

    public void setNowLatLng(LatLng nowLatLng) {
        this.nowLatLng = nowLatLng;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getRaceTimestamp() {
        return raceTimestamp;
    }

    public void setRaceTimestamp(long raceTimestamp) {
        this.raceTimestamp = raceTimestamp;
    }

    public long getRaceTime() {
        return raceTime;
    }

    public void setRaceTime(long raceTime) {
        this.raceTime = raceTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalDistanceKM() {
        return totalDistanceKM;
    }

    public void setTotalDistanceKM(double totalDistanceKM) {
        this.totalDistanceKM = totalDistanceKM;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getTotalTimeSecond() {
        return totalTimeSecond;
    }

    public void setTotalTimeSecond(int totalTimeSecond) {
        this.totalTimeSecond = totalTimeSecond;
    }
}
