/*
 * Holds the process-wide list of NemoDevice objects behind a single eagerly created instance.
 * Lookups scan the list by serial, and getDevice falls back to Repository.addDevice for an unknown
 * serial. The list reference is swapped as a whole by refreshCache or emptied by changeAccount.
 */
package com.quatalin.nemoviewrelease.cache;

import com.quatalin.nemoviewrelease.Repository;

import java.util.ArrayList;
import java.util.List;

public class NemoViewCache {
    private static final NemoViewCache ourInstance = new NemoViewCache();

    public static synchronized NemoViewCache getInstance() {
        return ourInstance;
    }

    private List<NemoDevice> deviceList;

    private NemoViewCache() {
        deviceList = new ArrayList<>();
    }

    public List<NemoDevice> getDeviceList() {
        // Returns the live list, so changes made by the caller reach the cache; the filtered
        // getters below return new lists.
        return deviceList;
    }

    public List<NemoDevice> getFavDeviceList() {
        List<NemoDevice> deviceListCopy = new ArrayList<>();
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                NemoDevice device = deviceList.get(i);
                // Null entries are skipped; the returned list is new but the devices in it are
                // shared.
                if (device != null && device.isFav()) {
                    deviceListCopy.add(device);
                }
            }
        }
        return deviceListCopy;
    }

    public List<NemoDevice> getLocalDeviceList() {
        List<NemoDevice> deviceListCopy = new ArrayList<>();
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                NemoDevice device = deviceList.get(i);
                if (device != null && device.hasLocalData()) {
                    deviceListCopy.add(device);
                }
            }
        }
        return deviceListCopy;
    }

    public List<Alert> getActiveAlertsList() {
        // Active alerts come from the Repository, not from the devices held here.
        return Repository.getInstance().getActiveAlertList().getValue();
    }

    public NemoDevice getDevice(String loggerSerial) {
        NemoDevice device = null;
        for (int i = 0; device == null && i < deviceList.size(); i++) {
            if (deviceList.get(i).getLoggerSerial().equals(loggerSerial)) {
                device = deviceList.get(i);
            }
        }

        // Unknown serials go to Repository.addDevice, whose result is returned as is.
        if (device == null) {
            device = Repository.getInstance().addDevice(loggerSerial);
        }

        return device;
    }

    public void changeAccount() {
        deviceList = new ArrayList<>();
    }

    public void acknowledgeAlert(Alert alert) {
        // Goes through getDevice, so an unknown serial reaches Repository.addDevice before the
        // alert bid is looked up.
        getDevice(alert.getLoggerSerial()).acknowledgeAlert(alert.getBid());
    }

    public void setParamVisibility(String nemoViewLoggerSerial, int locusIndex, String fullLineName, boolean visibility) {
        NemoDevice affectedNemoDevice = null;
        for (int i = 0; affectedNemoDevice == null && i < deviceList.size(); i++) {
            if (deviceList.get(i).getLoggerSerial().equals(nemoViewLoggerSerial)) {
                affectedNemoDevice = deviceList.get(i);
            }
        }

        // An unknown serial does nothing here, without asking the Repository; locusIndex must be
        // valid for the device's locus list.
        if (affectedNemoDevice != null) {
            affectedNemoDevice.getLocusList().get(locusIndex).setParamVisibility(fullLineName, visibility);
        }
    }

    public void refreshCache(List<NemoDevice> newDeviceList) {
        synchronized (this) {
            synchronized (this) {
                // Replaces the reference without copying, so the caller's list becomes the cache's
                // list.
                deviceList = newDeviceList;
            }
        }
    }
}
