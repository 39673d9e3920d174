/*
 * Singleton that drives one Bluetooth LE link: a timed scan, a bound BluetoothLeService that owns
 * the GATT connection, and a device proxy that commands go through. Service events arrive as
 * broadcasts on gattUpdateReceiver, which updates the connected flag and device type name, then
 * forwards data to the proxy and the app callback. Scan results, scan events and proxy replies are
 * posted to a main-looper handler before they reach the callback. The code needs btManagerInit
 * before scanning, registerBtReceiver to learn of connections, setBTDeviceProxy before send, and
 * unbindBleService to end a session.
 */
package com.quatalin.bluetoothcom;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quatalin.bluetoothcom.command.Command;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxy;
import com.quatalin.bluetoothcom.deviceProxy.BTDeviceProxyDelegate;
import com.quatalin.bluetoothcom.deviceType.DeviceType;
import com.quatalin.bluetoothcom.deviceType.DeviceTypeName;
import com.quatalin.bluetoothcom.exception.BtAdapterInstanciationException;
import com.quatalin.bluetoothcom.exception.BtLeNotSupportedException;
import com.quatalin.bluetoothcom.helper.ConfigurationApp;

/**
 * Entry point of the Bluetooth LE library: scan, connection through the BluetoothLeService, and
 * commands through the device proxy. Every callback is delivered on the main thread.
 */
public class BTLeManager implements BTDeviceProxyDelegate {
    private static final String TAG = BTLeManager.class.getSimpleName();

    /** A scan stops after this period in ms */
    private static final long SCAN_PERIOD = 10000;

    private static BTLeManager instance;

    /**
     * Every callback from scan results, scan events, proxy replies and errors is posted here, and
     * the scan stop timer runs on this handler too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothLeService bluetoothLeService;

    /** Context used to bind the service, null when not bound */
    private Context bindContext;

    /** Context the receiver is registered with, null when not registered */
    private Context receiverContext;

    private BTLeManagerCallback callback;

    private BTDeviceProxy btDeviceProxy;

    /** Device to connect to */
    private BluetoothDevice device;

    private DeviceTypeName deviceTypeName;

    /**
     * volatile so that isScanning, which takes no lock, sees the latest value written under the
     * scanLeDevice lock.
     */
    private volatile boolean scanning = false;

    /**
     * Set only by the GATT connected and disconnected broadcasts and cleared by unbindBleService.
     * retourCommand drops replies while it is false.
     */
    private volatile boolean connected = false;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance. The
     * instance outlives sessions: unbindBleService resets the session fields but keeps the
     * adapter.
     */
    public static synchronized BTLeManager getInstance() {
        if (instance == null) {
            instance = new BTLeManager();
        }
        return instance;
    }

    private BTLeManager() {
    }

