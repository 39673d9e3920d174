/*
 * Keeps campaign entries in insertion order, building each one from raw fields in addNewCampInfo.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

import java.util.ArrayList;
import java.util.List;

public class LoggerCampInfoList {

    private List<LoggerCampInfo> campInfoList = new ArrayList<>();

    public LoggerCampInfoList(){

    }

    public List<LoggerCampInfo> getCampInfoList() {
        // Returns the live list, so changes made through it alter this object.
        return campInfoList;
    }

    public void setCampInfoList(List<LoggerCampInfo> campInfoList) {
        this.campInfoList = campInfoList;
    }

    public void addNewCampInfo(int campIndex, long measCounter, long startCampTime, long endCampTime, long startCampAddr, long endCampAddr){
        campInfoList.add(new LoggerCampInfo( campIndex,  measCounter,  startCampTime,  endCampTime,  startCampAddr,  endCampAddr));
    }

    public int getListSize(){
        return campInfoList.size();
    }

    /**
     * Looks up by position in the list, not by the campIndex stored in an entry. An index outside
     * 0..getListSize()-1 throws IndexOutOfBoundsException.
     */
    public LoggerCampInfo getCampInfo(int campIndex){
        return campInfoList.get(campIndex);
    }

    @Override
    public String toString() {
        return "LoggerCampInfoList{" +
                "campInfoList=" + campInfoList +
                '}';
    }
}
