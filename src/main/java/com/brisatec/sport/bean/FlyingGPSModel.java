/*
 * Plain holder for one corrected jump, handed to DatabaseDao.insertFlyingDB and read back by
 * queryFlyingDB. Every field is a String, so coordinates and distances go in and come out as text
 * and any arithmetic on them needs parsing first; StoresTest stores "111.2" and "30.50106" and
 * gets the same text back.
 */
package com.brisatec.sport.bean;

/**
 * One corrected jump (飞点): the reported point and the point it was pulled back to, as a row of upload_flying_gps.
 */
public class FlyingGPSModel {

    private String raceRecordId;
    /**
     * Timestamp text of the reported point; in StoresTest it is "1797537986000".
     */
    private String raceTimestamp;
    /**
     * The now* fields and nowDistance describe the point as it was reported.
     */
    private String nowLatitude;
    private String nowLongitude;
    /**
     * In StoresTest the jump carries nowDistance 111.2 against newDistance 6.6, the gap the
     * correction removed.
     */
    private String nowDistance;
    /**
     * Timestamp of the earlier point used for the correction; in StoresTest it is one second
     * (1000) before raceTimestamp.
     */
    private String beforeTimestamp;
    /**
     * The new* fields and newDistance describe the corrected point that replaces the reported one.
     */
    private String newLatitude;
    private String newLongitude;
    private String newDistance;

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

    public String getNowLatitude() {
        return nowLatitude;
    }

    public void setNowLatitude(String nowLatitude) {
        this.nowLatitude = nowLatitude;
    }

    public String getNowLongitude() {
        return nowLongitude;
    }

    public void setNowLongitude(String nowLongitude) {
        this.nowLongitude = nowLongitude;
    }

    public String getNowDistance() {
        return nowDistance;
    }

    public void setNowDistance(String nowDistance) {
        this.nowDistance = nowDistance;
    }

    public String getBeforeTimestamp() {
        return beforeTimestamp;
    }

    public void setBeforeTimestamp(String beforeTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
    }

    public String getNewLatitude() {
        return newLatitude;
    }

    public void setNewLatitude(String newLatitude) {
        this.newLatitude = newLatitude;
    }

    public String getNewLongitude() {
        return newLongitude;
    }

    public void setNewLongitude(String newLongitude) {
        this.newLongitude = newLongitude;
    }

    public String getNewDistance() {
        return newDistance;
    }

    public void setNewDistance(String newDistance) {
        this.newDistance = newDistance;
    }
}
