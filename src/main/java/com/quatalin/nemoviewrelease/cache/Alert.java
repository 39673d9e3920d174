/*
 * Holds one alert for a logger variable as plain mutable state: the variable and unit codes it
 * concerns, the logger serial, the start and end of the alert period, when and at what value the
 * peak occurred, a colour string and whether it is still active. The constructor sets every field,
 * and each one can be changed through its setter. Nothing ties the values together, so nothing
 * enforces that start precedes end or that the peak date falls between them.
 */
package com.quatalin.nemoviewrelease.cache;

public class Alert {

    private long bid;
    private int varName;
    private int varUnit;
    private String loggerSerial;
    private long startDate;
    private long endDate;
    private long maxDate;
    private double maxValue;
    private String color;
    private boolean active;

    /**
     * The last two arguments come in the order active then color, unlike the field order, so
     * positional calls must follow this signature.
     */
    public Alert(long bid, int varName, int varUnit, String loggerSerial,
                 long startDate, long endDate, long maxDate, double maxValue,
                 boolean active, String color) {
        this.bid = bid;
        this.varName = varName;
        this.varUnit = varUnit;
        this.loggerSerial = loggerSerial;
        this.startDate = startDate;
        this.endDate = endDate;
        this.maxDate = maxDate;
        this.maxValue = maxValue;
        this.active = active;
        this.color = color;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public int getVarName() {
        return varName;
    }

    public void setVarName(int varName) {
        this.varName = varName;
    }

    public int getVarUnit() {
        return varUnit;
    }

    public void setVarUnit(int varUnit) {
        this.varUnit = varUnit;
    }

    public String getLoggerSerial() {
        return loggerSerial;
    }

    public void setLoggerSerial(String loggerSerial) {
        this.loggerSerial = loggerSerial;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
