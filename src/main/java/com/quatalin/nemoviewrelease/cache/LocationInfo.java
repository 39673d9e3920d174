/*
 * Bundles a map position of the Google Maps LatLng type with the name and serial number of the
 * device at that place, all replaceable through setters.
 */
package com.quatalin.nemoviewrelease.cache;

import com.google.android.gms.maps.model.LatLng;

// Class used to store locus information such as location, device name and device serial number
public class LocationInfo {

    private LatLng location;
    private String deviceName;
    private String deviceSerialNb;

    /**
     * Arguments are stored as given and none is checked, so a null location passes straight
     * through to callers of getLocation.
     */
    public LocationInfo(LatLng location, String deviceName, String deviceSerialNb) {
        this.location = location;
        this.deviceName = deviceName;
        this.deviceSerialNb = deviceSerialNb;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerialNb() {
        return deviceSerialNb;
    }

    public void setDeviceSerialNb(String deviceSerialNb) {
        this.deviceSerialNb = deviceSerialNb;
    }
}
