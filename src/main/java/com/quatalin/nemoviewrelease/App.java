package com.quatalin.nemoviewrelease;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevio.charting.visuals.IxveVioSurface;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * This class record the Application Context and the Device UUID.
 * <p/>
 * The Device UUID is stored within a SharedPreferences, created when the application is launched for the first time.
 * It is kept when the application is upgraded (this depends the use of a unique SharedPreferences name across versions)
 */
public class App extends Application {
    /**
     * The preference file name and the key must stay the same across versions, or upgraded
     * installs would generate a new device UUID.
     */
    private static final String DEVICE_UUID_FILE = "Device_UUID_File";
    private static final String DEVICE_UUID = "Device_UUID";
    private static WeakReference<Context> context;

    private static String deviceId;


    @Override
    public void onCreate() {
        super.onCreate();

        // A weak reference, so getContext() can return null once the reference is cleared.
        context = new WeakReference<Context>(getApplicationContext());

        SharedPreferences pref = getSharedPreferences(DEVICE_UUID_FILE, MODE_PRIVATE);
        // An empty string is the "not yet created" marker. A UUID string is never empty, so a
        // stored id is never regenerated.
        deviceId = pref.getString(DEVICE_UUID, "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            // apply() writes asynchronously. deviceId is already set in memory, so readers in this
            // process see the value straight away.
            pref.edit().putString(DEVICE_UUID, deviceId).apply();
        }


        // A failure here is only printed, so application startup continues.
        try {
            IxveVioSurface.setRuntimeLicenseKey("YOUR_IXVEVIO_LICENSE_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static Context getContext() {
        return context.get();
    }

    /**
     * Returns null until onCreate() has run.
     */
    public static String getDeviceUuid() {
        return deviceId;
    }

}
