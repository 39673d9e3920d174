/*
 * Callback through which an alert load delivers its list and whether it holds cleared or active
 * alerts.
 */
package com.quatalin.nemoviewrelease.viewModel;

import com.quatalin.nemoviewrelease.cache.Alert;

import java.util.List;

public interface AlertListCallback {
    void onAlertsLoaded(List<Alert> newAlerts, boolean isClearedAlerts);
}
