/*
 * Holds measured series as a list of maps, one map per series, each mapping a measure time to its
 * value. addValueToList appends a whole series. addLastValueToList adds one new time to every
 * existing series and records it as lastMeasureTime, which getLastValues reads back.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoggerValuesList {

    private ArrayList<Map<Long, Double>> valuesList = new ArrayList<>();
    private long lastMeasureTime;
    private long initialValuesNumber;
    private long rate;

    public LoggerValuesList(long lastMeasureTime, long initialValuesNumber, long rate) {
        this.lastMeasureTime = lastMeasureTime;
        this.initialValuesNumber = initialValuesNumber;
        this.rate = rate;
    }

    /**
     * times and values pair by index, so values must be at least as long as times. A repeated time
     * keeps the later value, and lastMeasureTime is not changed here.
     */
    public void addValueToList(long[] times, double[]values) {
        Map<Long, Double> map = new HashMap<>();

            for (int i = 0; i < times.length; i++) {
                map.put(times[i], values[i]);
            }
        this.valuesList.add(map);
    }


    // Add values to map; values[0] is the measure time, values[i + 1] belongs to map i
    public void addLastValueToList(double[] values){
        // The cast truncates toward zero, so 1234.9 becomes 1234. values needs getSize()+1
        // entries.
        this.lastMeasureTime = (long)values[0];
        for(int i = 0; i < valuesList.size(); i++) {
            valuesList.get(i).put(this.lastMeasureTime, values[i+1]);
        }
    }


    public double[] getLastValues(){
        double[] lastValues = new double[this.valuesList.size()];
        for(int i = 0; i < this.valuesList.size(); i++){
            // Every series must contain lastMeasureTime, because a missing key returns null and
            // unboxing it throws NullPointerException.
            lastValues[i] = valuesList.get(i).get(this.lastMeasureTime);
        }
        return lastValues;
    }

    public int getSize() {
        return this.valuesList.size();
    }

    public Map<Long, Double> getValue(int index){
        return this.valuesList.get(index);
    }

    public long getLastMeasureTime() {
        return lastMeasureTime;
    }

    public long getInitialValuesNumber() {
        return initialValuesNumber;
    }

    public long getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "LoggerValuesList{" +
                "lastMeasureTime=" + lastMeasureTime +
                ", initialValuesNumber=" + initialValuesNumber +
                ", rate=" + rate +
                ", valuesList=" + valuesList.toString() +
                '}';
    }
}