    /**
     * Must run before any scan. Until it stores the adapter, isBtEnabled returns false and
     * scanLeDevice only logs and returns. It throws instead of leaving a null adapter when LE is
     * missing or no adapter can be obtained.
     */
    public void btManagerInit(Context ctx) throws BtLeNotSupportedException, BtAdapterInstanciationException {
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BtLeNotSupportedException("Bluetooth LE not supported");
        }

        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            throw new BtAdapterInstanciationException("Unable to obtain a BluetoothAdapter");
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    // RECEIVER

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // The type is read when the connection is reported, which the service does only
                // after the type's setup. It stays null if the service is no longer bound.
                DeviceType deviceType = bluetoothLeService != null ? bluetoothLeService.getDeviceType() : null;
                deviceTypeName = deviceType != null ? deviceType.getDeviceTypeName() : null;
                connected = true;
                if (callback != null)
                    callback.deviceIsConnected();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The proxy is abandoned and dropped here, so later sends are logged and dropped
                // until setBTDeviceProxy supplies a new one.
                connected = false;
                deviceTypeName = null;
                // the proxies keep their queue and timers otherwise
                if (btDeviceProxy != null) {
                    btDeviceProxy.abandon();
                    btDeviceProxy = null;
                }
                if (callback != null)
                    callback.deviceIsDisconnected();
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                if (callback != null && bluetoothLeService != null)
                    callback.deviceDiscoveredServices(bluetoothLeService.getSupportedGattServices());
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] data = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                // A data broadcast with no payload is ignored entirely. Otherwise the proxy parses
                // the bytes first, and the callback then gets them as hex.
                if (data == null)
                    return;
                if (btDeviceProxy != null)
                    btDeviceProxy.processDataReceived(data);
                if (callback != null)
                    callback.dataAvailable(toHexString(data));
            } else if (BluetoothLeService.ACTION_DATA_SENT.equals(action)) {
                if (callback != null)
                    callback.dataSent(toHexString(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA)));
            }
        }
    };

    /**
     * Registers the receiver of the BluetoothLeService events with ctx; nothing is done if it is
     * already registered with ctx.
     */
    public void registerBtReceiver(Context ctx) {
        // Registering with the same context twice does nothing. A different context moves the
        // registration: the old one is unregistered first, so the receiver is never registered
        // twice.
        if (ctx == null || ctx == receiverContext)
            return;

        unregisterBtReceiver(receiverContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_SENT);
        ctx.registerReceiver(gattUpdateReceiver, intentFilter);
        receiverContext = ctx;
    }

    /**
     * Unregisters the receiver from the context it was registered with, if registered.
     */
    public void unregisterBtReceiver(Context ctx) {
        if (receiverContext == null)
            return;

        receiverContext.unregisterReceiver(gattUpdateReceiver);
        // Clearing the stored context lets registerBtReceiver register again later, even with the
        // same context.
        receiverContext = null;
    }

    public boolean isBtEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setBtLeManagerCallback(BTLeManagerCallback callback) {
        this.callback = callback;
    }

    public boolean hasDeviceConnected() {
        return connected;
    }

    // SCAN

    public boolean isScanning() {
        return scanning;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // The result is posted to the main thread. The callback field is read when the post
            // runs, so results queued before unbindBleService cleared it are dropped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.deviceDetected(result.getDevice());
                }
            });
        }
    };

    /**
     * Each scan start posts this with a SCAN_PERIOD delay, and every stop request removes it, so a
     * manual stop cancels the pending timer.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    /**
     * Starts (for SCAN_PERIOD) or stops the LE scan. scanStarted is delivered whenever a scan is
     * running after a start request, scanStopped when a scan stops.
     */
    public synchronized void scanLeDevice(boolean enable) {
        if (enable) {
            if (!scanning) {
                // The scanner is fetched only while the adapter is enabled. With no adapter or
                // with Bluetooth off, the start request is logged and no scanStarted is posted.
                BluetoothLeScanner scanner = isBtEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
                if (scanner == null) {
                    ConfigurationApp.myLogE(TAG, "Bluetooth LE scanner unavailable");
                    return;
                }

                // For example, a start at t=0 queues stopScanRunnable for t=10000 ms, and that
                // runnable calls scanLeDevice(false).
                scanning = true;
                handler.postDelayed(stopScanRunnable, SCAN_PERIOD);
                postScanEvent(true);
                scanner.startScan(scanCallback);
            } else {
                // A start request during a scan repeats scanStarted but restarts neither the scan
                // nor the timer, so the scan still ends at its first deadline.
                postScanEvent(true);
            }
        } else {
            // The timer is removed even when no scan runs, so a leftover stop can never fire
            // during a later scan.
            handler.removeCallbacks(stopScanRunnable);

            if (scanning) {
                scanning = false;
                // If Bluetooth was turned off in the meantime, stopScan is skipped, but scanning
                // is still cleared and scanStopped is still posted.
                BluetoothLeScanner scanner = isBtEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
                if (scanner != null)
                    scanner.stopScan(scanCallback);
                postScanEvent(false);
            }
        }
    }

    private void postScanEvent(final boolean started) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (started)
                    callback.scanStarted();
                else
                    callback.scanStopped();
            }
        });
    }

    // CONNECTION

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // A binder of any other type is ignored, leaving bluetoothLeService null.
            if (!(service instanceof BluetoothLeService.LocalBinder))
                return;

            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // This completes a connect that connectToDevice deferred, using whichever device was
            // stored last before the bind finished.
            if (device != null)
                bluetoothLeService.connect(device);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // bindContext is kept, so connectToDevice does not bind again. The next
            // onServiceConnected on this binding connects the stored device.
            bluetoothLeService = null;
        }
    };

    /**
     * Stops the scan and connects to the device, binding the BluetoothLeService with ctx first if
     * needed.
     */
    public void connectToDevice(BluetoothDevice device, Context ctx) {
        if (device == null)
            return;

        scanLeDevice(false);
        this.device = device;

        // Three cases: a bound service connects at once; with no bind requested yet, a bind
        // starts; with a bind pending, only the stored device changes, so onServiceConnected
        // connects the latest one.
        if (bluetoothLeService != null) {
            bluetoothLeService.connect(device);
        } else if (bindContext == null) {
            // connection done once the service is bound
            if (ctx.bindService(new Intent(ctx, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE))
                bindContext = ctx;
            else
                ConfigurationApp.myLogE(TAG, "Unable to bind BluetoothLeService");
        }
    }

    public DeviceTypeName getDeviceTypeName() {
        return deviceTypeName;
    }

    /**
     * Sets the proxy the commands go through; a previous other proxy is abandoned.
     */
    public void setBTDeviceProxy(BTDeviceProxy proxy) {
        // Setting the same proxy again does not abandon it. A null proxy abandons the current one,
        // and commands are then dropped.
        if (btDeviceProxy != null && btDeviceProxy != proxy)
            btDeviceProxy.abandon();
        btDeviceProxy = proxy;
    }

    /**
     * Sends the command through the proxy; dropped when there is no proxy (no device connected).
     */
    public void send(Command cmd) {
        // The field is read once so that the null check and the call use the same proxy, even if
        // the receiver clears the field in between.
        BTDeviceProxy proxy = btDeviceProxy;
        if (proxy == null) {
            ConfigurationApp.myLogE(TAG, "No device proxy: command " + (cmd != null ? cmd.getCmId() : null) + " dropped");
            return;
        }
        proxy.sendBtCommand(cmd);
    }

    /**
     * Ends the session: no more callbacks, scan stopped, proxy abandoned, receiver unregistered,
     * device disconnected and service unbound (with the context used to bind it).
     */
    public void unbindBleService(Context ctx) {
        // The callback is cleared first, so the scanStopped posted by the stop below, and any
        // other pending posts, find no callback and do nothing.
        callback = null;
        scanLeDevice(false);

        if (btDeviceProxy != null) {
            btDeviceProxy.abandon();
            btDeviceProxy = null;
        }

        unregisterBtReceiver(ctx);

        // The receiver is already unregistered above, so no disconnect broadcast reaches this
        // manager. The flags and fields are therefore reset by hand at the end.
        if (bluetoothLeService != null) {
            bluetoothLeService.disconnect();
            bluetoothLeService.close();
        }

        // Unbinding uses bindContext, the context that made the binding, whatever ctx is passed.
        if (bindContext != null) {
            bindContext.unbindService(serviceConnection);
            bindContext = null;
        }

        bluetoothLeService = null;
        device = null;
        deviceTypeName = null;
        connected = false;
    }

    // BTDeviceProxyDelegate

    @Override
    public void retourCommand(final int cm_id, final Object data) {
        // The connected check runs when the post runs on the main thread, not when the reply
        // arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // a reply that lands after its link dropped has no device left to describe
                if (callback != null && connected)
                    callback.commandCallback(cm_id, data);
            }
        });
    }

    @Override
    public void retourError(final int cm_id, int error_code) {
        // The error is logged with its code, then handled like deviceError, so only the command id
        // reaches the callback.
        ConfigurationApp.myLogE(TAG, String.format("Command %d : error %d", cm_id, error_code));
        deviceError(cm_id);
    }

    @Override
    public void deviceError(final int cm_id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.deviceError(cm_id);
            }
        });
    }

    @Override
    public BluetoothLeService getBtService() {
        // Returns null before the bind completes and after unbindBleService.
        return bluetoothLeService;
    }

    private static String toHexString(byte[] data) {
        if (data == null)
            return "";

        StringBuilder sb = new StringBuilder();
        // Each byte becomes two uppercase hex digits. For example {0x0A, -1} gives "0AFF", because
        // %02X formats a byte within its own 8 bits.
        for (byte b : data)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
