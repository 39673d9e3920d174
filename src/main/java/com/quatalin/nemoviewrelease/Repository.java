/*
 * Serves view models with device, locus, measure and alert data held in the NemoViewCache
 * singleton and fetched through a single Supervisor. The synchronous getters build a new LiveData
 * around a snapshot taken from the cache on each call. The loaders run on a cached thread pool:
 * most post an outer Runnable that submits Callables to the same pool, blocks on their Futures,
 * parses the positional string arrays into model objects, writes them into the cached NemoDevice
 * and Locus objects, and reports progress through callbacks on the worker thread. Lookups by
 * serial depend on refreshDeviceList or addDevice having filled the cache first.
 */
package com.quatalin.nemoviewrelease;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.DeviceInfo;
import com.quatalin.nemoviewrelease.cache.LocalData;
import com.quatalin.nemoviewrelease.cache.LocationInfo;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.cache.MeasureData;
import com.quatalin.nemoviewrelease.cache.MeasureSet;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.viewModel.AlertListCallback;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;
import com.quatalin.nemoviewrelease.viewModel.LoggerPagerViewModel;
import com.quatalin.nemoviewrelease.viewModel.NemoListCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Only one instance exists: the constructor is private and the instance is created eagerly when
 * the class loads.
 */
public class Repository {
    /**
     * A cached pool starts a new thread when none is idle instead of queuing, so an outer task
     * that blocks on an inner Future from this same pool still lets that inner task run.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * One Supervisor shared by every pool thread; calls to it from different loaders can overlap.
     */
    private Supervisor supervisor;
    private static final Repository ourInstance = new Repository();
    private Repository(){
        supervisor = new Supervisor();
    }
    public static Repository getInstance()
    {
        return ourInstance;
    }

    /**
     * The LiveData is new on each call and gets its value only once, here, so it holds the list
     * the cache returned at this moment.
     */
    public MutableLiveData<List<NemoDevice>> getDeviceList()
    {
        MutableLiveData<List<NemoDevice>> snapshot = new MutableLiveData<>();
        snapshot.setValue(NemoViewCache.getInstance().getDeviceList());
        return snapshot;
    }

    /**
     * Keeps only devices that report a location whose coordinates are not null and not both zero:
     * (0, 0) is dropped, while (0, 5.2) is kept. A null device list gives an empty result.
     */
    public List<LocationInfo> getDevicesLocation() {
        List<LocationInfo> loc = new ArrayList<>();
        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
        if(devices != null)
        {
            for (int i = 0; i < devices.size(); i++)
            {
                NemoDevice d = devices.get(i);
                if(d.hasLocation())
                {
                    LatLng latLng = d.getLocation();
                    // 0,0 is also what refreshDeviceList stores when a logger reply has four
                    // fields or fewer, so those devices get no marker.
                    if(latLng != null && (latLng.latitude != 0 || latLng.longitude != 0))
                    {
                        LocationInfo info = new LocationInfo(latLng, d.getLoggerName(), d.getLoggerSerial());

                        loc.add(info);
                    }
                }
            }
        }


        return loc;
    }

    /**
     * Returns null and changes nothing when the Supervisor gives no name for the serial. Otherwise
     * it appends a new device to the cached list and hands that same list back to refreshCache. A
     * serial already in the list is appended again as a second entry.
     */
    public NemoDevice addDevice(String serial)
    {
        String name = supervisor.getLoggerName(serial);
        NemoDevice d = null;
        if (name != null)
        {
            d = new NemoDevice(serial, name);
            List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
            // Modifies the list object returned by the cache in place before storing it again.
            devices.add(d);
            NemoViewCache.getInstance().refreshCache(devices);
        }

        return d;
    }

    /**
     * Linear scan that stops at the first device whose serial equals loggerId. With no match,
     * setValue is never called, so the LiveData stays without a value.
     */
    public LiveData<String> getDeviceName(String loggerId){

        MutableLiveData<String> name = new MutableLiveData<String>();

        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
        NemoDevice d = null;
        for (int index = 0; d == null && index < devices.size(); index++) {
            if (devices.get(index).getLoggerSerial().equals(loggerId)) {
                d = devices.get(index);
            }
        }
        if (d != null)
                name.setValue(d.getLoggerName());

        return name;
    }

