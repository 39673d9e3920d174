/*
 * Exposes the repository's device-list LiveData, fetching it when empty, and lets the screen
 * request full reloads or fast details for one serial. Both device callbacks post the delivered
 * list. The constructor also requests active alerts, but the alert result itself is discarded; the
 * device list is re-posted from NemoViewCache instead.
 */
package com.quatalin.nemoviewrelease.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;

import java.util.List;

public class NemoListViewModel extends ViewModel implements NemoListCallback, AlertListCallback {

    private MutableLiveData<List<NemoDevice>> nemolist;
    private Repository repository = Repository.getInstance();

    public NemoListViewModel() {
        nemolist = repository.getDeviceList();
        // Only a null or empty list triggers a reload; an existing list is shown as is.
        if(nemolist.getValue() == null || nemolist.getValue().size() == 0){
            refreshDeviceList();
        }

        repository.refreshAlerts(false, this);
    }

    public MutableLiveData<List<NemoDevice>> getNemolist() {
        return nemolist;
    }

    public void refreshDeviceList() {
        repository.refreshDeviceList(this);
    }

    public void loadFastDetails(String serialNumber) {
        repository.loadFastDetails(serialNumber, this);
    }

    /*
    *   Receives data through the NemoListCallback interface
    * */
    @Override
    public void onListLoaded(List<NemoDevice> camplist) {
        nemolist.postValue(camplist);
    }

    /*
    *   Receives data through the NemoListCallback interface
    * */
    @Override
    public void onFastDetailsLoaded(List<NemoDevice> camplist) {
        nemolist.postValue(camplist);
    }

    @Override
    public void onAlertsLoaded(List<Alert> newAlerts, boolean isClearedAlerts) {
        // newAlerts goes unused; re-posting the cached device list notifies observers once alerts
        // arrive.
        nemolist.postValue(NemoViewCache.getInstance().getDeviceList());
    }
}
