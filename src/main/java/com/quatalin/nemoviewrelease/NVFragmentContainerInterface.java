package com.quatalin.nemoviewrelease;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;

import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.NemoCache;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;
import com.quatalin.nemoviewrelease.customWidget.NemoViewToolbar;

/**
 * Implemented by the host activity. Fragments reach navigation, Bluetooth commands and shared
 * views through it.
 */
public interface NVFragmentContainerInterface {

    /**
     * go the the specific Fragment
     * @param fragTag The fragTag to go
     */
    void goToFragment(NVFragment fragTag);

    /**
     * send a  command to bluetooth
     * @param command_type the command to send
     */
    void askForCommand(W_CmId_t command_type);

    /**
     * PLace a specific command with arguments to send to bluetooth
     * @param command_type the command to send
     * @param args The argument in a object
     */
    void askForCommandWithArguments(W_CmId_t command_type, Object args);

    /**
     * Return the NemoViewToolbar from the Activity
     * @return A NemoViewToolbar
     */
    NemoViewToolbar getNemoViewToolbar();

    /**
     * Return the current DataLogger connectec to bluetooth
     * @return The NemoCache
     */
    NemoCache getCurrentNemo();

    /**
     * Return the Navigation Menu
     * @return The Navigation Menu View
     */
    DrawerLayout getDrawerLayout();

    /**
     * Return the BottomNavigationView
     * @return The BottomNavigationView View
     */
    BottomNavigationView getBottomNavigationView();
}
