/*
 * Groups the MeasureData series recorded for one campaign, with its place, user, time range and
 * the expected variable and value counts. Series are appended with addMeasureData and then read
 * back as table rows of latest values or as chart series, or looked up by raw name or by display
 * line name. varNb and valNb act as targets: isLoaded compares the held series against them to
 * tell whether loading has finished.
 */
package com.quatalin.nemoviewrelease.cache;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {

    private long bid;
    private String campName;
    /**
     * Number of series expected; isLoaded compares it with the list size.
     */
    private int varNb;
    private String cityName;
    private String buildingName;
    private String roomName;
    private String userName;
    private long startTime;
    /**
     * Passed to getRoundLastValue, so it is matched against sample keys in seconds.
     */
    private long endTime;
    /**
     * Number of samples each series should hold once fully loaded.
     */
    private int valNb;
    private List<MeasureData> measureDataList;

    public MeasureSet(long bid, String campName, int varNb, String cityName, String buildingName, String roomName, String userName, long startTime, long endTime, int valNb) {
        measureDataList = new ArrayList<>();

        this.bid = bid;
        this.campName = campName;
        this.varNb = varNb;
        this.cityName = cityName;
        this.buildingName = buildingName;
        this.roomName = roomName;
        this.userName = userName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.valNb = valNb;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getCampName() {
        return campName;
    }

    public void setCampName(String campName) {
        this.campName = campName;
    }

    public int getVarNb() {
        return varNb;
    }

    public void setVarNb(int varNb) {
        this.varNb = varNb;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public int getValNb() {
        return valNb;
    }

    public void setValNb(int valNb) {
        this.valNb = valNb;
    }

    public List<MeasureData> getMeasureDataList() {
        return measureDataList;
    }

    public void addMeasureData(MeasureData data) {
        measureDataList.add(data);
    }

    public List<String[]> getLastMeasList(){
        // Returns null, not an empty list, when no series is held, so callers must check for null.
        if(measureDataList.size() > 0){
            List<String[]> lastMeas = new ArrayList<>();
            for(int i = 0; i < measureDataList.size(); i++){
                // Each row is full name, full unit, rounded latest value and colour as a string;
                // the value stays "-" when the series has no samples, which also keeps
                // getRoundLastValue away from an empty map.
                String[] measure = new String[] {measureDataList.get(i).getFullName(), measureDataList.get(i).getFullUnit(), "-", "-"};
                if(measureDataList.get(i).getValues().size() > 0) {
                    measure[2] = measureDataList.get(i).getRoundLastValue(endTime);
                }
                measure[3] = String.valueOf(measureDataList.get(i).getVarColor());
                lastMeas.add(measure);
            }
            return lastMeas;
        }
        return null;
    }

    public List<CampaignVarData> get24hValues(){
        if(measureDataList.size() > 0){
            List<CampaignVarData> last24hValues = new ArrayList<>();
            for(int i = 0; i < measureDataList.size(); i++){
                MeasureData tempMeasureData = measureDataList.get(i);
                // The raw name is parsed as a Long, so it must be a numeric code.
                last24hValues.add(new CampaignVarData(Long.valueOf(tempMeasureData.getName()), tempMeasureData.getFullLineName(), tempMeasureData.getDateValues()));
            }
            return last24hValues;
        }
        return null;
    }

    public MeasureData getMeasureDataByVarName(String name) {
        MeasureData measureData = null;
        // The loop stops at the first match; null is returned when no series has that name.
        for (int i = 0; i < measureDataList.size() && measureData == null; i++) {
            if (measureDataList.get(i).getName().equals(name)) {
                measureData = measureDataList.get(i);
            }
        }
        return measureData;
    }

    public MeasureData getMeasureDataByFullLineName(String fullLineName) {
        MeasureData measureData = null;
        for (int i = 0; i < measureDataList.size() && measureData == null; i++) {
            // Matches the computed display name, so the argument must be built the same way,
            // including any " (/10)" suffix.
            if (measureDataList.get(i).getFullLineName().equals(fullLineName)) {
                measureData = measureDataList.get(i);
            }
        }
        return measureData;
    }

    public List<String> getParameters() {
        // Display names in the same order as the series list.
        List<String> parameters = new ArrayList<>();
        for (int i = 0; i < measureDataList.size(); i++) {
            parameters.add(measureDataList.get(i).getFullLineName());
        }
        return parameters;
    }

    public boolean isLoaded() {
        // Loaded means exactly varNb series are held and each holds exactly valNb samples; the
        // loop stops at the first short series. Example: varNb 3, valNb 144, series of 144, 143
        // and 144 samples give false.
        boolean loaded = varNb == measureDataList.size();

        for (int i = 0; loaded && i < measureDataList.size(); i++) {
            loaded = isParamLoaded(i);
        }
        return loaded;
    }

    public boolean isParamLoaded(int paramIndex) {
        // paramIndex must lie within the list, otherwise get throws IndexOutOfBoundsException.
        return measureDataList.get(paramIndex).getValuesNb() == valNb;
    }
}