    /**
     * Same scan as getDeviceName, but setValue always runs, so a serial that is not found gives a
     * LiveData whose value is null.
     */
    public MutableLiveData<NemoDevice> getDevice(String loggerId) {
        MutableLiveData<NemoDevice> device = new MutableLiveData<NemoDevice>();
        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
        NemoDevice d = null;
        for (int index = 0; d == null && index < devices.size(); index++) {
            if (devices.get(index).getLoggerSerial().equals(loggerId)) {
                d = devices.get(index);
            }
        }

        device.setValue(d);
        return device;
    }

    /**
     * A device matches only if its serial is equal and its locus list is non-null and longer than
     * locusIndex. For example, with three loci, index 3 yields null. The loop ends at the first
     * locus found.
     */
    public MutableLiveData<Locus> getLocus(String loggerSerial, int locusIndex) {
        MutableLiveData<Locus> snapshot = new MutableLiveData<>();
        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();

        Locus l = null;
        for (int index = 0; l == null && index < devices.size(); index++)
        {
            if (devices.get(index).getLoggerSerial().equals(loggerSerial) && devices.get(index).getLocusList() != null && devices.get(index).getLocusList().size() > locusIndex)
                l = devices.get(index).getLocusList().get(locusIndex);
        }

        snapshot.setValue(l);

        return snapshot;
    }

    /**
     * Collects the active alerts of every device that has alerts, in cached device order.
     */
    public MutableLiveData<List<Alert>> getActiveAlertList() {
        MutableLiveData<List<Alert>> snapshot = new MutableLiveData<>();
        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
        List<Alert> activeAlerts = new ArrayList<>();
        for(int i = 0; i < devices.size(); i++)
        {
            if(devices.get(i).hasAlerts())
            {
                activeAlerts.addAll(devices.get(i).getActiveAlerts());
            }
        }

        snapshot.setValue(activeAlerts);

        return snapshot;
    }

    /**
     * Expects the device to be in the cache and to hold a locus list, because no null check comes
     * before size().
     */
    public int getLocusCount(String loggerSerial) {
        return NemoViewCache.getInstance().getDevice(loggerSerial).getLocusList().size();
    }

