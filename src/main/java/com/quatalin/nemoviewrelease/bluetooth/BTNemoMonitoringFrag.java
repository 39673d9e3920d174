/*
 * Shows live monitoring of a connected logger: a status block, a horizontal row of per-variable
 * min, max and mean cards, and a time chart with one line per variable. Everything is read from a
 * NemoCache. When data is missing, the fragment asks the parent for a Bluetooth command, and the
 * parent later calls update or updateWithValues with that command id so the matching part is
 * redrawn. Once variable types and values are known, a fixed-rate Timer keeps requesting the
 * latest value, and each reply appends one point per series. Status views and stats are bound only
 * in portrait, so every use of them sits behind an orientation check. The timer is cancelled in
 * onStop and onDestroyView.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.Supervisor;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerValuesList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerVarTypeList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.NemoCache;
import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableType;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;
import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BTNemoMonitoringFrag extends VirtualNVFragment implements NVBTFragmentInterface {
    private static final String TAG = "<NV_BT> BTNemoMonitoringFrag";
    /**
     * Adapter installed in onCreateView; updateStats later puts a new adapter on the recycler, and
     * refreshStats reads the recycler's current adapter rather than this field.
     */
    private RecyclerView.Adapter statsAdapter;
    private CustomArrowsHRecyclerView statsRecyclerView;
    /**
     * Source of config, status, variable types and values; setCurrentNemo must run before
     * onResume, which dereferences it without a null check, and updateWithValues replaces it with
     * the parent's current cache.
     */
    private NemoCache currentNemo;
    private IxveVioBuilder ixveVioBuilder;
    private IxveVioSurface surface;
    /**
     * One data series per drawn variable, index i matching variable i; refreshChart appends live
     * points to these, and onResume compares its size with the configured variable count to decide
     * on a rebuild.
     */
    private List<XyDataSeries> chartSeries = new ArrayList<>();
    /**
     * Non-null only while GET_VALUE polling is scheduled; null is the signal onResume and update
     * use to start polling again.
     */
    private Timer refreshMonitoringTimer;
    //Views Portrait
    private ImageView btStatusIm;
    /**
     * These views, like btStatusIm, are looked up only in portrait and stay null in landscape,
     * which is why updateStatus is only ever called behind an orientation check.
     */
    private TextView btStatusText;
    private TextView mode;
    private TextView battery;
    private TextView nbToLoad;
    private LinearLayout loadLine;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, resets the bottom bar, binds the portrait-only views, then creates the
     * chart surface in every orientation; parent must already be set because it is used at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_btnemo_monitoring, container, false);
        // Three items as on the dashboard: a detail page leaves its own, whose "table" casts the screen to PagerFragment
        bottomNavigationView = parent.getBottomNavigationView();
        if (bottomNavigationView.getMenu().size() != 3) {
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, 0, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 2, R.string.connection).setIcon(R.mipmap.ic_floating);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            btStatusIm = v.findViewById(R.id.dsil_iv_btstatus);
            btStatusText = v.findViewById(R.id.dsil_tv_btstatus);
            // The connected icon and text are set once here; no other method in this class changes
            // them.
            btStatusIm.setImageResource(R.mipmap.ic_bluetooth_searching);
            btStatusText.setText(R.string.bt_device_connected);

            mode = v.findViewById(R.id.dsil_tv_info_mode);
            battery = v.findViewById(R.id.dsil_tv_info_battery);
            // Mode and battery stay hidden until updateStatus has a cached status to show.
            mode.setVisibility(View.INVISIBLE);
            battery.setVisibility(View.INVISIBLE);

            loadLine = v.findViewById(R.id.dsil_ll_loadline);
            nbToLoad = v.findViewById(R.id.dsil_tv_nbtoload);
            // The count text and the download icon both open the download screen.
            nbToLoad.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    parent.goToFragment(NVFragment.DOWNLOAD_FRAGMENT);
                }
            });
            ImageView downloadButton = v.findViewById(R.id.dsil_iv_dowload);
            downloadButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    parent.goToFragment(NVFragment.DOWNLOAD_FRAGMENT);
                }
            });

            statsRecyclerView = v.findViewById(R.id.fbtm_stats_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Two empty cards keep the stats row laid out until updateStats installs an adapter
            // with real statistics.
            List<CampaignStatData> dataList = new ArrayList<>();
            CampaignStatData cs1 = new CampaignStatData("", "", "", "", "");
            CampaignStatData cs2 = new CampaignStatData("", "", "", "", "");
            dataList.add(cs1);
            dataList.add(cs2);

            statsAdapter = new OldStatsListAdapter(dataList);
            statsRecyclerView.setAdapter(statsAdapter);
        }

        //Init IxveVio
        surface = new IxveVioSurface(getContext());
        surface.setTheme(R.style.IxveVio_BerryBlue);

        // The surface is added in both orientations, so all chart code runs without the portrait
        // guard.
        LinearLayout chartLayout = v.findViewById(R.id.chart_layout);
        chartLayout.addView(surface);
        // The builder is initialised with this context before instance() is taken, and initChart
        // needs ixveVioBuilder set, so this order must stay.
        IxveVioBuilder.init(getContext());
        ixveVioBuilder = IxveVioBuilder.instance();

        initChart();

        return v;
    }

    /**
     * Redraws from what the cache already holds or asks for what is missing: no status triggers
     * GET_STATUS, and no variable types trigger READ_PARAM. GET_DATA_HEADER is requested on every
     * resume so the count of measures to download is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (currentNemo.getGeneralConfig() != null)
                parent.getNemoViewToolbar().setTitle(currentNemo.getGeneralConfig().getLoggerName());

            if (currentNemo.getStatus() != null) {
                updateStatus();
            } else {
                parent.askForCommand(W_CmId_t.ETH_COMM_CMD_GET_STATUS);
            }
        }

        if (currentNemo.getLoggerVarTypeList() != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                updateStats();
            }
            // Rebuilds only when the series count differs from the variable count, for example 0
            // series in a fresh view against 4 configured variables; this line needs
            // getGeneralConfig to be non-null whenever the var type list is.
            if (chartSeries.size() != currentNemo.getGeneralConfig().getVarNum())
                updateChart();
            // Starting only when the field is null keeps a resume from scheduling a second poller
            // beside a running one.
            if (refreshMonitoringTimer == null)
                updateTimer();
        } else {
            parent.askForCommand(W_CmId_t.ETH_COMM_CMD_READ_PARAM);
        }
        parent.askForCommand(W_CmId_t.ETH_COMM_CMD_GET_DATA_HEADER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel stops future runs and purge drops the cancelled task; nulling the field
        // afterwards lets the next onResume or GET_VALUES reply start polling again.
        if (refreshMonitoringTimer != null) {
            refreshMonitoringTimer.cancel();
            refreshMonitoringTimer.purge();
        }
        refreshMonitoringTimer = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (refreshMonitoringTimer != null) {
            refreshMonitoringTimer.cancel();
            refreshMonitoringTimer.purge();
        }
        refreshMonitoringTimer = null;

        // reinit is called on the cache only while the fragment is still attached.
        if (isAdded()) {
            currentNemo.reinit();
        }


    }

    /**
     * Builds one date X axis and one numeric Y axis shared by every series. The first modifier
     * group lets the user zoom to extents, scale the X axis by dragging without clipping, and pan
     * the Y axis, each also receiving events another modifier has handled. The second group adds a
     * cursor with tooltips.
     */
    private void initChart() {

        final AxisBase xAxis = ixveVioBuilder.newDateAxis()
                .withDrawMajorGridLines(false)
                .build();

        // 0 to 150 is only the starting range; updateChart and refreshChart call zoomExtents,
        // which fits the axes to the data.
        final AxisBase yAxis0 = ixveVioBuilder.newNumericAxis()
                .withVisibleRange(0d, 150d)
                .build();

        Collections.addAll(surface.getYAxes(), yAxis0);

        Collections.addAll(surface.getXAxes(), xAxis);


        final ModifierGroup group = ixveVioBuilder.newModifierGroup()
                .withZoomExtentsModifier().withReceiveHandledEvents(true).build()
                .withXAxisDragModifier().withReceiveHandledEvents(true).withDragMode(AxisDragModifierBase.AxisDragMode.Scale).withClipModeX(ClipMode.None).build()
                .withYAxisDragModifier().withReceiveHandledEvents(true).withDragMode(AxisDragModifierBase.AxisDragMode.Pan).build()
                .build();
        surface.getChartModifiers().add(group);

        // The tooltips this cursor shows come from the CustomLineSeriesInfoProvider attached to
        // each line in updateChart.
        final ModifierGroup modifierGroup = ixveVioBuilder.newModifierGroup()
                .withCursorModifier()
                .withShowTooltip(true).build()
                .build();
        surface.getChartModifiers().add(modifierGroup);
    }

    /**
     * Portrait only, because it writes to views bound only in portrait. It fills mode and battery
     * from the cached status, or requests GET_STATUS when there is none. The download line is
     * shown only when the data header reports campaigns.
     */
    private void updateStatus() {
        if (currentNemo.getStatus() != null) {

            // Mode codes other than 1 and 2 leave the previous text in place, yet the view is
            // still made visible below.
            switch (currentNemo.getStatus().getMode()) {
                case 1: // campaign mode
                    mode.setText(R.string.campaign);
                    break;
                case 2: // monitoring mode
                    mode.setText("Monitoring");
                    break;
            }
            mode.setVisibility(View.VISIBLE);

            // Battery is printed as the value followed by a literal percent sign, so 87 gives "87
            // %".
            battery.setText(String.format(Locale.getDefault(), "%d %%", currentNemo.getStatus().getBattery()));
            battery.setVisibility(View.VISIBLE);

            // With no header or a counter of 0, the load line is left as it was. A counter of 3
            // gives "3 " followed by the localised measures-to-download text.
            if (currentNemo.getLoggerDataHeader() != null &&
                    currentNemo.getLoggerDataHeader().getCampaignCounter() > 0) {
                loadLine.setVisibility(View.VISIBLE);
                nbToLoad.setText(String.format(Locale.getDefault(), "%d %s", currentNemo.getLoggerDataHeader().getCampaignCounter(),
                        getString(R.string.bt_measure_to_download)));
            }
        } else {
            parent.askForCommand(W_CmId_t.ETH_COMM_CMD_GET_STATUS);
        }
        if (currentNemo.getGeneralConfig() != null)
            parent.getNemoViewToolbar().setTitle(currentNemo.getGeneralConfig().getLoggerName());
    }

    /**
     * Installs a new adapter built from fresh statistics, whereas refreshStats keeps the adapter
     * and swaps its list.
     */
    private void updateStats() {
        List<CampaignStatData> dataList = calculateStats();
        statsRecyclerView.setAdapter(new OldStatsListAdapter(dataList));
    }

    /**
     * Rebuilds every chart line from the cached value maps. For each configured variable that has
     * values, its timestamp-to-value map is sorted, converted to Date points, stored in
     * chartSeries and drawn as a line in that variable's colour. Returns without drawing when no
     * general config is cached.
     */
    private void updateChart() {

        if (currentNemo.getGeneralConfig() == null)
            return;

        final int numberSeries = currentNemo.getGeneralConfig().getVarNum();
        LoggerValuesList lvl = currentNemo.getLoggerValuesList();
        currentNemo.getLoggerValuesList().getLastMeasureTime();
        currentNemo.getLoggerValuesList().getRate();
        lvl.getSize();
        currentNemo.getLoggerValuesList().getInitialValuesNumber();

        // Series index i matches variable index i in the var type list, which refreshChart relies
        // on. A rebuild draws its series in place of the ones drawn before.
        surface.getRenderableSeries().clear();
        for (int i = 0; i < numberSeries; i++) { //for each curve

            // Indices at or past lvl.getSize() get no series, so chartSeries can stay shorter than
            // getVarNum, and onResume then sees a mismatch and rebuilds again.
            if (lvl.getSize() > i) {
                Map<Long, Double> map = lvl.getValue(i);
                // TreeMap orders the entries by ascending timestamp, so points are appended in
                // time order.
                Map<Long, Double> sortedMap = new TreeMap<Long, Double>(map);
                LoggerVarTypeList vtl = currentNemo.getLoggerVarTypeList();
                Enum_VariableName varId = Enum_VariableName.getVarNameCode(vtl.getVarName(i));
                String variableName = QuatalinConversion.conversionNomVariable(varId);
                Enum_VariableType varType = Enum_VariableType.getVarTypeCode(vtl.getVarUnit(i));
                String variableType = QuatalinConversion.conversionTypeVariable(varType);

                XyDataSeries<Date, Double> ds =
                        ixveVioBuilder.newXyDataSeries(Date.class, Double.class)
                                .withSeriesName(String.format("%s %s",
                                        variableName,
                                        variableType))
                                .withAcceptsUnsortedData()
                                .build();

                for (Map.Entry<Long, Double> entry : sortedMap.entrySet()) {
                    if (QuatalinConversion.verifBesoinFacteur(variableName)) {
                        // Keys are seconds and Date wants milliseconds, so key 60 becomes 60000
                        // ms. Variables flagged by verifBesoinFacteur are stored divided by 10, so
                        // 253.0 becomes 25.3, and the tooltip adds " x10" for them.
                        ds.append(new Date(entry.getKey() * 1000), entry.getValue() / 10);
                    } else {
                        ds.append(new Date(entry.getKey() * 1000), entry.getValue());
                    }

                }

                // While the list is shorter than the variable count each new series is appended;
                // once it holds numberSeries entries, index i is replaced.
                if (chartSeries.size() < numberSeries)
                    chartSeries.add(ds);
                else
                    chartSeries.set(i, ds);

                final IRenderableSeries fastLineRenderableSeries = ixveVioBuilder.newLineSeries()
                        .withDataSeries(ds)
                        .withStrokeStyle(QuatalinConversion.getColorCourbe(variableName), 2f, true)
                        .build();
                // Attaches the custom tooltip that labels the value and colours it like the line.
                fastLineRenderableSeries.setSeriesInfoProvider(new CustomLineSeriesInfoProvider());
                surface.getRenderableSeries().add(fastLineRenderableSeries);
                // Refits both axes after each line is added so every curve is in view.
                surface.zoomExtents();

            }
        }
    }

    /**
     * Polls GET_VALUE at the logger's monitor rate, treated as seconds and turned into a
     * millisecond period, so 5 gives 5000 ms. The first request fires at once because the delay is
     * 0. Without a general config no timer is created and the field stays null. A rate of 0 gives
     * a period of 0, which scheduleAtFixedRate rejects with IllegalArgumentException.
     */
    private void updateTimer() {
        if (currentNemo.getGeneralConfig() == null)
            return;
        final long rate = currentNemo.getGeneralConfig().getMonitorRate() * 1000L;
        refreshMonitoringTimer = new Timer();

        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread rather than the UI thread.
                parent.askForCommand(W_CmId_t.ETH_COMM_CMD_GET_VALUE);
            }
        };
        refreshMonitoringTimer.scheduleAtFixedRate(refreshTask, 0, rate);
    }

    /**
     * Appends one live point to each series at the last measure time, taking newValue[i] for
     * series i, so newValue needs at least chartSeries.size() entries. Returns early when there is
     * no surface, no series yet, or no measure time (0). Series that are still empty are skipped,
     * so only lines updateChart drew with data keep growing.
     */
    private void refreshChart(double[] newValue) {
        if (this.surface == null || chartSeries.size() == 0 || currentNemo.getLoggerValuesList().getLastMeasureTime() == 0)
            return;
        for (int i = 0; i < chartSeries.size(); i++) {
            XyDataSeries<Date, Double> xyds = chartSeries.get(i);
            int varNameCode = currentNemo.getLoggerVarTypeList().getVarName(i);
            if (!xyds.getXValues().isEmpty()) {
                // The measure time is in seconds like the map keys, so it is scaled by 1000 into a
                // Date as well.
                final Comparable x = new Date(currentNemo.getLoggerValuesList().getLastMeasureTime() * 1000);


                String variableName = QuatalinConversion.conversionNomVariable(Enum_VariableName.getVarNameCode(varNameCode));

                // Uses the same divide-by-10 rule as updateChart, so live points line up with the
                // history drawn earlier.
                if (QuatalinConversion.verifBesoinFacteur(variableName))
                    chartSeries.get(i).append(x, newValue[i] / 10);
                else
                    chartSeries.get(i).append(x, newValue[i]);

            }
        }
        surface.zoomExtents();
    }

    /**
     * In landscape statsRecyclerView is null and nothing happens. The cast relies on the adapter
     * being an OldStatsListAdapter, which onCreateView and updateStats both install.
     */
    private void refreshStats() {
        if (statsRecyclerView != null) {
            List<CampaignStatData> list = calculateStats();
            ((OldStatsListAdapter) statsRecyclerView.getAdapter()).setList(list);
        }
    }

    /**
     * Turns the monitoring stats into one card per variable. The array holds three values per
     * variable: min at 3i, max at 3i+1 and mean at 3i+2, so variable 2 reads min at 6, max at 7
     * and mean at 8. It must therefore hold at least three entries per variable. Returns an empty
     * list when the array is empty or variable types are unknown.
     */
    @NonNull
    private List<CampaignStatData> calculateStats() {
        List<CampaignStatData> list = new ArrayList<>();
        LoggerVarTypeList vtl = currentNemo.getLoggerVarTypeList();
        Supervisor s = new Supervisor();
        double[] stats = s.getMonitoringStats();
        if (stats.length > 0 && vtl != null) {
            for (int i = 0; i < vtl.getListSize(); i++) {
                Enum_VariableName varId = Enum_VariableName.getVarNameCode(vtl.getVarName(i));
                String variableName = QuatalinConversion.conversionNomVariable(varId);
                Enum_VariableType varType = Enum_VariableType.getVarTypeCode(vtl.getVarUnit(i));
                String variableType = QuatalinConversion.conversionTypeVariable(varType);
                double min = stats[i * 3];
                double moy = stats[(i * 3) + 2];
                double max = stats[(i * 3) + 1];
                int decim = QuatalinConversion.getDecimale(QuatalinConversion.conversionVariableNameToCode(this.getContext(), variableName));
                // Rounds half-up to the variable's decimal count: with 2 decimals, 12.345 gives
                // 12.35 and 12.344 gives 12.34.
                String moyString = BigDecimal.valueOf(moy).setScale(decim, RoundingMode.HALF_UP).toEngineeringString();
                String maxString = BigDecimal.valueOf(max).setScale(decim, RoundingMode.HALF_UP).toEngineeringString();
                String minString = BigDecimal.valueOf(min).setScale(decim, RoundingMode.HALF_UP).toEngineeringString();
                list.add(new CampaignStatData(variableName, variableType, minString, moyString, maxString));
            }
        }
        return list;
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.NEMOMONITORING_FRAGMENT;
    }

    /**
     * Handles replies that carry no payload. Status and data-header replies redraw the status
     * block in portrait. A GET_VALUES reply rebuilds the stats and the chart and starts polling if
     * it is not running. Other ids are ignored.
     */
    @Override
    public void update(W_CmId_t cmdId) {
        switch (cmdId) {
            case ETH_COMM_CMD_GET_STATUS: {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    updateStatus();
                }
                break;
            }
            case ETH_COMM_CMD_GET_VALUES: {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    updateStats();
                updateChart();
                if (currentNemo.getGeneralConfig() != null)
                    parent.getNemoViewToolbar().setTitle(currentNemo.getGeneralConfig().getLoggerName());
                if (refreshMonitoringTimer == null)
                    updateTimer();
                break;
            }
            case ETH_COMM_CMD_GET_DATA_HEADER: {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    updateStatus();
                }
                break;
            }
        }
    }

    /**
     * Failed commands get no handling in this fragment.
     */
    @Override
    public void updateError(W_CmId_t cmdId) {
    }

    /**
     * Handles each polled GET_VALUE reply. It refetches the cache from the parent first so the
     * latest values are read, updates the stat cards in place in portrait, then appends the newest
     * values to the chart. Other ids are ignored.
     */
    @Override
    public void updateWithValues(W_CmId_t commandId, Object object) {
        switch (commandId) {
            case ETH_COMM_CMD_GET_VALUE: {
                currentNemo = parent.getCurrentNemo();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    refreshStats();
                }
                refreshChart(currentNemo.getLoggerValuesList().getLastValues());
                break;
            }

        }
    }

    /**
     * Must be called before the fragment resumes, since onResume reads the cache without null
     * checks.
     */
    public void setCurrentNemo(NemoCache nemoCache) {
        this.currentNemo = nemoCache;
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * A manual refresh only requests status; the chart and stats keep updating through the polling
     * timer.
     */
    @Override
    public void refresh() {
        parent.askForCommand(W_CmId_t.ETH_COMM_CMD_GET_STATUS);
    }

    /**
     * Returns the custom tooltip for every line whatever tooltip class is requested.
     */
    private static class CustomLineSeriesInfoProvider extends DefaultXySeriesInfoProvider {
        protected ISeriesTooltip getSeriesTooltipInternal(Context context, XySeriesInfo<? extends XyRenderableSeriesBase> seriesInfo, Class<?> tooltipClass) {
            return new CustomLineSeriesTooltip(context, seriesInfo);
        }

        private static class CustomLineSeriesTooltip extends XySeriesTooltip {
            public CustomLineSeriesTooltip(Context context, XySeriesInfo seriesInfo) {
                super(context, seriesInfo);

                // Set solid padding. 1dp for each edge.
                int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
                setPadding(padding, padding, padding, padding);
            }

            /**
             * Sets the tooltip text to the series name, then " x10" when the first space-separated
             * word of the name is flagged by verifBesoinFacteur, then the y value. For example, a
             * stored 25.3 shows as "name unit x10 : 25.3". The same first word picks the text
             * colour, so it matches the line.
             */
            protected void internalUpdate(XySeriesInfo seriesInfo) {
                super.internalUpdate(seriesInfo);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                if (seriesInfo.seriesName != null) {
                    sb.append(seriesInfo.seriesName);
                    String seriesName = seriesInfo.seriesName;
                    String[] splitSeriesName = seriesName.split(" ");
                    if (QuatalinConversion.verifBesoinFacteur(splitSeriesName[0])) {
                        sb.append(" x10");
                    }
                }
                sb.append(" : ").append(seriesInfo.getFormattedYValue());

                this.setText(sb);
                final String courbeName = seriesInfo.seriesName.split(" ")[0];
                this.setTextColor(QuatalinConversion.getColorCourbe(courbeName));
                this.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            }
        }
    }
}
