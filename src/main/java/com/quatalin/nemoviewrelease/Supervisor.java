/*
 * Exposes a native library to Java: almost every method here either is native itself or forwards
 * its arguments to a private native twin and returns that result. Only four wrappers add work:
 * getUserList and getDatabasesList turn a native String array into a List, and getVariableName and
 * getVariableUnity turn a native integer code into an enum and then a display string through
 * QuatalinConversion. The class keeps no Java fields, so any state these calls depend on lives
 * behind the native methods.
 */
package com.quatalin.nemoviewrelease;

import android.content.Context;
import android.content.res.AssetManager;

import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.LocalData;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableType;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Supervisor {

    static {
        // Runs once when the class is initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and Supervisor cannot be used at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Each private native is called from exactly one public wrapper below. Their names and
     * parameter types must match the symbols the library exports, otherwise the first call fails
     * with UnsatisfiedLinkError.
     */
    private native int getLoggersNumberJni();

    private native boolean isAllMeasureLoadedJni(String loggerId);

    private native int getTagsNumberJni(String loggerId);

    private native long getTagMeasureBeforeJni(String loggerId, long date);

    private native void initDataBaseJNI(String userPath);

    private native String[] getDatabasesListJNI();

    private native boolean hasUserRegisteredJNI();

    private native String[] getUserListJNI();

    private native String[] getLastUserJNI();

    private native String[] getLoggerInfoJni(String loggerId);

    private native String getLoggerNameJni(String loggerId);

    private native long getLoggerLastMeasureTimeJni(String loggerId);

    private native long getFirstMeasureTimeJni(long tagId);

    private native boolean hasMeasureJni(String loggerId);

    private native String[] getLastInfoCampJni(String loggerId, long date);

    private native String[] getInfoCampBeforeJni(String loggerId, long date);

    private native long[] getMeasureListByTagJni(long tagId);

    private native String[] getVarInfoJni(long id, int index);

    /**
     * The native side must return a HashMap with Long keys and Double values; getValuesList passes
     * it on typed as Map.
     */
    private native HashMap<Long, Double> getValuesListJni(long timeStamp, long timeFin);

    private native void createVarMeasureJni(long timeStamp, long idVar, String nomVariable, String symbol, String label, String nomCourt, String formule, String min, String max);

    private native int getVariableNameJni(long timeStamp, long idVar);

    private native int getVariableUnityJni(long timeStamp, long idVar);

    private native double getLastValueJni(long timeStamp, long idVar);

    private native String getMeasureCampaignNameJni(long timeStamp);

    private native boolean isDisplayedJni(long timeStamp, long tagId);

    private native void setDiplayConfigJni(long timeStamp, int tagId, boolean isDisplayed);

    private native long[] getValuesTimeListJni(long id);

    private native double getValueByTimeJni(long timeStamp, long id, long time);

    private native String[] getMeasureCERJni(long timeStamp);

    private native double[] getMeasureStatsJni(long id, long tagId);

    private native boolean measureAllLoadedJni(long tagId, long timeStamp);

    private native int getNumberMeasuresForTagJni(long tagId);

    /**
     * Wrappers like this one do no checking, so a null id or an out-of-range value reaches native
     * code unchanged.
     */
    public int getLoggersNumber() {
        return this.getLoggersNumberJni();
    }

    public boolean isAllMeasureLoaded(String idLogger) {
        return this.isAllMeasureLoadedJni(idLogger);
    }

    public int getTagsNumber(String idLogger) {
        return this.getTagsNumberJni(idLogger);
    }

    public String[] getLoggerInfo(String idLogger) {
        return this.getLoggerInfoJni(idLogger);
    }

    public String getLoggerName(String idLogger) {
        return this.getLoggerNameJni(idLogger);
    }

    public long getLoggerLastMeasureTime(String idLogger) {
        return this.getLoggerLastMeasureTimeJni(idLogger);
    }

    public boolean hasMeasure(String idLogger) {
        return this.hasMeasureJni(idLogger);
    }

    public String[] getInfoCampBefore(String idLogger, long date) {
        return this.getInfoCampBeforeJni(idLogger, date);
    }

    public long getTagMeasureBefore(String idLogger, long date) {
        return getTagMeasureBeforeJni(idLogger, date);
    }

    public long[] getMeasureListByTag(long tagId) {
        return getMeasureListByTagJni(tagId);
    }

    /**
     * Callers receive the native HashMap itself, typed only as Map.
     */
    public Map<Long, Double> getValuesList(long timeStamp, long tagId) {
        return getValuesListJni(timeStamp, tagId);
    }

    /**
     * The native call yields an integer code; getVarNameCode maps it to an Enum_VariableName and
     * conversionNomVariable turns that into the text returned.
     */
    public String getVariableName(Context context, long timeStamp, long idVar) {

        Enum_VariableName varName = Enum_VariableName.getVarNameCode(getVariableNameJni(timeStamp, idVar));

        return QuatalinConversion.conversionNomVariable(varName);
    }

    /**
     * Same two-step path as getVariableName, using the type code, Enum_VariableType and
     * conversionTypeVariable.
     */
    public String getVariableUnity(long timeStamp, long idVar) {
        Enum_VariableType varType = Enum_VariableType.getVarTypeCode(getVariableUnityJni(timeStamp, idVar));
        return QuatalinConversion.conversionTypeVariable(varType);
    }

    public double getLastValue(long timeStamp, long tagId) {
        return getLastValueJni(timeStamp, tagId);
    }

    public String getMeasureCampaignName(long timeStamp) {
        return getMeasureCampaignNameJni(timeStamp);
    }

    public String[] getMeasureCER(long timeStamp) {
        return getMeasureCERJni(timeStamp);
    }

    public double[] getMeasureStats(long id, long tagId) {
        return getMeasureStatsJni(id, tagId);
    }

    public boolean isDisplayed(long timeStamp, long tagId) {
        return isDisplayedJni(timeStamp, tagId);
    }

    /**
     * tagId is an int here while other methods take long ids, so a caller holding a long must cast
     * it.
     */
    public void setDiplayConfig(long timeStamp, int tagId, boolean isDisplayed) {
        setDiplayConfigJni(timeStamp, tagId, isDisplayed);
    }

    public long[] getValuesTimeList(long id) {
        return getValuesTimeListJni(id);
    }

    public double getValueByTime(long timeStamp, long id, long time) {
        return getValueByTimeJni(timeStamp, id, time);
    }

    public void initDataBase(String userPath) {
        initDataBaseJNI(userPath);
    }

    public boolean hasUserRegistered() {
        return hasUserRegisteredJNI();
    }

    /**
     * Copies the native array into a new list in the same order, e.g. {"a","b"} gives [a, b]. A
     * null array gives null, not an empty list, so callers must check for null; an empty array
     * gives an empty list.
     */
    public List<String> getUserList() {
        String[] userTab = getUserListJNI();
        List<String> listUser = new ArrayList<>();

        if (userTab != null) {
            for (int i = 0; i < userTab.length; i++) listUser.add(userTab[i]);
        } else listUser = null;

        return listUser;
    }

    /**
     * Same conversion as getUserList: order is kept and a null native result is returned as null.
     */
    public List<String> getDatabasesList() {
        String[] dbNamesTab = getDatabasesListJNI();
        List<String> listDbNames = new ArrayList<>();

        if (dbNamesTab != null) {
            for (int i = 0; i < dbNamesTab.length; i++) listDbNames.add(dbNamesTab[i]);
        } else listDbNames = null;

        return listDbNames;
    }


    public String[] getLastUser() {
        return getLastUserJNI();
    }

    public String[] getVarInfo(long timeStamp, int index) {
        return getVarInfoJni(timeStamp, index);
    }

    /**
     * All nine arguments go to the native side by position; the seven strings share one type, so
     * swapping two of them still compiles but sends wrong data.
     */
    public void createVarMeasure(long timeStamp, long idVar, String nomVariable, String symbol, String label, String nomCourt, String formule, String min, String max) {
        createVarMeasureJni(timeStamp, idVar, nomVariable, symbol, label, nomCourt, formule, min, max);
    }

    public long getFirstMeasureTime(long tagId) {
        return getFirstMeasureTimeJni(tagId);
    }

    public int getNumberMeasuresForTag(long tagId) {
        return getNumberMeasuresForTagJni(tagId);
    }

    public boolean measureAllLoaded(long tagId, long timeStamp) {
        return measureAllLoadedJni(tagId, timeStamp);
    }

    public String[] getLastInfoCamp(String loggerId, long date) {
        return getLastInfoCampJni(loggerId, date);
    }

    /**
     * From here on the public methods are native themselves, with no Java wrapper, so arguments
     * and results cross the boundary exactly as declared.
     */
    public native void eraseMonitoring();

    public native Locus[] getInfoLociForLogger(String loggerId);

    /**
     * The int result is returned with no Java-side interpretation.
     */
    public native int cloudLogin(String url, String dbName, String user, String password, String deviceId, String version);

    public native void dataBaseSync();

    public native String[] getInfoCampAt(String loggerId, long index);

    public native LocalData getLocalTagsByLogger(String loggerId);

    public native void syncLocalData(long timeRef);

    /**
     * Takes the Java AssetManager object itself; the native side receives it as a JNI reference.
     */
    public native void loadAsset(AssetManager assetManager);

    public native boolean measureExists(long timeStamp, long tagid);

    public native void setOfflineMode();

    public native String[] getLocalCampInfo(long timestamp);

    public native String[] getLocalVarInfo(long measureId, int index);

    public native int getNbOfMeasureLines(long measureTime, long measureTagId);

    public native void refreshVarMeasureLines(long timeStamp, long tagId);

    /**
     * Like cloudLogin, the int result reaches the caller unchanged.
     */
    public native int clearAlert(long alertTime);

    public native Alert[] getAlerts(boolean all);

    public native String[] getNemosList(boolean favOnly);

    public native long[] getCampaignDuration(long timestamp);

    /**
     * Returns a long directly, like getLoggerLastMeasureTime, with nothing cached on the Java
     * side.
     */
    public native long refreshLoggerLastMeasureTime(String loggerId);

    public native double[] getMonitoringStats();

    public native String getLastAccount();

    public native void setPAHomePath(String path);

}
