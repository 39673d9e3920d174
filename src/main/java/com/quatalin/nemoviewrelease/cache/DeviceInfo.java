package com.quatalin.nemoviewrelease.cache;

/**
 * Summary of a logger's stored data: first and last measure time in seconds, the number of
 * measure sets, and its position (0,0 when unknown). Built from the native getLoggerInfo fields 0
 * to 4, or from the local tags; the start and end may be widened afterwards.
 */
public class DeviceInfo {

    private long startTime;
    private long endTime;
    private int measureSetNb;
    private double latitude;
    private double longitude;

    public DeviceInfo(long startTime, long endTime, int measureSetNb, double latitude, double longitude) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.measureSetNb = measureSetNb;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMeasureSetNb() {
        return measureSetNb;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
