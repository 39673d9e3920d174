/*
 * Tracks one logger's device in a LiveData and reports whether it has measurement data.
 * setLoggerSerial, on a new serial, takes the repository's LiveData for that device and starts a
 * loci load whose result is posted into it; the same serial again does nothing. hasCamp and
 * getLoggerName read the current value, so they depend on a serial having been set.
 */
package com.quatalin.nemoviewrelease.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.NemoDevice;

public class LoggerPagerViewModel extends ViewModel {

    private String loggerSerial = "";
    private MutableLiveData<NemoDevice> campList;
    private Repository repository = Repository.getInstance();

    public String getLoggerSerial() {
        return loggerSerial;
    }

    public void setLoggerSerial(String loggerSerial) {
        // Repeating the current serial skips both the LiveData swap and the reload.
        if(!this.loggerSerial.equals(loggerSerial)){
            this.loggerSerial = loggerSerial;
            final MutableLiveData<NemoDevice> requested = campList = repository.getDevice(loggerSerial);
            repository.loadLoci(loggerSerial, new DeviceDetailsCallback() {
                @Override
                public void onDetailsLoaded(NemoDevice nm) {
                    // A late result lands in the LiveData of its own serial, not in a later one.
                    requested.postValue(nm);
                }
            });
        }
    }

    public LiveData<NemoDevice> getCampList() {
        return campList;
    }

    /**
     * Three-state result: -1 when no device value is present yet, 1 when it has local data or its
     * logger info reports a non-zero measure set count, otherwise 0. For example, no local data
     * and getMeasureSetNb() of 3 gives 1, while null logger info gives 0. campList must be set
     * first, as it is dereferenced unchecked.
     */
    public int hasCamp() {
        NemoDevice dev = campList.getValue();
        if(dev != null){
            if(dev.hasLocalData()){
                return 1;
            }
            else {
                if(dev.getLoggerInfo() != null && dev.getLoggerInfo().getMeasureSetNb() != 0){
                    return 1;
                }
                else{
                    return 0;
                }
            }
        }
        else{
            return -1;
        }
    }

    public void setCampList(MutableLiveData<NemoDevice> campList) {
        this.campList = campList;
    }

    public String getLoggerName() {
        // Returns null while the device value has not been posted yet.
        NemoDevice device = campList.getValue();
        if(device != null){
            return device.getLoggerName();
        }
        return null;
    }

    public interface DeviceDetailsCallback {
        void onDetailsLoaded(NemoDevice nm);
    }
}
