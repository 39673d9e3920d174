/*
 * Holds fixed app settings plus three logging helpers that pass tag and message to
 * android.util.Log only while NC_DEBUG is true.
 */
package com.quatalin.nemoviewrelease;

import android.util.Log;

/**
 * This class is responsable of the application configurations:
 * _ Version
 * _ Debug
 */
public class ConfigurationApp {
    public static final boolean NC_DEBUG = true;   //release : false // debug : true
    public static final String NC_VERSION = "3.2";
    public static final int NC_LOW_BATTERY = 10;
    /**
     * Evaluates to 7200, which is two hours only if the unit is seconds.
     */
    public static final int NC_DISCONNECT_TIME = 2 * 60 * 60;  //2 hours
    public static final boolean NC_SKIP_PASSWORD = false;
    public static final int NC_MAX_CARAC = 32;

    /**
     * The e, d and w variants differ only in log level.
     */
    public static void myLogE(String tag, String msg) {
        if (ConfigurationApp.NC_DEBUG) Log.e(tag, msg);
    }

    public static void myLogD(String tag, String msg) {
        if (ConfigurationApp.NC_DEBUG) Log.d(tag, msg);
    }

    public static void myLogW(String tag, String msg) {
        if (ConfigurationApp.NC_DEBUG) Log.w(tag, msg);
    }
}