    /**
     * Reports progress in stages, all on a pool thread. First come the names only, sorted and
     * cached. Then each device in turn receives its DeviceInfo and LocalData, with a report after
     * each. A last sort and report close the run. With N devices, the callback runs N + 2 times
     * when nothing fails.
     */
    public void refreshDeviceList(NemoListCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<List<NemoDevice>> future = executor.submit(new Callable<List<NemoDevice>>() {
                        @Override
                        public List<NemoDevice> call() throws Exception {
                            boolean exists = supervisor.hasUserRegistered();
                            // The reply is a flat array of serial and name pairs. For example,
                            // {"A1","Kitchen","B2","Hall"} gives two devices. An odd-length array
                            // makes the read of infos[i+1] throw. The outer catch then receives it
                            // through future.get(), and nothing is cached or reported.
                            String[] infos = supervisor.getNemosList(exists);
                            List<NemoDevice> list = new ArrayList<NemoDevice>();
                            for (int i = 0; i < infos.length; i+=2)
                            {
                                list.add(new NemoDevice(infos[i], infos[i+1]));

                            }
                            // The new devices hold the active alerts before they replace the
                            // cached ones, whether the alert loads land before or after this one.
                            Alert[] alerts = supervisor.getAlerts(false);
                            if (alerts != null)
                                attachAlerts(Arrays.asList(alerts), list);

                            return list;
                        }
                    });

                    final List<NemoDevice> devices = future.get();
                    // Sorting uses NemoDevice's natural order. It happens before caching, so the
                    // cache and the first callback see the same order.
                    Collections.sort(devices);
                    NemoViewCache.getInstance().refreshCache(devices);
                    callback.onListLoaded(devices);
                    DeviceInfo loggerInfo;
                    // Devices are handled one after another, and the thread waits on each Future.
                    // An exception for one device ends the loop, so later devices and the final
                    // callback are skipped.
                    for (NemoDevice d : devices)
                    {
                        String serial = d.getLoggerSerial();
                        Future<DeviceInfo> f = executor.submit(new Callable<DeviceInfo>() {
                            @Override
                            public DeviceInfo call() throws Exception {
                                String[] infos = supervisor.getLoggerInfo(serial);
                                // An empty reply stores null info. Fields 0 and 1 are parsed as
                                // long and field 2 as int. Coordinates are read only when there
                                // are more than four fields, otherwise they stay 0,0.
                                if (infos.length > 0)
                                {
                                    double lat = 0, lng = 0;
                                    if (infos.length > 4)
                                    {
                                        lat = Double.valueOf(infos[3]);
                                        lng = Double.valueOf(infos[4]);
                                    }
                                    // For example, {"100","200","3","48.8","2.3"} becomes
                                    // DeviceInfo(100L, 200L, 3, 48.8, 2.3). A field that is not a
                                    // number throws NumberFormatException, which ends the whole
                                    // refresh.
                                    return new DeviceInfo(Long.valueOf(infos[0]), Long.valueOf(infos[1]), Integer.valueOf(infos[2]), lat, lng);
                                }
                                else
                                    return null;
                            }
                        });
                        // f.get() returns before the local-tag request is submitted, so the two
                        // requests for a device never overlap.
                        loggerInfo = f.get();
                        d.setLoggerInfo(loggerInfo);
                        Future<LocalData> lf = executor.submit(new Callable<LocalData>() {
                            @Override
                            public LocalData call() throws Exception {
                                return supervisor.getLocalTagsByLogger(serial);
                            }
                        });
                        LocalData localData = lf.get();
                        d.setLocalData(localData);
                        callback.onListLoaded(devices);
                    }
                    // The list is sorted again after the per-device data has been set, and then
                    // reported a final time.
                    Collections.sort(devices);
                    callback.onListLoaded(devices);
                } catch (Exception e) {
                    // Any failure is only printed. The callback gets no error signal, and the last
                    // list it received stays the latest one.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The cleared flag selects which alerts the Supervisor returns and is passed unchanged to the
     * callback, so one callback can handle both lists.
     */
    public void refreshAlerts(final boolean cleared, AlertListCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<List<Alert>> futureAlerts = executor.submit(new Callable<List<Alert>>() {
                        @Override
                        public List<Alert> call() throws Exception {
                            List<Alert> alertList = null;
                            Alert[] array = supervisor.getAlerts(cleared);
                            // A null reply becomes an empty list, reported as no alerts.
                            if (array != null)
                                alertList = new ArrayList<>(Arrays.asList(array));
                            else
                                alertList = new ArrayList<>();

                            return alertList;
                        }
                    });

                    List<Alert> alertList = futureAlerts.get();
                    // Alerts are added to the device objects held by the cache itself, not to
                    // copies.
                    attachAlerts(alertList, NemoViewCache.getInstance().getDeviceList());
                    // Reached with no alerts or an empty device list too, so the callback always
                    // gets every fetched alert, and an empty list when none is left.
                    callback.onAlertsLoaded(alertList, cleared);
                } catch (InterruptedException e) {
                    // When the wait is interrupted or the fetch throws, the callback is not
                    // called.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches each alert to the device of its serial in the given list. An alert whose serial
     * matches no device is left out.
     */
    private void attachAlerts(List<Alert> alertList, List<NemoDevice> devices)
    {
        // A null or empty device list attaches nothing. Both callers pass a non-null alert list.
        if(devices != null && devices.size() > 0)
        {
            NemoDevice d = null;
            for (int i = 0; i < alertList.size(); i++)
            {
                Alert a = alertList.get(i);
                // The last matched device is reused while consecutive alerts carry the same
                // serial. For alerts with serials A1, A1, B2, the list is scanned twice. When the
                // previous alert matched nothing, d is null and the scan runs again.
                if(d == null || !d.getLoggerSerial().equals(a.getLoggerSerial()))
                {
                    d = null;
                    int index = 0;
                    // A do-while is used because the size check above guarantees at least one
                    // device at index 0. The scan stops at the first serial match.
                    do {
                        if (devices.get(index).getLoggerSerial().equals(a.getLoggerSerial())) {
                            d = devices.get(index);
                        }
                        index++;
                    }
                    while (d == null && index < devices.size());
                }

                if(d != null) {
                    d.addAlert(a);
                }
            }
        }
    }

    /**
     * Only the first locus of the device gets its measure sets here: newest first, one request per
     * set, for at most setNb sets, and ending early once the 30-day window is reached. The device
     * must already be cached, because getDevice(loggerSerial) is dereferenced without a check.
     */
    public void loadFastDetails(final String loggerSerial, NemoListCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<List<Locus>> future = executor.submit(new Callable<List<Locus>>() {
                        @Override
                        public List<Locus> call() throws Exception {
                            Locus[] loclist = supervisor.getInfoLociForLogger(loggerSerial);
                            // The array is copied into an ArrayList so the locus list can grow. A
                            // null array throws, and the outer catch receives it as an
                            // ExecutionException.
                            List<Locus> locuses = new ArrayList<>(Arrays.asList(loclist));
                            return locuses;
                        }
                    });

                    List<Locus> loci = future.get();
                    NemoViewCache.getInstance().getDevice(loggerSerial).setLocusList(loci);
                    callback.onFastDetailsLoaded(NemoViewCache.getInstance().getDeviceList());
                    Locus l = NemoViewCache.getInstance().getDevice(loggerSerial).getLocus(0);
                    // With no DeviceInfo, the run ends after the single callback above.
                    if(NemoViewCache.getInstance().getDevice(loggerSerial).getLoggerInfo() == null)
                        return;
                    int setNb = NemoViewCache.getInstance().getDevice(loggerSerial).getLoggerInfo().getMeasureSetNb();
                    // There is nothing more to fetch when there is no first locus or when it
                    // already holds setNb sets. One more report follows, and the run ends.
                    if (l == null || l.getSetListSize() == setNb)
                    {
                        callback.onFastDetailsLoaded(NemoViewCache.getInstance().getDeviceList());
                        return;
                    }
                    // startTime is read once, before any set is added, and is the reference point
                    // for the 30-day stop. For example, a startTime of 3,000,000 and a set
                    // starting at 400,000 differ by 2,600,000, which reaches 2,592,000 and ends
                    // the loop after that set.
                    long startTime = l.getLastMeasSetTime();

                    for (int i = 0; i < setNb; i++) {
                        // The loop indexes are copied into effectively final locals so that the
                        // anonymous Callable can capture them.
                        int index = i;
                        Future<MeasureSet> futureSet = executor.submit(new Callable<MeasureSet>() {
                            @Override
                            public MeasureSet call() throws Exception {

                                String[] infos;
                                // getFirstTimeFromSets is read when the call runs, after the
                                // earlier iterations' addSet calls, so each request after the
                                // first asks for the set before the oldest one already added.
                                if (index == 0)
                                    infos = supervisor.getInfoCampAt(loggerSerial, l.getLastMeasSetTime());
                                else
                                    infos = supervisor.getInfoCampBefore(loggerSerial, l.getFirstTimeFromSets());

                                // A short reply gives null, and that set is skipped by the
                                // continue below. It still uses up one of the setNb iterations,
                                // and the 30-day check does not run for it.
                                if (infos.length < 10)
                                    return null;

                                // Fields 0, 7 and 8 are parsed as long, fields 2 and 9 as int, and
                                // the rest stay strings. A field that is not a number throws and
                                // ends the whole load.
                                return new MeasureSet(Long.valueOf(infos[0]), infos[1], Integer.valueOf(infos[2]), infos[3], infos[4], infos[5], infos[6], Long.valueOf(infos[7]), Long.valueOf(infos[8]), Integer.valueOf(infos[9]));
                            }
                        });
                        MeasureSet snapshot = futureSet.get();

                        if (snapshot == null)
                            continue;
                        l.addSet(snapshot);
                        callback.onFastDetailsLoaded(NemoViewCache.getInstance().getDeviceList());
                        // One request is made per variable index, from 0 to getVarNb() - 1, and
                        // the thread waits for each before the next.
                        for (int j = 0; j < snapshot.getVarNb(); j++) {
                            int varIndex = j;
                            Future<MeasureData> futureVar = executor.submit(new Callable<MeasureData>() {
                                @Override
                                public MeasureData call() throws Exception {
                                    String[] values = supervisor.getVarInfo(snapshot.getBid(), varIndex);
                                    // The variable is registered with the Supervisor before its
                                    // value list is requested. values[0] is parsed as the
                                    // variable's long id for both calls.
                                    supervisor.createVarMeasure(snapshot.getBid(), Long.valueOf(values[0]), values[1], values[3], loggerSerial, snapshot.getRoomName(), snapshot.getBuildingName(), snapshot.getCityName(), snapshot.getCampName());
                                    Map<Long, Double> dataList = supervisor.getValuesList(Long.valueOf(values[0]), snapshot.getBid());
                                    return new MeasureData(Long.valueOf(values[0]), values[1], values[3], dataList);
                                }
                            });
                            MeasureData variable = futureVar.get();
                            snapshot.addMeasureData(variable);
                            // Stats are fetched on the outer thread after the MeasureData is added
                            // to the set, so the callback before this one can see the variable
                            // without its stats.
                            variable.addStats(supervisor.getMeasureStats(variable.getBid(), snapshot.getBid()));
                            callback.onFastDetailsLoaded(NemoViewCache.getInstance().getDeviceList());
                        }

                        // stop once the loaded sets reach back 30 days
                        if (startTime - snapshot.getStartTime() >= 2592000)
                            break;
                    }
                    // Reached both after a break and after all setNb iterations, so every complete
                    // run ends with a report.
                    callback.onFastDetailsLoaded(NemoViewCache.getInstance().getDeviceList());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the locus list only, without sets, and replaces the device's list with it. The
     * device must be in the cache, because d is dereferenced before any check.
     */
    public void loadLoci(final String serial, LoggerPagerViewModel.DeviceDetailsCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NemoDevice d = NemoViewCache.getInstance().getDevice(serial);
                    // No registered user, loci already fully loaded, or the local loci shown,
                    // returns without any callback.
                    if(!supervisor.hasUserRegistered() || d.isAllLocusLoaded() || d.isLocalDetails())
                        return;
                    Future<List<Locus>> future = executor.submit(new Callable<List<Locus>>() {
                        @Override
                        public List<Locus> call() throws Exception {
                            Locus[] loclist = supervisor.getInfoLociForLogger(serial);
                            List<Locus> locuses = new ArrayList<>(Arrays.asList(loclist));
                            return locuses;
                        }
                    });
                    List<Locus> loci = future.get();
                    // The whole list is replaced, so sets previously added to the old Locus
                    // objects are no longer reachable from the device.
                    d.setLocusList(loci);
                    callback.onDetailsLoaded(d);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like loadFastDetails for any locus index, but it can resume: sets and variables
     * already marked loaded are not requested again. Any exception, including a device missing
     * from the cache, only gets printed.
     */
    public void loadLocusDetails(String loggerSerial, int locusIndex, LoggerDetailsViewModel.LocusDetailsCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Locus l = NemoViewCache.getInstance().getDevice(loggerSerial).getLocus(locusIndex);
                    if(NemoViewCache.getInstance().getDevice(loggerSerial).getLoggerInfo() == null)
                        return;
                    int setNb = NemoViewCache.getInstance().getDevice(loggerSerial).getLoggerInfo().getMeasureSetNb();
                    // A local locus is loaded whole and takes no set from the cloud.
                    if (l == null || l.getSetListSize() == setNb || NemoViewCache.getInstance().getDevice(loggerSerial).isLocalDetails())
                    {
                        callback.onDetailsLoaded(l);
                        return;
                    }
                    long startTime = l.getLastMeasSetTime();

                    for (int i = 0; i < setNb; i++) {
                        // A set that already sits at position i and reports being loaded costs no
                        // request. A second call for the same locus therefore fetches only what is
                        // missing.
                        if(l.getSetListSize() > i && l.getMeasureSet(i).isLoaded())
                            continue;

                        int index = i;
                        Future<MeasureSet> futureSet = executor.submit(new Callable<MeasureSet>() {
                            @Override
                            public MeasureSet call() throws Exception {

                                String[] infos;
                                if (index == 0)
                                    infos = supervisor.getInfoCampAt(loggerSerial, l.getLastMeasSetTime());
                                else
                                    infos = supervisor.getInfoCampBefore(loggerSerial, l.getFirstTimeFromSets());

                                if (infos.length < 10)
                                    return null;

                                return new MeasureSet(Long.valueOf(infos[0]), infos[1], Integer.valueOf(infos[2]), infos[3], infos[4], infos[5], infos[6], Long.valueOf(infos[7]), Long.valueOf(infos[8]), Integer.valueOf(infos[9]));
                            }
                        });
                        MeasureSet snapshot = futureSet.get();

                        if (snapshot == null)
                            continue;
                        l.addSet(snapshot);
                        callback.onDetailsLoaded(l);
                        for (int j = 0; j < snapshot.getVarNb(); j++) {
                            // Variable j is fetched when the set holds no data entry at j yet, or
                            // when parameter j is not loaded. For example, with varNb 4 and two
                            // loaded entries, only j = 2 and j = 3 are requested.
                            if (j >= snapshot.getMeasureDataList().size() || !snapshot.isParamLoaded(j))
                            {
                                int varIndex = j;
                                Future<MeasureData> futureVar = executor.submit(new Callable<MeasureData>() {
                                    @Override
                                    public MeasureData call() throws Exception {
                                        String[] values = supervisor.getVarInfo(snapshot.getBid(), varIndex);
                                        supervisor.createVarMeasure(snapshot.getBid(), Long.valueOf(values[0]), values[1], values[3], loggerSerial, snapshot.getRoomName(), snapshot.getBuildingName(), snapshot.getCityName(), snapshot.getCampName());
                                        Map<Long, Double> dataList = supervisor.getValuesList(Long.valueOf(values[0]), snapshot.getBid());
                                        return new MeasureData(Long.valueOf(values[0]), values[1], values[3], dataList);
                                    }
                                });
                                MeasureData variable = futureVar.get();
                                snapshot.addMeasureData(variable);
                                variable.addStats(supervisor.getMeasureStats(variable.getBid(), snapshot.getBid()));
                                callback.onDetailsLoaded(l);
                            }
                        }

                        // stop once the loaded sets reach back 30 days
                        if (startTime - snapshot.getStartTime() >= 2592000)
                            break;
                    }
                    // The final report with the locus, once the set loop ends.
                    callback.onDetailsLoaded(l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches every locus of the device, then the sets of each locus in turn, applying the same
     * newest-first order and 30-day stop as loadFastDetails. It reports the whole device after
     * each step.
     */
    public void loadDetails(final String serial, LoggerPagerViewModel.DeviceDetailsCallback callback)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<List<Locus>> future = executor.submit(new Callable<List<Locus>>() {
                        @Override
                        public List<Locus> call() throws Exception {
                            Locus[] loclist = supervisor.getInfoLociForLogger(serial);
                            List<Locus> locuses = new ArrayList<>(Arrays.asList(loclist));
                            return locuses;
                        }
                    });

                    List<Locus> loci = future.get();
                    NemoDevice d = NemoViewCache.getInstance().getDevice(serial);
                    // This check comes after the loci are fetched but before they are stored. With
                    // no DeviceInfo, the fetched loci are dropped and no callback runs.
                    if(d.getLoggerInfo() == null)
                        return;
                    int setNb = d.getLoggerInfo().getMeasureSetNb();
                    d.setLocusList(loci);
                    callback.onDetailsLoaded(d);

                    for (int x = 0; x < loci.size(); x++)
                    {
                        // Each locus has its own reference time for the 30-day stop.
                        long startTime = loci.get(x).getLastMeasSetTime();

                        for (int i = 0; i < setNb; i++) {
                            int index = i, locIndex = x;
                            Future<MeasureSet> futureSet = executor.submit(new Callable<MeasureSet>() {
                                @Override
                                public MeasureSet call() throws Exception {

                                    String[] infos;
                                    // loci is the same list object that was just set on the
                                    // device, so the sets added here also show up in the cached
                                    // device.
                                    if (index == 0)
                                        infos = supervisor.getInfoCampAt(serial, loci.get(locIndex).getLastMeasSetTime());
                                    else
                                        infos = supervisor.getInfoCampBefore(serial, loci.get(locIndex).getFirstTimeFromSets());

                                    if (infos.length < 10)
                                        return null;

                                    return new MeasureSet(Long.valueOf(infos[0]), infos[1], Integer.valueOf(infos[2]), infos[3], infos[4], infos[5], infos[6], Long.valueOf(infos[7]), Long.valueOf(infos[8]), Integer.valueOf(infos[9]));
                                }
                            });
                            MeasureSet snapshot = futureSet.get();
                            if (snapshot == null)
                                continue;
                            loci.get(x).addSet(snapshot);
                            callback.onDetailsLoaded(d);
                            for (int j = 0; j < snapshot.getVarNb(); j++) {
                                int varIndex = j;
                                Future<MeasureData> futureVar = executor.submit(new Callable<MeasureData>() {
                                    @Override
                                    public MeasureData call() throws Exception {
                                        String[] values = supervisor.getVarInfo(snapshot.getBid(), varIndex);
                                        supervisor.createVarMeasure(snapshot.getBid(), Long.valueOf(values[0]), values[1], values[3], serial, snapshot.getRoomName(), snapshot.getBuildingName(), snapshot.getCityName(), snapshot.getCampName());
                                        Map<Long, Double> dataList = supervisor.getValuesList(Long.valueOf(values[0]), snapshot.getBid());
                                        return new MeasureData(Long.valueOf(values[0]), values[1], values[3], dataList);
                                    }
                                });
                                MeasureData variable = futureVar.get();
                                snapshot.addMeasureData(variable);
                                variable.addStats(supervisor.getMeasureStats(variable.getBid(), snapshot.getBid()));
                                callback.onDetailsLoaded(d);
                            }

                            // stop once the loaded sets reach back 30 days
                            if (startTime - snapshot.getStartTime() >= 2592000)
                                break;
                        }
                        // Reported once per locus, after its set loop ends.
                        callback.onDetailsLoaded(d);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, so that the device holds its local loci before the detail pager that follows
     * counts and shows them.
     */
    public void loadLocalDetails(final String serial)
    {
        // The Runnable is invoked directly rather than submitted. Because dataFuture.get() also
        // makes the caller wait for the pool thread, the method returns only when all local loci
        // are built.
        new Runnable() {
            @Override
            public void run() {
            try {
                NemoDevice d = NemoViewCache.getInstance().getDevice(serial);
                // The flag is set before any loading and stays set even if a later step throws.
                // loadLoci and loadLocusDetails check it and skip cloud fetching.
                d.setLocalDetails(true);
                LocalData ldata = null;
                // Local data already stored by refreshDeviceList is reused. It is fetched again
                // only when it holds zero tags.
                if(d.getLocalData().localDataListSize() == 0) {
                    Future<LocalData> dataFuture = executor.submit(new Callable<LocalData>() {
                        @Override
                        public LocalData call() throws Exception {
                            return supervisor.getLocalTagsByLogger(serial);
                        }
                    });

                    ldata = dataFuture.get();
                    d.setLocalData(ldata);

                }
                else
                    ldata = d.getLocalData();

                List<Locus> localList = new ArrayList<>();
                for (int i = 0; i < ldata.localDataListSize(); i++) {
                    long bid = ldata.getLocalTagAt(i);
                    String[] setInf = supervisor.getLocalCampInfo(bid);

                    // Sets whose reply fields 0, 2, 3, 4 and 5 all match go into one Locus. For
                    // example, two tags with the same names in those five fields produce one Locus
                    // with two sets.
                    Locus l = findLocalLocus(localList, setInf);
                    if (l == null) {
                        l = new Locus(0, 0, Long.valueOf(setInf[6]), Long.valueOf(setInf[7]));
                        localList.add(l);
                    }

                    // The local reply has the cloud reply's layout shifted by one position: the
                    // set id comes from the tag instead of field 0, so fields 0 to 8 here line up
                    // with cloud fields 1 to 9.
                    MeasureSet set = new MeasureSet(bid, setInf[0], Integer.valueOf(setInf[1]), setInf[2], setInf[3], setInf[4], setInf[5], Long.valueOf(setInf[6]), Long.valueOf(setInf[7]), Integer.valueOf(setInf[8]));
                    l.addSet(set);

                    for (int j = 0; j < set.getVarNb(); j++) {
                        // For local variables, the name fields come from positions 1 and 2 of the
                        // reply, while the cloud path reads positions 1 and 3.
                        String[] varInfo = supervisor.getLocalVarInfo(bid, j);
                        Map<Long, Double> dataList = supervisor.getValuesList(Long.valueOf(varInfo[0]), bid);
                        MeasureData data = new MeasureData(Long.valueOf(varInfo[0]), varInfo[1], varInfo[2], dataList);
                        set.addMeasureData(data);
                        data.addStats(supervisor.getMeasureStats(data.getBid(), set.getBid()));
                    }
                }
                // The locally built loci replace the device's locus list. The cache's own list is
                // then handed back to refreshCache.
                d.setLocusList(localList);
                NemoViewCache.getInstance().refreshCache(NemoViewCache.getInstance().getDeviceList());

                } catch (Exception e) {
                    // A failure leaves the local-details flag set, and the locus list stays as it
                    // was if the failure happened before the assignment.
                    e.printStackTrace();
                }
            }
        }.run();
    }

    /**
     * Returns the first locus whose camp, city, building, room and creator names equal fields 0,
     * 2, 3, 4 and 5 of a local set reply, or null when none does. Null entries are skipped.
     */
    private Locus findLocalLocus(List<Locus> localList, String[] infos) {
        Locus l = null;
        for (int index = 0; l == null && index < localList.size(); index++) {
            Locus temp = localList.get(index);
            if(temp != null && temp.getCampName().equals(infos[0]) && temp.getCityName().equals(infos[2]) && temp.getBuildingName().equals(infos[3]) && temp.getRoomName().equals(infos[4]) && temp.getCreatorName().equals(infos[5]))
                l = temp;
        }
        return l;
    }

    /**
     * The same match as findLocalLocus, but it reads fields 1, 3, 4, 5 and 6, which is the cloud
     * set reply layout, where field 0 is the set id.
     */
    private Locus findLocus(List<Locus> localList, String[] infos) {
        Locus l = null;
        for (int index = 0; l == null && index < localList.size(); index++) {
            Locus temp = localList.get(index);
            if(temp != null && temp.getCampName().equals(infos[1]) && temp.getCityName().equals(infos[3]) && temp.getBuildingName().equals(infos[4]) && temp.getRoomName().equals(infos[5]) && temp.getCreatorName().equals(infos[6]))
                l = temp;
        }
        return l;
    }

    /**
     * Sends the clear request for the alert's id and waits for the status. Only a status of 204
     * marks the alert acknowledged in the cache. There is no callback, so the only effect is on
     * the cache.
     */
    public void clearAlert(Alert alert)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long bid = alert.getBid();
                    Future<Integer> future = executor.submit(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return supervisor.clearAlert(bid);
                        }
                    });

                    int status = future.get();
                    if(status == 204)
                        NemoViewCache.getInstance().acknowledgeAlert(alert);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the cleared alerts of every device that has alerts, in cached device order.
     */
    public MutableLiveData<List<Alert>> getClearedAlertList() {
        MutableLiveData<List<Alert>> snapshot = new MutableLiveData<>();
        List<NemoDevice> devices = NemoViewCache.getInstance().getDeviceList();
        List<Alert> clearedAlerts = new ArrayList<>();
        for(int i = 0; i < devices.size(); i++)
        {
            NemoDevice d = devices.get(i);
            if(d.hasAlerts())
            {
                clearedAlerts.addAll(d.getClearedAlerts());
            }
        }

        snapshot.setValue(clearedAlerts);

        return snapshot;
    }

    /**
     * The cache update runs as a fire-and-forget task with no callback. With a cached pool it can
     * run alongside, and finish before or after, loader tasks already started.
     */
    public void setParamVisibility(String loggerSerial, int locusIndex, String varName, boolean isVisible)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NemoViewCache.getInstance().setParamVisibility(loggerSerial, locusIndex, varName, isVisible);
            }
        });
    }


}
