/*
 * Shows the locally stored measurements of one logger, chosen by the "serial" argument, as
 * campaign text fields, a horizontal stats list and a date-valued line chart. onCreateView finds
 * the views and builds the chart. onResume sets runningThreads, makes a new Supervisor, takes the
 * cached NemoDevice and starts getLocalData; onPause clears the flag. The load thread walks each
 * local tag and groups consecutive tags that share campaign, city, building, room and creator into
 * one Locus. It adds a MeasureSet per tag and a MeasureData per variable that has values, handing
 * each result to displayCampaignInfo, displayCampaignStats and displaySeries, which move view work
 * onto the UI thread; refresh starts another load.
 */
package com.quatalin.nemoviewrelease.rfid;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.Supervisor;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.adapter.StatsListAdapter;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.cache.CampaignVarData;
import com.quatalin.nemoviewrelease.cache.DeviceInfo;
import com.quatalin.nemoviewrelease.cache.LocalData;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.cache.MeasureData;
import com.quatalin.nemoviewrelease.cache.MeasureSet;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;
import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.LineDrawMode;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip;
import com.ixvevio.extensions.builders.AxisBuilder;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TagDisplayFragment extends VirtualNVFragment {

    /**
     * Gets a new StatsListAdapter on each stats update; the empty adapter set in onCreateView only
     * holds its place until the first variable with data loads.
     */
    private CustomArrowsHRecyclerView statsRecyclerView;

    /**
     * Short date and short time in the default locale; it is only called inside the UI-thread
     * runnable of displayCampaignInfo, so the load thread never formats with it.
     */
    private SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    /**
     * Filled from each MeasureSet as its tag is read, so after a full load they show the last
     * tag's campaign.
     */
    private TextView tvCampaign;
    private TextView tvOperator;
    private TextView tvBuilding;
    private TextView tvRoom;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDuration;
    private TextView tvCity;

    /**
     * Cached from IxveVioBuilder.instance() on the first initChart call, then reused by
     * displaySeries to build data and line series.
     */
    private IxveVioBuilder ixveVioBuilder;
    /**
     * Axes and modifiers are added in initChart; series are added or reused per line name in
     * displaySeries.
     */
    private IxveVioSurface surface = null;
    private IxveVioSurface surfaceOverview = null;

    /**
     * Key for the cache lookup and every Supervisor query; set in onCreateView, before onResume
     * first uses it.
     */
    private String loggerSerial;
    /**
     * Both fields are replaced on each onResume; the load thread reads them through the fragment,
     * so a thread still running after a new resume uses the new objects.
     */
    private Supervisor supervisor;
    private NemoDevice nemoCache;

    /**
     * Gate for view updates: onPause sets it false so displaySeries and the posted runnables skip
     * their view work, but the load thread keeps running and keeps writing into the cache.
     */
    private boolean runningThreads = true;

    /**
     * Campaign times are in seconds; multiplying by this gives the milliseconds that Date
     * formatting expects.
     */
    public static final int SECOND_TO_MILLI = 1000;
    /**
     * 86400 seconds per day times 31, that is 2,678,400 seconds.
     */
    public static final int ONE_MONTH_TIME=86400*31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tag_display, container, false);

        // Requires an arguments bundle holding a "serial" string; without a bundle getArguments()
        // is null and this throws.
        loggerSerial = getArguments().getString("serial");


        tvDuration = view.findViewById(R.id.dc_tv_info_duration);
        tvOperator = view.findViewById(R.id.dc_tv_info_operator);
        tvCampaign = view.findViewById(R.id.dc_tv_info_campaign);
        tvCity = view.findViewById(R.id.dc_tv_info_city);
        tvBuilding = view.findViewById(R.id.dc_tv_info_building);
        tvRoom = view.findViewById(R.id.dc_tv_info_room);
        tvStartTime = view.findViewById(R.id.dc_tv_info_startdate);
        tvEndTime = view.findViewById(R.id.dc_tv_info_enddate);

        // S I C H A R T
        surface = new IxveVioSurface(getContext());
        surface.setTheme(R.style.IxveVio_BerryBlue);

        ((LinearLayout) view.findViewById(R.id.chart_layout)).addView(surface);

        // Must run before initChart, which takes the shared builder from
        // IxveVioBuilder.instance().
        IxveVioBuilder.init(getContext());

        // true selects the detail modifier set, so pinch zoom and zoom-pan are left out; the chart
        // has no series yet and is zoomed again as each one arrives.
        initChart(true);
        surface.zoomExtents();



        // STATS LIST
        statsRecyclerView = view.findViewById(R.id.fdl_stats_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Starts empty; displayCampaignStats swaps in a new adapter holding the current locus
        // stats.
        StatsListAdapter statsListAdapter = new StatsListAdapter();
        statsRecyclerView.setAdapter(statsListAdapter);

        // progress bar
        ProgressBar progressBar = getActivity().findViewById(R.id.progressBar);
        getActivity().findViewById(R.id.cloud_fragment_container).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Each resume rebuilds the supervisor, re-reads the cached device for the serial and
        // starts a new load thread, whose screen updates onPause stops.
        runningThreads = true;
        supervisor = new Supervisor();
        // The cache must already hold a device for this serial: the load thread calls nemoCache
        // methods with no null check.
        nemoCache = NemoViewCache.getInstance().getDevice(loggerSerial);
        getLocalData();
    }

    @Override
    public void onPause() {
        super.onPause();
        runningThreads = false;
    }

    /**
     * Adds one date X axis without major grid lines and one numeric Y axis with an initial visible
     * range of 0 to 150, then the modifier groups; each call adds another pair of axes to surface.
     */
    private void initChart(boolean isDetailChart){

        // IxveVioBuilder.init must have run before the first call, as onCreateView ensures.
        if (ixveVioBuilder == null)
            ixveVioBuilder = IxveVioBuilder.instance();

        AxisBuilder.DateAxisBuilder xAxisBuilder;
        AxisBuilder.NumericAxisBuilder yAxisBuilder;
        AxisBase xAxis;
        AxisBase yAxis;

        xAxisBuilder = ixveVioBuilder.newDateAxis().withDrawMajorGridLines(false);
        xAxis = xAxisBuilder.build();

        yAxisBuilder = ixveVioBuilder.newNumericAxis().withVisibleRange(0,150);
        yAxis = yAxisBuilder.build();

        Collections.addAll(surface.getYAxes(), yAxis);
        Collections.addAll(surface.getXAxes(), xAxis);



        // Always added: zoom to extents, X-axis drag that scales without clipping, and Y-axis drag
        // that pans; all three also receive events another modifier has already handled.
        ModifierGroup modifierGroup = ixveVioBuilder.newModifierGroup()
                .withZoomExtentsModifier().withReceiveHandledEvents(true).build()
                .withXAxisDragModifier().withReceiveHandledEvents(true).withDragMode(AxisDragModifierBase.AxisDragMode.Scale).withClipModeX(ClipMode.None).build()
                .withYAxisDragModifier().withReceiveHandledEvents(true).withDragMode(AxisDragModifierBase.AxisDragMode.Pan).build()
                .build();

        // ajouter le modifier group au surface
        surface.getChartModifiers().add(modifierGroup);



        // Pinch zoom and zoom-pan are only added for a non-detail chart; the one call shown passes
        // true.
        if(!isDetailChart){
            ModifierGroup zoomPanModifierGroup = ixveVioBuilder.newModifierGroup()
                    .withPinchZoomModifier().build()
                    .withZoomPanModifier().withReceiveHandledEvents(true).build()
                    .build();

            surface.getChartModifiers().add(zoomPanModifierGroup);

        }

        // Cursor with tooltip; the tooltip's text comes from the CustomLineSeriesInfoProvider set
        // on each line.
        ModifierGroup cursorModifierGroup = ixveVioBuilder.newModifierGroup()
                .withCursorModifier().withShowTooltip(true).build()
                .build();

        surface.getChartModifiers().add(cursorModifierGroup);

    }


    /**
     * Loads every local tag for this logger on a background thread. It builds the cached device's
     * loci and measure sets anew (a load again adds no set twice) and pushes each step to the UI
     * as it goes, so every view change goes through runOnUiThread or post.
     */
    private void getLocalData() {
        Runnable myRunnable = new Runnable(){
            public void run() {

                LocalData localdata;
                // One entry per stored tag of this logger; its size drives the outer loop.
                localdata = supervisor.getLocalTagsByLogger(loggerSerial);

                int idCa;
                long idMe;
                String NameVar;
                String UnitVar;
                String dt;

                DeviceInfo deviceInfo = nemoCache.getLoggerInfo();
                // A new locus list on each load, so loci are rebuilt from scratch and a reload
                // does not append to old groups.
                nemoCache.setLocusList(new ArrayList<Locus>());

                for(int a = 0 ; a<localdata.localDataListSize();a++) {

                    // Fields as read below: 0 campaign name, 1 variable count, 2 to 5 city,
                    // building, room and creator, 6 and 7 start and end in seconds, 8 value count;
                    // a non-numeric count or time makes valueOf throw and ends the load.
                    String[] campInfo = supervisor.getLocalCampInfo(localdata.getLocalTagAt(a));

                    int numberVar = Integer.valueOf(campInfo[1]);

                    idMe = localdata.getLocalTagAt(a);

                    int valNb = Integer.valueOf(campInfo[8]) ;
                    long startTime = Long.valueOf(campInfo[6]);
                    long endTime = Long.valueOf(campInfo[7]);

                    // device info
                    if (deviceInfo == null) {
                        // A device with no info gets one from this tag's times and the total tag
                        // count; the two checks below then widen the range, e.g. tags at 1000-2000
                        // and 1500-3000 leave 1000 to 3000.
                        deviceInfo = new DeviceInfo(startTime, endTime, localdata.localDataListSize(), 0.0, 0.0);
                        nemoCache.setLoggerInfo(deviceInfo);
                    }
                    if (deviceInfo.getStartTime() > startTime)
                        deviceInfo.setStartTime(startTime);
                    if(deviceInfo.getEndTime() < endTime)
                        deviceInfo.setEndTime(endTime);

                    // display locus + measurment sets (browsing)
                    Locus locus = null;
                    // Only the last locus is compared, so grouping goes by runs: tags in rooms A,
                    // B, A make three loci, not two.
                    if (needNewCampaign(campInfo)) {
                        locus = new Locus(0, 0, startTime, endTime);
                        nemoCache.getLocusList().add(locus);
                    }
                    else {
                        // Same place as the previous tag: extend that locus' first and last set
                        // times to cover this tag.
                        locus = nemoCache.getLocusList().get(nemoCache.getLocusList().size() - 1);
                        if (locus.getFirstMeasSetTime() > startTime)
                            locus.setFirstMeasSetTime(startTime);
                        if (locus.getLastMeasSetTime() < endTime)
                            locus.setLastMeasSetTime(endTime);
                    }
                    MeasureSet infoData = new MeasureSet (idMe, campInfo[0], numberVar, campInfo[2], campInfo[3], campInfo[4], campInfo[5], startTime, endTime, valNb);
                    locus.addSet(infoData);
                    // Posted for each tag, so the text views end up with the last tag's info.
                    displayCampaignInfo(infoData);


                    // Affiche les variables / enregistre une MeasureData
                    for ( idCa = 0; idCa < numberVar; idCa++) {

                        String[] varInfo = supervisor.getLocalVarInfo(idMe, idCa);

                        // Enregistrer une MeasureData
                        NameVar = varInfo[0];
                        UnitVar = varInfo[1];
                        dt = varInfo[2]; // data type (action, setpoint ou valeur

                        // The variable name field holds a numeric code; it keys the value and
                        // stats queries and the MeasureData.
                        long measureDataLine = Long.valueOf(NameVar);

                        Map<Long, Double> valuesList = supervisor.getValuesList(measureDataLine, idMe);

                        if(valuesList.size() > 0 ) { // Continue that measurement has data
                            MeasureData measureData = new MeasureData(measureDataLine, UnitVar, dt, valuesList);

                            double[] stats = supervisor.getMeasureStats(measureDataLine, idMe);

                            // Decimals depend on the variable code; min, average and max are
                            // rounded HALF_UP to that scale, e.g. 21.35 with one decimal becomes
                            // 21.4 and 21.34 becomes 21.3.
                            int decimals = QuatalinConversion.getDecimale(Enum_VariableName.getVarNameCode(Long.valueOf(measureData.getName())));

                            measureData.setMin(BigDecimal.valueOf(stats[0]).setScale(decimals, RoundingMode.HALF_UP).toEngineeringString());
                            measureData.setAverage(BigDecimal.valueOf(stats[1]).setScale(decimals, RoundingMode.HALF_UP).toEngineeringString());
                            measureData.setMax(BigDecimal.valueOf(stats[2]).setScale(decimals, RoundingMode.HALF_UP).toEngineeringString());
                            infoData.addMeasureData(measureData);


                            // Display stats, each variable's as it comes
                            if (runningThreads)
                                displayCampaignStats(locus.getStatDataList());

                            // Display data
                            displaySeries(measureData, measureData.getFullName());
                        }
                    }
                }
            }
        };

        Thread thread = new Thread(myRunnable);
        thread.setName("getLocalData");
        thread.start();
    }

    private void displayCampaignInfo(final MeasureSet infoData) {


        // If the fragment is detached, getActivity() is null, the exception is swallowed and this
        // update is dropped.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since the fragment may have paused between
                    // posting and running.
                    if (runningThreads) {
                        tvOperator.setText(infoData.getUserName());
                        tvCampaign.setText(infoData.getCampName());
                        tvCity.setText(infoData.getCityName());
                        tvBuilding.setText(infoData.getBuildingName());
                        tvRoom.setText(infoData.getRoomName());
                        tvStartTime.setText(dateFormat.format(infoData.getStartTime() * SECOND_TO_MILLI));
                        tvEndTime.setText(dateFormat.format(infoData.getEndTime() * SECOND_TO_MILLI));
                        // End minus start in seconds, formatted by campaignDurationCalc.
                        tvDuration.setText(campaignDurationCalc(infoData.getEndTime() - infoData.getStartTime()));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Display all stats value recup from local bdd
     */
    private void displayCampaignStats(final List<CampaignStatData> statDataList) {
        // post runs the adapter swap on the UI thread; a new adapter replaces the old one instead
        // of notifying it.
        statsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                statsRecyclerView.setAdapter(new StatsListAdapter(statDataList));
            }
        });

    }

    /**
     * Display serie/data on the chart
     */
    private void displaySeries(final MeasureData seriesData, String sCouleur) {

        // While paused the variable gets no series; a later load from resume or refresh adds it.
        if((runningThreads)){

            XyDataSeries<Date, Double> dataSeries = null;

            boolean seriesAdded=false;

            try {
                // data series create
                for(int i = 0; i < surface.getRenderableSeries().size() && !seriesAdded; i++)
                    if(surface.getRenderableSeries().get(i).getDataSeries().getSeriesName().equals(seriesData.getFullLineName())) {

                        dataSeries = (XyDataSeries<Date, Double>) surface.getRenderableSeries().get(i).getDataSeries();
                        dataSeries.clear();

                        seriesAdded=true;
                    }
                // No match: a new Date/Double series is built, named after the full line name so
                // the next load finds it.
                if(!seriesAdded)
                    dataSeries = ixveVioBuilder.newXyDataSeries(Date.class, Double.class)
                            .withSeriesName(seriesData.getFullLineName())
                            .build();


                dataSeries.setAcceptsUnsortedData(true);


                // The TreeMap orders the points by date before they are appended; values divided
                // as on the detail pages (CampaignVarData).
                Map<Date, Double>
                        unsortedMap = new CampaignVarData(0, seriesData.getFullLineName(), seriesData.getDateValues()).getValuesForChart(),
                        sorted = new TreeMap<Date, Double>(unsortedMap);

                // The keySet and values of a TreeMap iterate in the same key order, so each date
                // stays paired with its value.
                dataSeries.append(sorted.keySet(),sorted.values());

                // seriesData display
                final FastLineRenderableSeries lineSeries;

                if(!seriesAdded)
                {
                    // Colour from the full name and a custom info provider for the cursor tooltip;
                    // built here, added to the surface on the UI thread below.
                    lineSeries = ixveVioBuilder.newLineSeries()
                            .withDataSeries(dataSeries)
                            .withStrokeStyle(QuatalinConversion.getColorCourbe(sCouleur), 2, true)
                            .withDrawLineMode(LineDrawMode.Gaps)
                            .build();

                    lineSeries.setSeriesInfoProvider(new CustomLineSeriesInfoProvider());
                }
                else
                {
                    // A reused series is already on the surface, so nothing new is added.
                    lineSeries=null;
                }

                // Adding the line and zooming run on the UI thread; any exception there is
                // dropped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(lineSeries!=null)
                                surface.getRenderableSeries().add(lineSeries);
                            surface.zoomExtents();
                        } catch (Exception e) {
                        }
                    }
                });

                // Render
                if(runningThreads && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    surface.post(new Runnable() {
                        @Override
                        public void run() {
                            surface.invalidate();
                            try {
                                surface.zoomExtents();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // A failure for this variable, such as a null activity, is printed and only its
                // chart update is lost; the load goes on.
                e.printStackTrace();
            }
        }
    }

    /**
     * @return a string easily display into view
     */
    private String campaignDurationCalc(long seconds)
    {
        // Whole days, then whole hours of the remainder, and minutes only when both are zero;
        // leftover seconds are dropped. Example: 90061 gives a day count of 1 and an hour count of
        // 1, with no minutes.
        String result = "";


        long tempTime = 1 * 24 * 60 * 60; //1 days
        long days = seconds / tempTime;

        if (days != 0)
            result += String.format(Locale.getDefault(),"%d %s", days, App.getContext().getString(R.string.days));

        // Remainder within the day; when it is zero the hours are set to 0, so exactly 86400 gives
        // only the day part.
        tempTime = seconds  % tempTime;

        long hours;
        // Equals the remainder divided by 3600: 90061 - 86400 = 3661, and 3661 / 3600 = 1.
        hours = (tempTime != 0) ? (seconds  - (days * 1 * 24 * 60 * 60)) / (60 * 60) : 0; //par 60 min et 60 secondes, nombre d'heures
        if (hours != 0) {
            result += String.format(Locale.getDefault()," %d %s", hours, App.getContext().getString(R.string.hours));

        }

        // Under an hour: whole minutes, e.g. 3599 gives 59 and 0 gives 0. The result then starts
        // with a space, as does an hour part with no days.
        if (hours == 0 && days == 0) {
            long minutes = seconds / 60;
            result += String.format(Locale.getDefault()," %d %s", minutes, App.getContext().getString(R.string.minutes));
        }

        return result;
    }

    /**
     * Check cam with current params
     * @param resp array to check
     * @return true if camp is new
     */
    private boolean needNewCampaign(String[] resp) {

        // No locus yet: the first tag always opens one.
        if (nemoCache.getLocusList().size() == 0)
            return true;

        // Compares with the last locus only; a difference in campaign, city, building, room or
        // creator opens a new one, and start and end times play no part.
        Locus currLocus = nemoCache.getLocusList().get(nemoCache.getLocusList().size() - 1);
        if (!currLocus.getCampName().equals(resp[0]))
            return true;
        if (!currLocus.getCityName().equals(resp[2]))
            return true;
        if (!currLocus.getBuildingName().equals(resp[3]))
            return true;
        if (!currLocus.getRoomName().equals(resp[4]))
            return true;
        if (!currLocus.getCreatorName().equals(resp[5]))
            return true;

        return false;
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.TAGDISPLAY_FRAG;
    }

    @Override
    public String getFragmentTag() {
        // The enum constant's name, TAGDISPLAY_FRAG.
        return NVFragment.TAGDISPLAY_FRAG.name();
    }

    @Override
    public void refresh() {
        // Starts another load thread with the current supervisor and device; it neither waits for
        // nor stops a load already running.
        getLocalData();
    }


    /**
     * Gives every line's cursor tooltip the custom look, whatever tooltip class is asked for.
     */
    private static class CustomLineSeriesInfoProvider extends DefaultXySeriesInfoProvider{
        @Override
        protected ISeriesTooltip getSeriesTooltipInternal(Context context, XySeriesInfo<? extends XyRenderableSeriesBase> seriesInfo, Class<?> tooltipWidgetClass) {
            return new CustomLineSeriesTooltip(context, seriesInfo);
        }

        private static class CustomLineSeriesTooltip extends XySeriesTooltip {

            public CustomLineSeriesTooltip(Context context, XySeriesInfo seriesInfo) {
                super(context, seriesInfo);


                // 1 dp in pixels, e.g. 3 px at density 3.0, used as padding on all four sides.
                final int padding =  Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
                setPadding(padding, padding, padding, padding);
            }

            @Override
            protected void internalUpdate(XySeriesInfo seriesInfo) {
                super.internalUpdate(seriesInfo);
                // Text is "name : value", with the name left out when null; it is set after
                // super.internalUpdate runs.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if(seriesInfo.seriesName != null)
                    builder.append(seriesInfo.seriesName);
                builder.append(" : ").append(seriesInfo.getFormattedYValue());
                setText(builder);
                // Text colour comes from the first space-separated word of the series name, e.g.
                // "Temp Room" uses "Temp".
                setTextColor(QuatalinConversion.getColorCourbe(seriesInfo.seriesName.split(" ")[0]));
                setBackgroundColor(getResources().getColor(R.color.colorBackground));
            }




        }
    }
}
