package com.quatalin.bluetoothcom.helper;

import android.util.Log;

/**
 * Configuration of the Bluetooth library: debug logs.
 */
public class ConfigurationApp {
    /**
     * Gates every myLog* call. When false, those helpers emit nothing.
     */
    private static final boolean BT_DEBUG = true;   //release : false // debug : true

    public static void myLogE(String tag, String msg) {
        if (BT_DEBUG) Log.e(tag, msg);
    }

    public static void myLogD(String tag, String msg) {
        if (BT_DEBUG) Log.d(tag, msg);
    }
}
