package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

/**
 * State of a logger from a status reply: mode (1 campaign, 2 monitoring) and battery in percent.
 * Built by the native NemoComWrappers.analyseMessageStatus with the JNI constructor "(II)V".
 */
public class LoggersStatus {

    private int mode;
    private int battery;

    public LoggersStatus(int mode, int battery){
        this.mode = mode;
        this.battery = battery;
    }

    public int getMode() {
        return mode;
    }

    public int getBattery() {
        return battery;
    }

    @Override
    public String toString() {
        return "LoggersStatus{" +
                "mode=" + mode +
                ", battery=" + battery +
                '}';
    }
}
