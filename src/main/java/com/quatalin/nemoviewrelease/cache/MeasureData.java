/*
 * Holds one measured variable's time series, keyed by time in seconds, together with its name and
 * unit codes and display strings for min, average and max. The name and unit fields hold numeric
 * codes that QuatalinConversion turns into display names, units, decimal counts, colours and a
 * divide-by-ten flag. Readers either take a single latest value, rounded to the variable's decimal
 * count, or convert the whole series into Date points for plotting. addStats must run before
 * getMin, getAverage and getMax return anything but null.
 */
package com.quatalin.nemoviewrelease.cache;

import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableType;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MeasureData {

    private long bid;
    private String name;
    private String unit;
    /**
     * Sample values keyed by time in seconds; the constructor and setValues keep the given map
     * itself rather than a copy.
     */
    private Map<Long, Double> values;
    /**
     * Display strings filled by addStats, already rounded; null until it runs.
     */
    private String min;
    private String average;
    private String max;

    public MeasureData(long bid, String name, String unit, Map<Long, Double> values) {
        this.bid = bid;
        this.name = name;
        this.unit = unit;
        this.values = values;
    }

    public long  getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        // name must hold a numeric code, since Long.valueOf throws NumberFormatException
        // otherwise.
        return QuatalinConversion.conversionNomVariable(Enum_VariableName.getVarNameCode(Long.valueOf(name)));
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public String getFullUnit() {
        // unit must hold a numeric code, since Integer.valueOf throws NumberFormatException
        // otherwise.
        return QuatalinConversion.conversionTypeVariable(Enum_VariableType.getVarTypeCode(Integer.valueOf(unit)));
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Map<Long, Double> getValues() {
        return values;
    }

    public void setValues(Map<Long, Double> values) {
        this.values = values;
    }

    public long getStartTime() {
        // The smallest key wins; 0 also means none seen yet, so an empty map yields 0.
        long startTime = 0;
        for (long datetime : values.keySet()) {
            if (startTime == 0 || datetime < startTime) {
                startTime = datetime;
            }
        }
        return startTime;
    }

    public String getLastValue(long endTime) {
        double lastValue;
        if (values.containsKey(endTime)) {
            lastValue = values.get(endTime);
        } else {
            long lastTime = 0;
            for (long datetime : values.keySet()) {
                if (datetime > lastTime) {
                    lastTime = datetime;
                }
            }
            lastValue = values.get(lastTime);
        }

        return String.valueOf(lastValue);
    }

    public String getRoundLastValue(long endTime) {
        int decimale = QuatalinConversion.getDecimale(Enum_VariableName.getVarNameCode(Long.valueOf(name)));

        double lastValue;
        // Takes the sample stamped exactly at endTime, otherwise the one with the largest key;
        // MeasureSet calls this only when the map has entries.
        if (values.containsKey(endTime)) {
            lastValue = values.get(endTime);
        } else {
            long lastTime = 0;
            for (long datetime : values.keySet()) {
                if (datetime > lastTime) {
                    lastTime = datetime;
                }
            }
            lastValue = values.get(lastTime);
        }

        BigDecimal toRound = BigDecimal.valueOf(lastValue);
        // Rounds HALF_UP at the variable's decimal count: with 1 decimal, 2.25 becomes "2.3".
        return toRound.setScale(decimale, RoundingMode.HALF_UP).toEngineeringString();
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void addStats(double[] stats) {
        int decimale = QuatalinConversion.getDecimale(Enum_VariableName.getVarNameCode(Long.valueOf(name)));
        // stats is read as min at index 0, average at 1 and max at 2, each rounded like
        // getRoundLastValue.
        BigDecimal value = BigDecimal.valueOf(stats[2]);
        this.max = value.setScale(decimale, RoundingMode.HALF_UP).toEngineeringString();
        value = BigDecimal.valueOf(stats[0]);
        this.min = value.setScale(decimale, RoundingMode.HALF_UP).toEngineeringString();
        value = BigDecimal.valueOf(stats[1]);
        this.average = value.setScale(decimale, RoundingMode.HALF_UP).toEngineeringString();
    }

    public String getFullLineName() {
        boolean facteur = QuatalinConversion.verifBesoinFacteur(getFullName());
        // The full name and full unit are joined by a space; the " (/10)" suffix is added when
        // verifBesoinFacteur reports true for the full name.
        String lineName = String.format(Locale.getDefault(), "%s %s", getFullName(), getFullUnit());
        if (facteur) {
            return lineName + " (/10)";
        } else {
            return lineName;
        }
    }

    public Map<Date, Double> getDateValues() {
        Map<Date, Double> dateValues = new HashMap<>();
        // Copying into a TreeMap walks the samples in ascending time order, which the first and
        // last padding below depends on.
        Map<Long, Double> valuePoints = new TreeMap<>(values);


        boolean besoinFacteur = QuatalinConversion.verifBesoinFacteur(name);


        for (Map.Entry<Long, Double> entry : valuePoints.entrySet()) {
            // Before the first sample, a NaN point one millisecond earlier is added; keys are
            // seconds, so 1000 * key gives Date milliseconds.
            if (dateValues.size() == 0) {
                dateValues.put(new Date(1000 * entry.getKey() - 1), Double.NaN);
            }
            if (besoinFacteur) {
                // When verifBesoinFacteur reports true for the raw name, values are divided by
                // ten, so 215 plots as 21.5.
                dateValues.put(new Date(1000 * entry.getKey()), entry.getValue() / 10);
            } else {
                dateValues.put(new Date(1000 * entry.getKey()), entry.getValue());
            }
            // The size reaches n + 1 only after the last of n samples (leading NaN plus n points),
            // so a closing NaN point goes one millisecond later. Example: keys 100 and 160 give
            // NaN at 99999 ms, points at 100000 and 160000 ms, NaN at 160001 ms.
            if (dateValues.size() == valuePoints.size() + 1) {
                dateValues.put(new Date(1000 * entry.getKey() + 1), Double.NaN);
            }
        }
        // Returned as a HashMap, so callers get no iteration order from it.
        return dateValues;
    }

    public int getVarColor() {
        return QuatalinConversion.getColorCourbe(getFullName());
    }

    public int getValuesNb() {
        return values.size();
    }
}
