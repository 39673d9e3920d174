/*
 * Represents one logger known by serial: its cloud info, its campaign loci, local data, alerts and
 * favourite flag. Summary getters read the first locus and fall back to "loading..." or null while
 * the locus list is empty. Connection state comes from comparing the last measure time in the
 * logger info with the current clock, and it drives the sort order. Alerts are kept one per bid
 * and split into active and cleared lists on each read.
 */
package com.quatalin.nemoviewrelease.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.quatalin.nemoviewrelease.App;
import com.google.android.gms.maps.model.LatLng;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NemoDevice implements Comparable<NemoDevice> {

    /**
     * Starts from the stored preference read in the constructor; setFav changes only this field.
     */
    private boolean fav = false;
    private String loggerSerial;
    private String loggerName;
    /**
     * Null until set; getLastMeasureTime, isAllLocusLoaded, hasLocation and getLocation treat null
     * as unknown.
     */
    private DeviceInfo loggerInfo;
    private List<Locus> locusList;
    private LocalData localData;
    private List<Alert> alerts;
    private boolean localDetails;


    public NemoDevice(String loggerSerial, String loggerName){
        this.loggerSerial = loggerSerial;
        this.loggerName = loggerName;
        this.locusList = new ArrayList<>();
        this.localData = new LocalData();
        this.alerts = new ArrayList<>();
        // Favourite flags live in the private preferences file "fichierNemosFav", one boolean per
        // serial, defaulting to false; App.getContext() must be available whenever a device is
        // built.
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("fichierNemosFav", Context.MODE_PRIVATE);
        fav = sharedPreferences.getBoolean(loggerSerial, false);
    }

    public String getLoggerSerial() {
        return loggerSerial;
    }

    public void setLoggerSerial(String loggerSerial) {
        this.loggerSerial = loggerSerial;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean b) {
        fav = b;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public DeviceInfo getLoggerInfo() {
        return loggerInfo;
    }

    public void setLoggerInfo(DeviceInfo loggerInfo) {
        this.loggerInfo = loggerInfo;
    }

    public List<Locus> getLocusList() {
        return locusList;
    }

    public void setLocusList(List<Locus> locusList) {
        this.locusList = locusList;
    }

    public String getLoadedStart() {
        // The first locus supplies the loaded range and current names below; "loading..." stands
        // in while no locus is held.
        if (locusList.size() > 0) {
            return String.valueOf(locusList.get(0).getFirstMeasSetTime());
        } else {
            return "loading...";
        }
    }

    public String getLoadedEnd() {
        if (locusList.size() > 0) {
            return String.valueOf(locusList.get(0).getLastMeasSetTime());
        } else {
            return "loading...";
        }
    }

    public String getCurrentCampName() {
        if (locusList.size() > 0) {
            return locusList.get(0).getCampName();
        } else {
            return "loading...";
        }
    }

    public String getCurrentRoomName() {
        if (locusList.size() > 0) {
            return locusList.get(0).getRoomName();
        } else {
            return "loading...";
        }
    }

    public String getCurrentBuildingName() {
        if (locusList.size() > 0) {
            return locusList.get(0).getBuildingName();
        } else {
            return "loading...";
        }
    }

    public String getCurrentCityName() {
        if (locusList.size() > 0) {
            return locusList.get(0).getCityName();
        } else {
            return "loading...";
        }
    }

    public String getCurrentValNb() {
        if (locusList.size() > 0) {
            return String.valueOf(locusList.get(0).getTotalValNb());
        } else {
            return "loading...";
        }
    }

    public long getLastMeasureTime() {
        // End time in seconds, matching isConnected; 0 without logger info, which makes the device
        // count as disconnected.
        if (loggerInfo != null) {
            return loggerInfo.getEndTime();
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(@NonNull NemoDevice nemoDevice) {
        // Connected devices sort before disconnected ones and ties fall back to logger name, which
        // must be non-null. Because connection depends on the clock, the same two devices can
        // compare differently later.
        if (isConnected(getLastMeasureTime()) && !nemoDevice.isConnected(nemoDevice.getLastMeasureTime())) {
            return -1;
        } else if (!isConnected(getLastMeasureTime()) && nemoDevice.isConnected(nemoDevice.getLastMeasureTime())) {
            return 1;
        } else {
            return loggerName.compareTo(nemoDevice.getLoggerName());
        }
    }

    public boolean isConnected() {
        // Converts the clock to seconds so it can be compared with getLastMeasureTime.
        long currentDate = new Timestamp(System.currentTimeMillis()).getTime() / 1000;
        long elapsedSeconds = currentDate - getLastMeasureTime();
        // connected if the last measure is at most three hours old
        return elapsedSeconds <= 3 * 60 * 60;
    }

    /**
     * Same three-hour test as isConnected(), for any time in seconds, so compareTo can apply it to
     * another device.
     */
    private boolean isConnected(long date) {
        long currentDate = new Timestamp(System.currentTimeMillis()).getTime() / 1000;
        long elapsedSeconds = currentDate - date;
        return elapsedSeconds <= 3 * 60 * 60;
    }

    public List<String[]> getLastMeasList() {
        if (locusList.size() > 0) {
            // Null while no locus is held.
            return locusList.get(0).getLastMeasList();
        } else {
            return null;
        }
    }

    public List<CampaignVarData> get24hValues() {
        if (locusList.size() > 0) {
            return locusList.get(0).get24hValues();
        } else {
            return null;
        }
    }

    public boolean hasLocalData() {
        // True once the local data holds at least one entry; NemoViewCache.getLocalDeviceList
        // filters on this.
        return localData.localDataListSize() > 0;
    }

    public LocalData getLocalData() {
        return localData;
    }

    public void setLocalData(LocalData localData) {
        this.localData = localData;
    }

    /**
     * True when the detail pages show the logger's local measures (its local-data row's details icon), which the
     * cloud's loci do not replace; false when they show the cloud's campaigns (its logger row's detail button).
     */
    public boolean isLocalDetails() {
        return localDetails;
    }

    public void setLocalDetails(boolean localDetails) {
        this.localDetails = localDetails;
    }

    public int getCampaignCount() {
        return locusList.size();
    }

    public boolean hasLocation() {
        // Exactly 0,0 is read as no location, so a logger placed at that point is reported as
        // having none.
        return getLoggerInfo() != null && (getLoggerInfo().getLatitude() != 0 || getLoggerInfo().getLongitude() != 0);
    }

    public LatLng getLocation() {
        if (getLoggerInfo() != null) {
            // Unlike hasLocation, this returns a point even for 0,0.
            return new LatLng(getLoggerInfo().getLatitude(), getLoggerInfo().getLongitude());
        } else {
            return null;
        }
    }

    public boolean hasAlerts() {
        return alerts.size() > 0;
    }

    public List<Alert> getActiveAlerts() {
        // Builds a new list on each call; the held alerts stay in place.
        List<Alert> activeAlerts = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).isActive()) {
                activeAlerts.add(alerts.get(i));
            }
        }
        return activeAlerts;
    }

    public List<Alert> getClearedAlerts() {
        List<Alert> clearedAlerts = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            Alert alert = alerts.get(i);
            // Cleared means isActive is false, so acknowledgeAlert moves an alert from the active
            // list to this one.
            if (!alert.isActive()) {
                clearedAlerts.add(alert);
            }
        }
        return clearedAlerts;
    }

    /**
     * An alert whose bid the device already holds replaces it, so each alert is held once, as
     * last loaded.
     */
    public synchronized void addAlert(Alert alert) {
        Alert held = getAlert(alert.getBid());
        // indexOf finds the held alert's slot, so the replacement keeps its position in the list.
        if (held != null)
            alerts.set(alerts.indexOf(held), alert);
        else
            alerts.add(alert);
    }

    public Alert getAlert(long alertBid) {
        Alert alert = null;
        // First alert with that bid, or null when none matches.
        for (int i = 0; alert == null && i < alerts.size(); i++) {
            if (alerts.get(i).getBid() == alertBid) {
                alert = alerts.get(i);
            }
        }
        return alert;
    }

    public void acknowledgeAlert(long alertBid) {
        Alert alert = getAlert(alertBid);
        // Unknown bids are ignored.
        if (alert != null) {
            alert.setActive(false);
        }
    }

    public Locus getLocus(int locusIndex) {
        // An index past the end gives null; a negative index is not checked and makes get throw.
        if (locusList != null && locusIndex < locusList.size()) {
            return locusList.get(locusIndex);
        } else {
            return null;
        }
    }

    public String getLastValueTime() {
        if(locusList.size() > 0) {
            // Prefixes ": " to the first locus's formatted end time; without a locus the result is
            // an empty string.
            return String.format(Locale.getDefault(), ": %s", locusList.get(0).getFormatedStringEndTime());
        } else {
            return "";
        }
    }

    public boolean isAllLocusLoaded() {
        // Needs logger info and at least one locus; otherwise the result is false.
        if (loggerInfo != null && locusList.size() > 0) {
            boolean startLoaded = false;
            boolean endLoaded = false;

            for (int i = 0; i < locusList.size(); i++) {
                // The start and end may come from different loci: one locus must begin at the
                // logger's start time and one must end at its end time. Example: logger 1000 to
                // 9000, loci 5000 to 9000 and 1000 to 4000 give true on the second pass.
                if (!startLoaded && locusList.get(i).getFirstMeasSetTime() == loggerInfo.getStartTime()) {
                    startLoaded = true;
                }
                if (!endLoaded && locusList.get(i).getLastMeasSetTime() == loggerInfo.getEndTime()) {
                    endLoaded = true;
                }
                if (startLoaded && endLoaded) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
