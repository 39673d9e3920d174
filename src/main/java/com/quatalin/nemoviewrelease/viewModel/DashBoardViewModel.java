/*
 * Backs a dashboard with three LiveData streams: the device list and active alerts, both obtained
 * from the Repository, and device locations, which this class owns. The constructor seeds
 * locations from the repository, reloads devices only when the cached list is null or empty, and
 * always requests active alerts. Device-list callbacks post the new list and then re-read
 * locations from the repository, while fast-detail callbacks update only the devices.
 */
package com.quatalin.nemoviewrelease.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.LocationInfo;
import com.quatalin.nemoviewrelease.cache.NemoDevice;

import java.util.List;

public class DashBoardViewModel extends ViewModel implements NemoListCallback, AlertListCallback {

    private MutableLiveData<List<NemoDevice>> nemolist;
    private MutableLiveData<List<Alert>> alertList;
    /**
     * Created here rather than taken from the repository, so it changes only when this class posts
     * repository locations into it.
     */
    private MutableLiveData<List<LocationInfo>> locationsList = new MutableLiveData<>();
    private Repository repository = Repository.getInstance();

    public DashBoardViewModel() {
        this.nemolist = repository.getDeviceList();
        this.alertList = repository.getActiveAlertList();
        locationsList.setValue(repository.getDevicesLocation());

        // A list that already holds devices is reused as is; only a null or empty one triggers a
        // reload.
        if(nemolist.getValue() == null || nemolist.getValue().size() == 0){
            refreshDeviceList();
        }

        refreshAlerts();
    }

    public void refreshAlerts() {
        repository.refreshAlerts(false, this);
    }

    public void refreshDeviceList() {
        repository.refreshDeviceList(this);
    }

    public void loadFastDetails(String serialnb) {
        repository.loadFastDetails(serialnb, this);
    }

    public MutableLiveData<List<NemoDevice>> getNemolist() {
        return nemolist;
    }

    public MutableLiveData<List<Alert>> getAlertList() {
        return alertList;
    }

    public MutableLiveData<List<LocationInfo>> getLocationsList() {
        return  locationsList;
    }

    public void clearAlert(Alert alert) {
        repository.clearAlert(alert);
    }

    @Override
    public void onListLoaded(List<NemoDevice> camplist) {
        // Locations are read after the new list arrives, so the map data follows each full device
        // reload.
        nemolist.postValue(camplist);
        List<LocationInfo> infos = repository.getDevicesLocation();
        this.locationsList.postValue(infos);
    }

    @Override
    public void onFastDetailsLoaded(List<NemoDevice> camplist) {
        nemolist.postValue(camplist);
    }

    @Override
    public void onAlertsLoaded(List<Alert> newAlerts, boolean isClearedAlerts) {
        // The flag is ignored because this class only requests active alerts (false), so every
        // result goes to the active list.
        alertList.postValue(newAlerts);
    }
}
