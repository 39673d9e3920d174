/*
 * Groups the measure sets of one campaign in one room and derives from them what the screens show:
 * descriptive names, recent values, campaign duration, per-variable statistics and chart series.
 * Times held here are in seconds and are converted to milliseconds only for formatting. Name and
 * last-measure getters read the set at index 0, while statistics and chart data walk every set and
 * merge entries that share a variable name. A list of hidden parameter line names, fed by
 * setParamVisibility, filters the chart series and drives the flags that getParameters returns.
 */
package com.quatalin.nemoviewrelease.cache;

import android.util.Pair;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Locus {

    private long roomBid;
    private long campBid;
    private long firstMeasSetTime;
    private long lastMeasSetTime;
    /**
     * Short date and time pattern of the default locale, used by both formatted time getters.
     */
    private SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    /**
     * Multiplier from the stored seconds to the milliseconds that SimpleDateFormat expects.
     */
    private static final long SECOND_TO_MILLI = 1000;
    private List<MeasureSet> setList;
    /**
     * Full line names of parameters hidden from the chart; setParamVisibility keeps this list free
     * of duplicates.
     */
    private List<String> paramNotVisible;

    public Locus(long roomBid, long campBid, long firstMeasSetTime, long lastMeasSetTime) {
        this.roomBid = roomBid;
        this.campBid = campBid;
        this.firstMeasSetTime = firstMeasSetTime;
        this.lastMeasSetTime = lastMeasSetTime;
        this.setList = new ArrayList<>();
        this.paramNotVisible = new ArrayList<>();
    }

    public long getRoomBid() {
        return roomBid;
    }

    public void setRoomBid(long roomBid) {
        this.roomBid = roomBid;
    }

    public long getCampBid() {
        return campBid;
    }

    public void setCampBid(long campBid) {
        this.campBid = campBid;
    }

    public long getFirstMeasSetTime() {
        return firstMeasSetTime;
    }

    public String getFormatedStringStartTime() {
        // Seconds are scaled to milliseconds before formatting, and the text depends on the device
        // locale.
        return dateFormat.format(firstMeasSetTime * SECOND_TO_MILLI);
    }

    public void setFirstMeasSetTime(long firstMeasSetTime) {
        this.firstMeasSetTime = firstMeasSetTime;
    }

    public long getLastMeasSetTime() {
        return lastMeasSetTime;
    }

    public String getFormatedStringEndTime() {
        return dateFormat.format(lastMeasSetTime * SECOND_TO_MILLI);
    }

    public void setLastMeasSetTime(long lastMeasSetTime) {
        this.lastMeasSetTime = lastMeasSetTime;
    }

    public List<MeasureSet> getSetList() {
        return setList;
    }

    public void setSetList(List<MeasureSet> setList) {
        this.setList = setList;
    }

    public void addSet(MeasureSet set) {
        this.setList.add(set);
    }

    /**
     * Sums getValNb over every set; an empty or null set list gives 0.
     */
    public int getTotalValNb() {
        int valNb = 0;

        for (int i = 0; i < getSetListSize(); i++) {
            valNb += setList.get(i).getValNb();
        }

        return valNb;
    }

    public int getSetListSize() {
        // Covers a list set to null through setSetList, so every loop bounded by this count sees 0
        // instead of throwing.
        if (setList == null) {
            return 0;
        }

        return setList.size();
    }

    public MeasureSet getMeasureSet(int index) {
        // An out-of-range index gives null rather than throwing.
        if (index < 0 || index >= getSetListSize()) {
            return null;
        }

        return setList.get(index);
    }

    /**
     * Descriptive names come from the set at index 0; until a set is added, the localized loading
     * text is returned instead.
     */
    public String getCampName() {
        if (getSetListSize() > 0) {
            return setList.get(0).getCampName();
        } else {
            return App.getContext().getString(R.string.loading);
        }
    }

    public String getRoomName() {
        if (getSetListSize() > 0) {
            return setList.get(0).getRoomName();
        } else {
            return App.getContext().getString(R.string.loading);
        }
    }

    public String getBuildingName() {
        if (getSetListSize() > 0) {
            return setList.get(0).getBuildingName();
        } else {
            return App.getContext().getString(R.string.loading);
        }
    }

    public String getCityName() {
        if (getSetListSize() > 0) {
            return setList.get(0).getCityName();
        } else {
            return App.getContext().getString(R.string.loading);
        }
    }

    public String getCreatorName() {
        if (getSetListSize() > 0) {
            return setList.get(0).getUserName();
        } else {
            return App.getContext().getString(R.string.loading);
        }
    }

    /**
     * Returns null, not an empty list, when there is no set.
     */
    public List<String[]> getLastMeasList() {
        if (getSetListSize() > 0) {
            return setList.get(0).getLastMeasList();
        } else {
            return null;
        }
    }

    /**
     * Merges the 24-hour values of successive sets, starting at index 0, until a set's start lies
     * a full day (86400 s) or more before the end of set 0. Variables from later sets are matched
     * by var name: a match has its values merged by date, and a new name is appended. For example,
     * if set 0 ends at 90000 and set 1 starts at 3000, the span of 87000 stops the loop after set
     * 1 is merged. Returns null when there are no sets.
     */
    public List<CampaignVarData> get24hValues() {
        if (getSetListSize() > 0) {
            List<CampaignVarData> valuesList = new ArrayList<>();
            boolean isBeforeDay = true;

            for (int i = 0; i < setList.size() && isBeforeDay; i++) {
                // A null or empty base list is replaced wholesale, so the first set with values
                // becomes the base that later sets merge into.
                if (valuesList == null || valuesList.size() == 0) {
                    valuesList = setList.get(i).get24hValues();
                } else {
                    List<CampaignVarData> addValues = setList.get(i).get24hValues();

                    if (addValues != null) {
                        for (int j = 0; j < addValues.size(); j++) {
                            CampaignVarData existingVar = null;

                            for (int k = 0; k < valuesList.size() && existingVar == null; k++) {
                                if (addValues.get(j).getVarName() == valuesList.get(k).getVarName()) {
                                    existingVar = valuesList.get(k);
                                }
                            }

                            if (existingVar == null) {
                                valuesList.add(addValues.get(j));
                            } else {
                                existingVar.addValues(addValues.get(j).getValuesList());
                            }
                        }
                    }
                }

                // The stop test runs after merging, so the set that crosses the 24-hour mark is
                // still included.
                long duration = setList.get(0).getEndTime() - setList.get(i).getStartTime();
                if (duration >= 24 * 60 * 60) {
                    isBeforeDay = false;
                }
            }

            return valuesList;
        } else {
            return null;
        }
    }

    /**
     * Span between the first and last measure-set times, in seconds, turned into text.
     */
    public String getDuration() {
        String durationString;
        long durationInSeconds = getLastMeasSetTime() - getFirstMeasSetTime();

        durationString = campaignDurationCalc(durationInSeconds);

        return durationString;
    }

    /**
     * Builds a day part and an hour part, and falls back to minutes only when both are zero;
     * leftover minutes are dropped otherwise. For 90061 s, days is 1 and the remaining 3661 s give
     * hours 1, so both parts appear. For 86400 s, the remainder test skips hours and only the day
     * part remains. For 1800 s, days and hours are 0 and the text becomes 30 minutes with a
     * leading space.
     */
    private String campaignDurationCalc(long durationInSeconds) {
        long days = 0, hours = 0, minutes = 0;
        String duration = "";

        days = durationInSeconds / (60 * 60 * 24);
        if (days != 0) {
            duration += String.format(Locale.getDefault(), "%d %s", days, App.getContext().getString(R.string.days));
        }

        // When days is 0, the hour part keeps its leading space, so 7200 s yields text that starts
        // with a space followed by 2 hours.
        if (durationInSeconds % (3600 * 24) != 0) {
            hours = (durationInSeconds - (days * 24 * 60 * 60)) / 3600;
        }
        if (hours != 0) {
            duration += String.format(Locale.getDefault(), " %d %s", hours, App.getContext().getString(R.string.hours));
        }

        if (days == 0 && hours == 0) {
            minutes = durationInSeconds / 60;
            duration = String.format(Locale.getDefault(), " %d %s", minutes, App.getContext().getString(R.string.minutes));
        }

        return duration;
    }

    //Return the list of stat (min, avg, max) for each param of the entire campaign
    public List<CampaignStatData> getStatDataList() {
        // Groups are matched by var name string. Min and max are compared numerically but kept as
        // the strings from MeasureData, and the first set's average is a placeholder until the
        // pass below replaces every average with a weighted one.
        List<CampaignStatData> statDataList = new ArrayList<>();

        //Parse all set of the campaign
        for (int i = 0; i < setList.size(); i++) {
            MeasureSet set = setList.get(i);

            //If the set has measure data
            if (set.getMeasureDataList() != null) {

                //Parse all the measure data of the set
                for (int j = 0; j < set.getMeasureDataList().size(); j++) {
                    MeasureData data = set.getMeasureDataList().get(j);
                    CampaignStatData statData = null;

                    //Search a stat data with the same var type
                    for (int k = 0; statData == null && k < statDataList.size(); k++) {
                        if (statDataList.get(k).getVarName().equals(data.getName())) {
                            statData = statDataList.get(k);
                        }
                    }

                    //If there is no stat data with the same var type
                    if (statData == null) {
                        statDataList.add(new CampaignStatData(data.getName(), data.getFullUnit(), data.getMin(), data.getAverage(), data.getMax()));
                    } else {
                        //Update min
                        if (Double.valueOf(data.getMin()) < Double.valueOf(statData.getMin())) {
                            statData.setMin(data.getMin());
                        }
                        //Update max
                        if (Double.valueOf(data.getMax()) > Double.valueOf(statData.getMax())) {
                            statData.setMax(data.getMax());
                        }
                    }
                }
            }
        }

        //Set the average
        for (int i = 0; i < statDataList.size(); i++) {
            // Averages are computed in a second pass because they need every set's value count,
            // not only the running min and max.
            statDataList.get(i).setAverage(getVarAverage(statDataList.get(i).getVarName()));
        }

        return statDataList;
    }

    //Return the average of a var in all the set of the campaign
    private String getVarAverage(String varName) {
        // Weights each set's average by that set's getValNb. For sets with averages 20.0 over 10
        // values and 23.0 over 30 values, the result is 890 / 40 = 22.25, which rounds HALF_UP to
        // 22.3 at one decimal.
        double average = 0;
        double divisor = 0;

        //Parse all the set
        for (int i = 0; i < setList.size(); i++) {
            //Get the same variable in the set
            MeasureData existingData = setList.get(i).getMeasureDataByVarName(varName);

            //If a measure data exist in the set with the same var type
            if (existingData != null) {
                average += Double.valueOf(existingData.getAverage()) * setList.get(i).getValNb();
                divisor += setList.get(i).getValNb();
            }
        }

        //Set the decimalFormat
        int decimal = QuatalinConversion.getDecimale(Enum_VariableName.getVarNameCode(Long.valueOf(varName)));

        // With no matching set, or only zero counts, divisor is 0, the quotient is NaN, and
        // BigDecimal.valueOf throws NumberFormatException.
        BigDecimal bigDecimal = BigDecimal.valueOf(average / divisor);
        bigDecimal = bigDecimal.setScale(decimal, RoundingMode.HALF_UP);

        //Return the average
        return bigDecimal.toEngineeringString();
    }

    public List<CampaignVarData> getChartDataList() {
        List<CampaignVarData> chartDataList = new ArrayList<>();

        //Parse all the set
        for (int i = 0; i < setList.size(); i++) {
            MeasureSet set = setList.get(i);

            //If the set has measure data
            if (set.getMeasureDataList() != null) {

                //Parse all the measure data
                for (int j = 0; j < set.getMeasureDataList().size(); j++) {
                    MeasureData data = set.getMeasureDataList().get(j);

                    if (!paramNotVisible.contains(data.getFullLineName())) { // No take the invisible parameters
                        CampaignVarData existingVarData = null;

                        //Look for a CampaignVarData with the same var name
                        for (int k = 0; existingVarData == null && k < chartDataList.size(); k++) {
                            // Hidden parameters are matched by full line name, but series are
                            // merged by var name, so the line name from the first set holding a
                            // variable labels the whole series.
                            if (String.valueOf(chartDataList.get(k).getVarName()).equals(data.getName())) {
                                existingVarData = chartDataList.get(k);
                            }
                        }

                        //If there is no existingVarData
                        if (existingVarData == null) {
                            // Values from later sets go through addValues, which sorts by date and
                            // moves lastTime forward; a date already present is overwritten.
                            chartDataList.add(new CampaignVarData(Long.valueOf(data.getName()), data.getFullLineName(), data.getDateValues()));
                        } else {
                            existingVarData.addValues(data.getDateValues());
                        }
                    }
                }
            }
        }

        return chartDataList;
    }

    /**
     * Starts from lastMeasSetTime, so that value is returned when there are no sets or when every
     * set starts later.
     */
    public long getFirstTimeFromSets() {
        long firstTime = lastMeasSetTime;

        for (int i = 0; i < setList.size(); i++) {
            if (setList.get(i).getStartTime() < firstTime) {
                firstTime = setList.get(i).getStartTime();
            }
        }

        return firstTime;
    }

    /**
     * Line names are collected across sets in first-seen order without duplicates, then each is
     * paired with true unless it is in the hidden list.
     */
    public List<Pair<String, Boolean>> getParameters() {
        List<Pair<String, Boolean>> parametersList = new ArrayList<>();
        List<String> lineNameList = new ArrayList<>();

        //Add all line name list of all sets with no duplicates
        for (int i = 0; i < getSetListSize(); i++) {
            List<String> setLineNameList = setList.get(i).getParameters();

            if (i == 0) {
                lineNameList.addAll(setLineNameList);
            } else {
                for (int j = 0; j < setLineNameList.size(); j++) {
                    if (!lineNameList.contains(setLineNameList.get(j))) {
                        lineNameList.add(setLineNameList.get(j));
                    }
                }
            }
        }

        //Add all lineName to parameterList
        for (int i = 0; i < lineNameList.size(); i++) {
            parametersList.add(new Pair<>(lineNameList.get(i), !paramNotVisible.contains(lineNameList.get(i))));
        }

        return parametersList;
    }

    /**
     * Showing removes the name and hiding adds it only once, so a single show undoes any number of
     * hides.
     */
    public void setParamVisibility(String paramName, boolean visiblity) {
        if (visiblity) {
            paramNotVisible.remove(paramName);
        } else {
            if (!paramNotVisible.contains(paramName)) {
                paramNotVisible.add(paramName);
            }
        }
    }
}
