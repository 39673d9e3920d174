/*
 * Holds per-screen state for one logger position: serial, position index, a chart-mode flag and
 * the LiveData of that position's Locus. loadData records the serial and position, swaps in the
 * repository's LiveData for them, then asks the repository to load details and posts the result
 * into that LiveData. setParamVisibility passes the stored serial and position, so it acts on
 * whatever loadData last set.
 */
package com.quatalin.nemoviewrelease.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.Locus;

public class LoggerDetailsViewModel extends ViewModel {

    private String loggerSerial = "";
    private boolean isChartMode = true;
    private MutableLiveData<Locus> locus;
    private int position;
    private Repository repository = Repository.getInstance();

    public String getLoggerSerial() {
        return loggerSerial;
    }

    public void setLoggerSerial(String loggerSerial) {
        // this.loggerSerial must stay non-null, since the next call invokes equals on it.
        if(!this.loggerSerial.equals(loggerSerial))
            this.loggerSerial = loggerSerial;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChartMode() {
        return isChartMode;
    }

    public void setChartMode(boolean chartMode) {
        isChartMode = chartMode;
    }

    public LiveData<Locus> getLocus() {
        // Null until loadData or setLocus runs, so observers must be attached after one of them.
        return locus;
    }

    public void setLocus(MutableLiveData<Locus> locus) {
        this.locus = locus;
    }

    public void loadData(final String serialNb, int locNb) {
        setLoggerSerial(serialNb);
        setPosition(locNb);
        // locus is replaced before the load starts, so observers taken from getLocus after this
        // call see the new request's LiveData, while earlier observers keep the old one.
        final MutableLiveData<Locus> requested = locus = repository.getLocus(serialNb, locNb);
        repository.loadLocusDetails(serialNb, locNb, new LocusDetailsCallback() {
            @Override
            public void onDetailsLoaded(Locus loc) {
                // A late result lands in the LiveData of its own request, not in a later one.
                requested.postValue(loc);
            }
        });
    }

    public void clearAlert(Alert alert) {
        repository.clearAlert(alert);
    }

    public void setParamVisibility(String paramname, boolean isVisible) {
        // Uses the serial and position from the latest loadData, so calling this first sends an
        // empty serial and position 0.
        repository.setParamVisibility(loggerSerial, position, paramname, isVisible);
    }

    public interface LocusDetailsCallback {
        void onDetailsLoaded(Locus loc);
    }
}
