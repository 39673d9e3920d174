/*
 * Carries one variable's campaign statistics as text and turns them into display names and
 * colours. The var name is a numeric code held as a string. Each derived getter parses it with
 * Long.valueOf and passes the resulting code to QuatalinConversion, and the colour getters also
 * parse the matching statistic with Double.valueOf. Values stay as strings so they can be shown
 * unchanged, while Locus updates min, max and average through the setters.
 */
package com.quatalin.nemoviewrelease.cache;

import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

public class CampaignStatData {
    private String varName;
    private String varUnity;
    private String min;
    private String average;
    private String max;

    public CampaignStatData(String varName, String varUnity, String min, String average, String max) {
        this.varName = varName;
        this.varUnity = varUnity;
        this.min = min;
        this.average = average;
        this.max = max;
    }

    public String getVarName() {
        return varName;
    }

    public String getFullVarName(){
        // Throws NumberFormatException when varName is not a decimal integer, so the field must
        // hold a code such as 12; the same parse is repeated in each colour getter.
        String fullVarName = QuatalinConversion.conversionNomVariable(Enum_VariableName.getVarNameCode(Long.valueOf(this.varName)));

        return fullVarName;
    }

    public int getVarColor(){
        // The curve colour is looked up from the full name rather than the code, so it follows
        // whatever text getFullVarName returns.
        return QuatalinConversion.getColorCourbe(getFullVarName());
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public String getVarUnity() {
        return varUnity;
    }

    public void setVarUnity(String varUnity) {
        this.varUnity = varUnity;
    }

    public String getMin() {
        return min;
    }

    public int getMinColor(){
        return QuatalinConversion.getStatColor(Enum_VariableName.getVarNameCode(Long.valueOf(this.varName)), Double.valueOf(this.min));
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getAverage() {
        return average;
    }

    public int getAverageColor(){
        return QuatalinConversion.getStatColor(Enum_VariableName.getVarNameCode(Long.valueOf(this.varName)), Double.valueOf(this.average));
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getMax() {
        return max;
    }

    public int getMaxColor(){
        return QuatalinConversion.getStatColor(Enum_VariableName.getVarNameCode(Long.valueOf(this.varName)), Double.valueOf(this.max));
    }

    public void setMax(String max) {
        this.max = max;
    }

    @Override
    public String toString() {
        return "CampaignStatData{" +
                "varName='" + varName + '\'' +
                ", varUnity='" + varUnity + '\'' +
                ", min='" + min + '\'' +
                ", average='" + average + '\'' +
                ", max='" + max + '\'' +
                '}';
    }
}
