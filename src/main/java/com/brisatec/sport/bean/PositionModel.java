/*
 * Plain holder for one GPS point, written by DatabaseDao.insertAllDB and insertUploadDB and
 * rebuilt by queryAllDB and queryUploadDB. Only latitude and longitude are numbers; speed and the
 * running totals are kept as text exactly as they are set.
 */
package com.brisatec.sport.bean;

/**
 * One stored GPS point, as a row of the all_gps and upload_gps tables.
 */
public class PositionModel {

    private String raceRecordId;
    /**
     * Timestamp text; DatabaseDao.deleteUploadDBByTimestamp compares against it, and StoresTest
     * expects rows with a smaller value to be removed.
     */
    private String raceTimestamp;
    /**
     * Primitive doubles, so an unset coordinate reads as 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    /**
     * StoresTest expects insertAllDB to return -1 when this is null, so a point needs its speed
     * set before it can be stored.
     */
    private String speed;
    /**
     * Running totals of the run so far at this point, held as text (StoresTest uses "12", "20" and
     * "6000").
     */
    private String totalDistance;
    private String totalStep;
    private String totalTime;

    public String getRaceRecordId() {
        return raceRecordId;
    }

    public void setRaceRecordId(String raceRecordId) {
        this.raceRecordId = raceRecordId;
    }

    public String getRaceTimestamp() {
        return raceTimestamp;
    }

    public void setRaceTimestamp(String raceTimestamp) {
        this.raceTimestamp = raceTimestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(String totalStep) {
        this.totalStep = totalStep;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
