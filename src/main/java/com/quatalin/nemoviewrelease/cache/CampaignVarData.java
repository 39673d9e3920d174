/*
 * Holds the time series of one variable as a date-to-value map, together with the latest date
 * seen. Adding values through the constructor, setValuesList, addValue or addValues keeps lastTime
 * at the newest key, and addValues also re-sorts the map by date. getValuesForChart returns a
 * date-ordered copy, scaled down by ten when the first word of the line name calls for it.
 */
package com.quatalin.nemoviewrelease.cache;

import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CampaignVarData {
    private long varName;
    private String lineName = "";
    private Map<Date, Double> valuesList = new HashMap();
    /**
     * Only ever moves later; it starts null and stays null until a value is added.
     */
    private Date lastTime;

    public CampaignVarData(){
    }

    public CampaignVarData(long varName, String lineName, Map<Date, Double> valuesList) {
        this.varName = varName;
        this.lineName = lineName;
        this.valuesList = valuesList;

        findLastTime();
    }

    public long getVarName() {
        return varName;
    }

    public void setVarName(long varName) {
        this.varName = varName;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public Map<Date, Double> getValuesList() {
        return valuesList;
    }

    public Map<Date, Double> getValuesForChart() {
        Map<Date, Double> saveList = new HashMap<>();
        //Verification facteur mutliplicateur
        if (QuatalinConversion.verifBesoinFacteur((this.lineName.split(" "))[0])) {
            // A stored 215.0 becomes 21.5 in the returned map, while the stored map is left
            // unchanged.
            for (Map.Entry<Date, Double> entry : valuesList.entrySet()) {
                Double value = entry.getValue() / 10;

                saveList.put(entry.getKey(), value);
            }
        } else {
            saveList = valuesList;
        }

        // Wrapping in a TreeMap orders entries by date and gives a new map in both branches.
        saveList = new TreeMap(saveList);

        return saveList;
    }

    public void setValuesList(Map<Date, Double> valuesList) {
        this.valuesList = valuesList;

        findLastTime();
    }

    public void addValue(Date time, Double value) {
        this.valuesList.put(time, value);

        if (lastTime == null || time.after(lastTime)) {
            this.lastTime = time;
        }
    }

    public void sortValues() {
        // Once the map is a TreeMap, later puts keep it in date order.
        valuesList = new TreeMap(valuesList);
    }

    public void addValues(Map<Date, Double> addedValues) {
        this.valuesList.putAll(addedValues);

        sortValues();

        findLastTime();
    }

    public int getValuesListSize() {
        return this.valuesList.size();
    }

    private void findLastTime() {
        for (Date key : this.valuesList.keySet()) {
            if (lastTime == null || key.after(lastTime)) {
                this.lastTime = key;
            }
        }
    }

    public Date getLastTime() {
        return lastTime;
    }
}
