/*
 * Callbacks a host gets when a Bluetooth device, list item, login or offline option is chosen.
 */
package com.quatalin.nemoviewrelease;

import android.bluetooth.BluetoothDevice;

public interface NVFragmentListener {
    void onListFragmentInteraction(BluetoothDevice item);
    void onLoggerListItemClick(Object o);
    void onLogginClick(String url, String database, String user, String password);
    void onOfflineClick();
}
