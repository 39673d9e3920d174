/*
 * Exposes the active and cleared alert lists as LiveData taken from the shared Repository, and
 * receives reloads of both through its own callback. The constructor requests both lists at once,
 * and onAlertsLoaded routes each result by its flag into the matching LiveData. Clearing an alert
 * is handed straight to the repository.
 */
package com.quatalin.nemoviewrelease.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Alert;

import java.util.List;

public class AlertViewModel extends ViewModel implements AlertListCallback {

    private Repository repository = Repository.getInstance();
    private MutableLiveData<List<Alert>> activeAlertList = repository.getActiveAlertList();
    private MutableLiveData<List<Alert>> clearedAlertList = repository.getClearedAlertList();

    public AlertViewModel() {
        repository.refreshAlerts(false, this);
        repository.refreshAlerts(true, this);
    }

    public LiveData<List<Alert>> getActiveAlertList() {
        return activeAlertList;
    }

    public LiveData<List<Alert>> getClearedAlertList() {
        return clearedAlertList;
    }

    public void clearAlert(Alert alert) {
        repository.clearAlert(alert);
    }

    @Override
    public void onAlertsLoaded(List<Alert> newAlerts, boolean isClearedAlerts) {
        // postValue lets this callback run off the main thread; observers get the value later on
        // the main thread.
        if (isClearedAlerts)
            clearedAlertList.postValue(newAlerts);
        else
            activeAlertList.postValue(newAlerts);
    }
}
