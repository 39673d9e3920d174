/*
 * Describes one campaign: its index, how many measures it holds, its start and end times, and the
 * start and end memory addresses of its data. A flag also records whether the campaign should
 * still be loaded. Every field has a setter, so instances stay mutable after construction.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

public class LoggerCampInfo {

    private int campIndex =0;
    private long measCounter = 0;
    private long startCampTime = 0;
    private long endCampTime = 0;
    private long startCampAddr = 0;
    private long endCampAddr = 0;
    /**
     * This is the only field the constructor leaves alone, so every new entry starts as true.
     */
    private boolean campToLoad = true;


    /**
     * Parameters are stored as given, with no check that start does not exceed end for either the
     * times or the addresses.
     */
    public LoggerCampInfo(int campIndex, long measCounter, long startCampTime, long endCampTime, long startCampAddr, long endCampAddr){
        this.campIndex = campIndex;
        this.measCounter = measCounter;
        this.startCampTime = startCampTime;
        this.endCampTime = endCampTime;
        this.startCampAddr = startCampAddr;
        this.endCampAddr = endCampAddr;
    }

    public int getCampIndex() {
        return campIndex;
    }

    public void setCampIndex(int campIndex) {
        this.campIndex = campIndex;
    }

    public long getMeasCounter() {
        return measCounter;
    }

    public void setMeasCounter(long measCounter) {
        this.measCounter = measCounter;
    }

    public long getStartCampTime() {
        return startCampTime;
    }

    public void setStartCampTime(long startCampTime) {
        this.startCampTime = startCampTime;
    }

    public long getEndCampTime() {
        return endCampTime;
    }

    public void setEndCampTime(long endCampTime) {
        this.endCampTime = endCampTime;
    }

    public long getStartCampAddr() {
        return startCampAddr;
    }

    public void setStartCampAddr(long startCampAddr) {
        this.startCampAddr = startCampAddr;
    }

    public long getEndCampAddr() {
        return endCampAddr;
    }

    public void setEndCampAddr(long endCampAddr) {
        this.endCampAddr = endCampAddr;
    }

    public boolean isCampToLoad() {
        return campToLoad;
    }

    public void setCampToLoad(boolean campToLoad) {
        this.campToLoad = campToLoad;
    }

    @Override
    public String toString() {
        // campToLoad is not part of the text, so two entries that differ only in that flag print
        // alike.
        return "LoggerCampInfo{" +
                "campIndex=" + campIndex +
                ", measCounter=" + measCounter +
                ", startCampTime=" + startCampTime +
                ", endCampTime=" + endCampTime +
                ", startCampAddr=" + startCampAddr +
                ", endCampAddr=" + endCampAddr +
                '}';
    }
}
