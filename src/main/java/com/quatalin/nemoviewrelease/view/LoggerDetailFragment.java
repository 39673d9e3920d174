/*
 * Shows one logger's data, chosen by the "serial" and "position" arguments, as a date/value line
 * chart and as a table. In portrait it adds a paged table, an overview strip of the chart and a
 * swipeable list of active alerts. LoggerDetailsViewModel delivers a Locus through LiveData, and
 * each delivery redraws every variable with displaySeries, copies the chart's series into the
 * overview and rebuilds the table with displayTable. The chartMode flag picks chart or table;
 * initView applies it on resume and in setChartMode, and onDestroyView stores it in the view model
 * so a recreated view opens in the same mode.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.adapter.AlertListAdapter;
import com.quatalin.nemoviewrelease.adapter.tableViewAdapter.Cell;
import com.quatalin.nemoviewrelease.adapter.tableViewAdapter.ColumnHeader;
import com.quatalin.nemoviewrelease.adapter.tableViewAdapter.RowHeader;
import com.quatalin.nemoviewrelease.adapter.tableViewAdapter.TableViewAdapter;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.CampaignVarData;
import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.databinding.FragmentDetailLoggerBinding;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;
import com.quatalin.nemoviewrelease.listener.SimpleItemTouchCallback;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;
import com.quatalin.nemoviewrelease.viewModel.LoggerPagerViewModel;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.pagination.Pagination;
import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.BoxAnnotation;
import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.charting.visuals.annotations.IResizingGrip;
import com.ixvevio.charting.visuals.annotations.OnAnnotationDragListener;
import com.ixvevio.charting.visuals.annotations.VerticalLineAnnotation;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.axes.IAxisCore;
import com.ixvevio.charting.visuals.axes.VisibleRangeChangeListener;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.LineDrawMode;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip;
import com.ixvevio.core.framework.UpdateSuspender;
import com.ixvevio.data.model.IRange;
import com.ixvevio.drawing.canvas.RenderSurface;
import com.ixvevio.extensions.builders.AnnotationBuilder;
import com.ixvevio.extensions.builders.ModifierGroupBuilder;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registered as the swipe listener of the portrait alert list, so a swiped alert ends up in
 * onSwiped.
 */
public class LoggerDetailFragment extends VirtualNVFragment implements SimpleItemTouchCallback.RecyclerViewItemSwipeListener {

    private FragmentDetailLoggerBinding binding;
    private LoggerDetailsViewModel viewModel;
    private TableViewAdapter tableViewAdapter;
    private TableView tableView;
    /**
     * Stays null in landscape and until initView first shows the portrait chart, which is why the
     * Locus observer checks it.
     */
    private OverviewPrototype overviewPrototype;
    private IxveVioBuilder ixveVioBuilder;
    /**
     * Main chart. It is created anew in every onCreateView, and its first X axis is the one
     * OverviewPrototype follows.
     */
    private IxveVioSurface surface = null;
    /**
     * Created lazily by initView in portrait chart mode and placed in binding.chartOverview.
     */
    private IxveVioSurface surfaceOverview = null;
    private AlertListAdapter alertListAdapter;
    /**
     * Created only in portrait with 20 rows per page; the page buttons and the page spinner use it
     * only in portrait.
     */
    private Pagination pagination;
    /**
     * True shows the chart and false shows the table. It starts true and onCreateView sets it to
     * false when the view model says so.
     */
    private boolean chartMode = true;
    /**
     * Short date and time style in the default locale. Each table row header gets the same
     * formatted string as both its id and its text.
     */
    private SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    /**
     * Reads the "serial" string and "position" int arguments and starts loading. It then builds
     * the menu, the portrait alert list, the table and the chart surface, and calls initChart, in
     * that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String serialNumber = getArguments().getString("serial");
        int pos = getArguments().getInt("position");

        // The view model is scoped to this fragment, so it outlives a configuration change and
        // still holds the mode saved by onDestroyView.
        viewModel = ViewModelProviders.of(this).get(LoggerDetailsViewModel.class);
        viewModel.loadData(serialNumber, pos);
        binding = FragmentDetailLoggerBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(this);
        binding.setLoggerData(viewModel);

        // Restores the mode that onDestroyView wrote into the view model for the previous view.
        if(!viewModel.isChartMode())
            chartMode = false;

        // The fragment is the lifecycle owner, so LiveData only delivers once the fragment is
        // started. By then the surface, ixveVioBuilder, tableViewAdapter and, in portrait, the
        // pagination created further down in this method already exist.
        viewModel.getLocus().observe(this, new Observer<Locus>() {
            @Override
            public void onChanged(@Nullable Locus locus) {
                // A null Locus or one with an empty set list leaves the chart and table showing
                // what they had.
                if(locus != null && locus.getSetList().size() > 0){

                    List<CampaignVarData> graphDatas = locus.getChartDataList();
                    for(int i = 0; i < graphDatas.size(); i++){
                        displaySeries(graphDatas.get(i));
                    }

                    // Hands the chart's own list of series objects to the overview, so the
                    // overview draws the same lines. This is skipped when no variables came in.
                    if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        if(overviewPrototype != null) {
                            if (graphDatas.size() > 0)
                                overviewPrototype.setSeriesList(surface.getRenderableSeries());
                        }
                    }

                    displayTable(graphDatas);
                }
            }
        });

        // The menu is rebuilt for each view with five items. Item 3 is the chart/table toggle
        // whose icon and title initView swaps.
        bottomNavigationView.getMenu().clear();
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, 0, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbld_action_displayconfig, 2, R.string.options).setIcon(R.mipmap.ic_tune_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbld_action_table, 3, R.string.table).setIcon(R.mipmap.ic_grid_on_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 4, R.string.connection).setIcon(R.mipmap.ic_floating);

        bottomNavigationView.getMenu().getItem(3).setChecked(true);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_separator));
            binding.fdlAlertsRecyclerview.addItemDecoration(dividerItemDecoration);

            // The first alert list is read straight from the cache for this serial; with no active
            // alerts the frame is hidden.
            List<Alert> alerts = NemoViewCache.getInstance().getDevice(serialNumber).getActiveAlerts();
            if(alerts != null && alerts.size() > 0) {
                alertListAdapter = new AlertListAdapter(alerts, true);
                binding.fdlAlertsRecyclerview.setAdapter(alertListAdapter);
                binding.fdlFrameAlerts.setVisibility(View.VISIBLE);
            } else
                binding.fdlFrameAlerts.setVisibility(View.GONE);

            // The alerts frame header doubles as its expand/collapse control.
            TextView tvTitleFrameAlerts = binding.fdlFrameAlerts.getHeaderView().findViewById(R.id.sh_tv_title);
            tvTitleFrameAlerts.setText(R.string.alerts);
            tvTitleFrameAlerts.setTextColor(Color.WHITE);
            binding.fdlFrameAlerts.getHeaderView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing pins both the minimum and the maximum height to the header's
                    // height, so only the header stays visible.
                    if(binding.fdlFrameAlerts.isExpanded()) {
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(binding.fdlConstraint);
                        cs.constrainMaxHeight(R.id.fdl_frame_alerts, binding.fdlFrameAlerts.getHeaderView().getHeight());
                        cs.constrainMinHeight(R.id.fdl_frame_alerts, binding.fdlFrameAlerts.getHeaderView().getHeight());
                        cs.applyTo(binding.fdlConstraint);

                        binding.fdlFrameAlerts.setExpanded(false);
                    } else {
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(binding.fdlConstraint);
                        // 300 dp and 150 dp in pixels (160 dpi is 1 px per dp).
                        int density = getResources().getDisplayMetrics().densityDpi;
                        // At 480 dpi this gives 300*480/160 = 900 px maximum and 150*480/160 = 450
                        // px minimum. The integer division truncates any fraction.
                        cs.constrainMaxHeight(R.id.fdl_frame_alerts, 300*density/DisplayMetrics.DENSITY_DEFAULT);
                        cs.constrainMinHeight(R.id.fdl_frame_alerts, 150*density/DisplayMetrics.DENSITY_DEFAULT);
                        cs.applyTo(binding.fdlConstraint);

                        // The expanded flag is flipped after the constraints are applied, so the
                        // next click takes the other branch.
                        binding.fdlFrameAlerts.setExpanded(true);
                    }
                }
            });

            // Watches the device's campaign data. A device without alerts, or with an empty alert
            // list, leaves the current adapter and frame visibility as they are.
            LoggerPagerViewModel loggerPagerViewModel = ViewModelProviders.of(this).get(LoggerPagerViewModel.class);
            loggerPagerViewModel.setLoggerSerial(serialNumber);
            loggerPagerViewModel.getCampList().observe(this, new Observer<NemoDevice>() {
                @Override
                public void onChanged(@Nullable NemoDevice logger) {

                    if(logger.hasAlerts()) {
                        List<Alert> alerts = logger.getActiveAlerts();
                        if(alerts != null && alerts.size() > 0) {
                            // Every list replaces the adapter, in the detail mode the page starts
                            // with, so the rows and the swipes follow the alerts last loaded.
                            alertListAdapter = new AlertListAdapter(alerts, true);
                            binding.fdlAlertsRecyclerview.setAdapter(alertListAdapter);
                            binding.fdlFrameAlerts.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Swipes are handled in onSwiped, which removes the row and clears the alert through
            // the view model.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new SimpleItemTouchCallback(ItemTouchHelper.RIGHT, ItemTouchHelper.RIGHT, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(binding.fdlAlertsRecyclerview);
        }

        tableView = binding.fdlTableView;

        // The density is cast to int before the multiplication. Density 1.5 gives 120 px and
        // density 2.625 gives 240 px.
        tableView.setRowHeaderWidth((int) (getResources().getDisplayMetrics().density) * 120);
        tableViewAdapter = new TableViewAdapter(getContext());
        tableView.setAdapter(tableViewAdapter);

        // The surface is built in code and added to chartLayout. It is themed before
        // IxveVioBuilder.init and initChart run.
        surface = new IxveVioSurface(getContext());
        surface.setRenderSurface(new RenderSurface(surface.getContext()));
        surface.setTheme(R.style.IxveVio_BerryBlue);
        binding.chartLayout.addView(surface);

        // Must run before initChart, which takes IxveVioBuilder.instance().
        IxveVioBuilder.init(getContext());

        // Portrait gets no pinch-zoom or pan modifiers, so the chart can sit in a scrolling page.
        // The table is paged by 20 rows only here.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            initChart(true);
            pagination = new Pagination<>(tableView, 20);
        }
        else
            initChart(false);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // Re-applies the visibility rules on every resume, so they match the current orientation
        // and mode.
        super.onResume();

        initView();
    }

    /**
     * Sets which parts of the page are visible from the orientation and chartMode. It also
     * installs the handlers those layouts need.
     */
    private void initView() {
        // Landscape chart mode is full screen: the toolbar, the bottom navigation and the table
        // are hidden.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isChartMode()){
            nemoViewToolbar.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.GONE);
            binding.fdlTableView.setVisibility(View.GONE);
        } else {
            nemoViewToolbar.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.VISIBLE);
            binding.fdlTableView.setVisibility(View.VISIBLE);
        }

        if(chartMode){
            // In chart mode the toggle item offers the table.
            bottomNavigationView.getMenu().getItem(3).setIcon(R.mipmap.ic_grid_on_bleu);
            bottomNavigationView.getMenu().getItem(3).setTitle(R.string.table);

            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.chartLayout.setVisibility(View.VISIBLE);

                // A double tap on the chart toggles the toolbar and the bottom navigation
                surface.setOnClickListener(new View.OnClickListener() {
                    // The time of the last unmatched tap lives in this listener instance. Each
                    // initView call installs a fresh listener, which resets it.
                    private long firstTouchTime = 0;
                    @Override
                    public void onClick(View view) {
                        Timestamp t = new Timestamp(System.currentTimeMillis());
                        if (firstTouchTime == 0) {
                            firstTouchTime = t.getTime();
                        } else {
                            // For example, taps at 1000 ms and 1250 ms are 250 ms apart: the bars
                            // toggle and the state resets. Taps at 1000 ms and 1400 ms are 400 ms
                            // apart, so the second tap becomes the new first tap.
                            if (t.getTime() - firstTouchTime < 300) {
                                if(nemoViewToolbar != null) {
                                    if (nemoViewToolbar.isShown()) {
                                        nemoViewToolbar.setVisibility(View.GONE);
                                        bottomNavigationView.setVisibility(View.GONE);
                                    } else {
                                        nemoViewToolbar.setVisibility(View.VISIBLE);
                                        bottomNavigationView.setVisibility(View.VISIBLE);
                                    }
                                }
                                firstTouchTime = 0;
                            } else {
                                firstTouchTime = t.getTime();
                            }
                        }
                    }
                });
            } else {
                binding.chartLayout.setVisibility(View.VISIBLE);
                binding.fdlCadreGraphe.setVisibility(View.VISIBLE);
                binding.chartOverview.setVisibility(View.VISIBLE);
                binding.fdlTableFrame.setVisibility(View.GONE);
                // The overview surface and its OverviewPrototype are built once per view, the
                // first time this branch runs; later resumes and mode toggles keep them.
                if (surfaceOverview == null || surfaceOverview.getParent() != binding.chartOverview) {
                    surfaceOverview = new IxveVioSurface(getContext());
                    surfaceOverview.setRenderSurface(new RenderSurface(surface.getContext()));
                    surfaceOverview.setTheme(R.style.IxveVio_BerryBlue);
                    binding.chartOverview.addView(surfaceOverview);
                    // This needs initChart to have run, because the prototype reads the main
                    // surface's first X axis.
                    overviewPrototype = new OverviewPrototype(surface, surfaceOverview);
                }
            }
        } else {
            // In table mode the toggle item offers the chart.
            bottomNavigationView.getMenu().getItem(3).setIcon(R.mipmap.ic_timeline_bleu);
            bottomNavigationView.getMenu().getItem(3).setTitle(R.string.chart);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.chartLayout.setVisibility(View.GONE);
                binding.fdlCadreGraphe.setVisibility(View.GONE);
                binding.chartOverview.setVisibility(View.GONE);
                binding.fdlTableFrame.setVisibility(View.VISIBLE);

                // The page buttons exist only in the portrait table layout, where pagination has
                // been created. Each call replaces the listeners set before.
                binding.fdlButNextPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pagination.nextPage();
                    }
                });
                binding.fdlButPrevPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pagination.previousPage();
                    }
                });

            } else {
                // In landscape table mode the chart becomes INVISIBLE rather than GONE, so it
                // keeps its layout space while the table shows.
                binding.chartLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the mode in the view model, which survives the view, so the next onCreateView can
        // restore it.
        viewModel.setChartMode(isChartMode());
    }

    /**
     * Builds one column per variable and one row per timestamp of the first variable, newest row
     * first. The first value of each variable is left out. It then replaces the whole table and,
     * in portrait, rebuilds the page spinner.
     */
    private void displayTable(List<CampaignVarData> loggerData){

        List<RowHeader> mRowHeaderList = new ArrayList<>();
        List<ColumnHeader> mColumnHeaderList = new ArrayList<>();
        List<List<Cell>> mCellList = new ArrayList<>();

        for(int i = 0; i < loggerData.size(); i++){

            // The table shows the values as measured: the chart's " (/10)" factor is no part of its header
            ColumnHeader ch = new ColumnHeader(String.valueOf(i), loggerData.get(i).getLineName().replace(" (/10)", ""));
            mColumnHeaderList.add(ch);

            // Values are sorted before the loop, so the row order and the positional matching
            // below both follow the sorted order.
            loggerData.get(i).sortValues();
            long lastTime = 0;
            int col = 0;

            // The first value of each variable is skipped
            for(Map.Entry<Date, Double> entry : loggerData.get(i).getValuesList().entrySet()){
                long currentTime = entry.getKey().getTime();
                if(lastTime == 0){
                    lastTime = currentTime;
                    continue;
                }

                List<Cell> row;
                // Only the first variable creates rows. Each row is inserted at index 0, so the
                // latest timestamp ends up at the top.
                if(i == 0) {
                    RowHeader rh = new RowHeader(formatter.format(entry.getKey()), formatter.format(entry.getKey()));
                    mRowHeaderList.add(0, rh);

                    row = new ArrayList<>();
                    mCellList.add(0, row);
                } else {
                    // Cells of later variables are matched to rows by position, not by timestamp,
                    // so each later variable is expected to line up entry for entry with the first
                    // one. Rows were inserted at the front, so the col-th kept entry sits at index
                    // size-1-col. For example, if the first variable has t0..t3, t0 is skipped and
                    // the list ends up as [t3, t2, t1]; then col 0 (t1) maps to index 3-1-0 = 2,
                    // which is t1's row. Entries beyond the first variable's rows have no row.
                    row = col < mCellList.size() ? mCellList.get((mCellList.size() - 1) - col) : null;
                }

                // Each variable is rounded half-up to its own number of decimals. With 2 decimals,
                // 12.345 shows as "12.35", and a NaN value shows as "-".
                Enum_VariableName varName = Enum_VariableName.getVarNameCode(loggerData.get(i).getVarName());
                int decimal = QuatalinConversion.getDecimale(varName);
                String rslt = Double.isNaN(entry.getValue()) ? "-" :
                        String.valueOf(BigDecimal.valueOf(entry.getValue()).setScale(decimal, RoundingMode.HALF_UP).toEngineeringString());

                // Each cell id is "variable column", for example "1 4".
                if (row != null)
                    row.add(new Cell(String.valueOf(i) + " " + String.valueOf(col), rslt));

                // The counter advances for every kept entry, even one with no row, so later
                // entries keep their positional match.
                col++;
                lastTime = currentTime;
            }
        }

        tableViewAdapter.setAllItems(mColumnHeaderList, mRowHeaderList, mCellList);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The page count is read after setAllItems, so it reflects the new rows.
            int nbPage = pagination.getPageCount();
            List<String> list = new ArrayList<>();

            for(int i = 0; i < nbPage; i++){
                list.add(String.valueOf(i+1));
            }
            ArrayAdapter dataAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.fdlSpinnerTabPage.setAdapter(dataAdapter);
            binding.fdlSpinnerTabPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Spinner positions are zero-based while the spinner shows pages from 1, so
                    // position i opens page i+1.
                    pagination.goToPage(i+1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Puts one variable on the chart. A series whose name matches the variable's line name is
     * cleared and refilled; otherwise a new data series and line are built. The line is added and
     * the axes refitted on the UI thread.
     */
    private void displaySeries(CampaignVarData logDatas){
        XyDataSeries<Date, Double> xyDataSeries = null;
        boolean seriesExist = false;
        try{
            for(int j = 0; j < surface.getRenderableSeries().size() && !seriesExist; j++){
                if(surface.getRenderableSeries().get(j).getDataSeries().getSeriesName().equals(logDatas.getLineName())){
                    xyDataSeries = (XyDataSeries<Date, Double>) surface.getRenderableSeries().get(j).getDataSeries();
                    xyDataSeries.clear();
                    seriesExist = true;
                }
            }
            if(!seriesExist)
                xyDataSeries = ixveVioBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName(logDatas.getLineName()).build();

            // A series found above has just been cleared and counts 0 here, so this check only
            // skips variables that have no values.
            if(logDatas.getValuesListSize() > xyDataSeries.getCount()){
                logDatas.sortValues();
                // The chart takes getValuesForChart, while displayTable reads getValuesList.
                Map<Date, Double> values = logDatas.getValuesForChart();
                xyDataSeries.append(values.keySet(), values.values());

                // A new line is only created when the series was not already on the chart
                FastLineRenderableSeries newSeries = null;
                if(!seriesExist) {
                    // Line colour comes from the variable's name code; the stroke is 2 px wide and
                    // drawn with LineDrawMode.Gaps.
                    newSeries = (FastLineRenderableSeries) ixveVioBuilder.newLineSeries()
                            .withDataSeries(xyDataSeries)
                            .withStrokeStyle(QuatalinConversion.getColorCourbe(QuatalinConversion.conversionNomVariable(Enum_VariableName.getVarNameCode(logDatas.getVarName()))), 2f, true)
                            .withDrawLineMode(LineDrawMode.Gaps)
                            .build();
                    // Each new line uses CustomLineSeriesTooltip for its cursor tooltip.
                    newSeries.setSeriesInfoProvider(new CustomLineSeriesInfoProvider());
                }
                final FastLineRenderableSeries finalRenderableSeries = newSeries;

                // The surface's series list is changed on the UI thread. zoomExtents then fits
                // both axes to all the data, and any exception here is dropped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(finalRenderableSeries != null)
                                surface.getRenderableSeries().add(finalRenderableSeries);
                            surface.zoomExtents();
                        } catch (Exception e){

                        }
                    }
                });
            }

            // In portrait a second redraw and zoomExtents is posted to the surface's queue, so it
            // runs after the surface has been laid out.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public NVFragment getFragmentType() {
        // Identifies this screen as the logger fragment; the tag is that enum constant's name.
        return NVFragment.LOGGER_FRAG;
    }

    @Override
    public String getFragmentTag() {
        return getFragmentType().name();
    }

    @Override
    public void refresh() {
        // Reloads the Locus for the same serial and position. postValue may be called from any
        // thread and hands the value to the observer on the main thread, which then redraws chart
        // and table. getLocus must really return a MutableLiveData for the cast to work.
        Repository.getInstance().loadLocusDetails(viewModel.getLoggerSerial(), viewModel.getPosition(), loc -> ((MutableLiveData<Locus>) viewModel.getLocus()).postValue(loc));
    }

    /**
     * Gives the main surface a date X axis and a numeric Y axis with an initial visible range of 0
     * to 150. It then adds the modifier groups: zoom extents plus axis drags, pinch zoom and pan
     * in landscape only, and last a cursor with tooltips.
     */
    private void initChart(boolean portrait) {
        // The builder is fetched once and kept; IxveVioBuilder.init must have run before this.
        if(ixveVioBuilder == null)
            ixveVioBuilder = IxveVioBuilder.instance();

        final IAxis xAxis = ixveVioBuilder.newDateAxis().withDrawMajorGridLines(false).build();
        final IAxis yAxis = ixveVioBuilder.newNumericAxis().withVisibleRange(0.0, 150.0).build();

        // These become the surface's first axes, and OverviewPrototype reads X axis 0.
        Collections.addAll(surface.getYAxes(), yAxis);
        Collections.addAll(surface.getXAxes(), xAxis);

        // Dragging the X axis scales it without clipping and dragging the Y axis pans it. The
        // casts keep the chained builder calls typed.
        ModifierGroup defaultModifierGroup = ((ModifierGroupBuilder.YAxisDragModifierBuilder) ixveVioBuilder.newModifierGroup()
                .withZoomExtentsModifier()
                .withReceiveHandledEvents(true)
                .build()
                .withXAxisDragModifier()
                .withReceiveHandledEvents(true)
                .withDragMode(AxisDragModifierBase.AxisDragMode.Scale)
                .withClipModeX(ClipMode.None)
                .build()
                .withYAxisDragModifier()
                .withReceiveHandledEvents(true))
                .withDragMode(AxisDragModifierBase.AxisDragMode.Pan)
                .build()
                .build();

        surface.getChartModifiers().add(defaultModifierGroup);
        if (!portrait) {
            ModifierGroup zoomModifierGroup = ixveVioBuilder.newModifierGroup()
                    .withPinchZoomModifier()
                    .build()
                    .withZoomPanModifier()
                    .withReceiveHandledEvents(true)
                    .build()
                    .build();

            surface.getChartModifiers().add(zoomModifierGroup);
        }
        ModifierGroup cursorModifierGroup = ixveVioBuilder.newModifierGroup()
                .withCursorModifier()
                .withShowTooltip(true)
                .build()
                .build();

        surface.getChartModifiers().add(cursorModifierGroup);
    }

    /**
     * Gives every line it is attached to a CustomLineSeriesTooltip in place of the default
     * tooltip.
     */
    private static class CustomLineSeriesInfoProvider extends DefaultXySeriesInfoProvider {
        @Override
        protected ISeriesTooltip getSeriesTooltipInternal(Context context, XySeriesInfo<? extends XyRenderableSeriesBase> seriesInfo, Class<?> seriesType) {
            return new CustomLineSeriesTooltip(context, seriesInfo);
        }

        private static class CustomLineSeriesTooltip extends XySeriesTooltip {

            public CustomLineSeriesTooltip(final Context context, final XySeriesInfo seriesInfo) {
                super(context, seriesInfo);

                // 1 dp of padding in pixels, rounded; for example 3 px at density 3.
                final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
                setPadding(padding, padding, padding, padding);
            }

            /**
             * Builds the text "name : y", adding " x10" after the name when verifBesoinFacteur
             * accepts the name's first space-separated word. That same first word picks the text
             * colour.
             */
            @Override
            protected void internalUpdate(final XySeriesInfo seriesInfo) {
                super.internalUpdate(seriesInfo);

                final SpannableStringBuilder sb = new SpannableStringBuilder();
                if(seriesInfo.seriesName != null) {
                    sb.append(seriesInfo.seriesName);
                    if(QuatalinConversion.verifBesoinFacteur(seriesInfo.seriesName.split(" ")[0]))
                        sb.append(" x10");
                }

                sb.append(" : ").append(seriesInfo.getFormattedYValue());

                setText(sb);

                setTextColor(QuatalinConversion.getColorCourbe(seriesInfo.seriesName.split(" ")[0]));
                setBackgroundColor(getResources().getColor(R.color.colorBackground));
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The alert is read before removeItem, while the position still points at it; then the
        // view model clears it.
        Alert a = alertListAdapter.getAlert(position);
        alertListAdapter.removeItem(position);
        viewModel.clearAlert(a);
    }

    /**
     * Drives an overview surface that draws the same series as the main chart, with a box showing
     * the main chart's visible X range. Main-chart range changes move the box and its two grips.
     * Dragging the box writes new bounds into the main axis's own visible range object, so the two
     * stay linked through parentXAxisVisibleRange.
     */
    private static class OverviewPrototype {
        /**
         * Declared before the annotation fields because their initializers call generate methods
         * that use it, and fields initialize in declaration order.
         */
        private final IxveVioBuilder builder = IxveVioBuilder.instance();

        /**
         * The main X axis's own range object, not a copy of its values, so setMin and setMax here
         * move the main chart.
         */
        private final IRange<Date> parentXAxisVisibleRange;
        private IRange<Date> overviewXAxisVisibleRange;

        private IxveVioSurface fakeOverviewSurface;
        private List<IRenderableSeries> seriesList;
        /**
         * Spans the full height (relative Y 0 to 1) in the accent colour; 0 means no background
         * drawable.
         */
        private final BoxAnnotation boxAnnotation = generateBoxAnnotation(0);
        /**
         * Grey 5 px lines from 30% to 70% of the height. They start at X 0 and only move to the
         * box edges on the first change of the main axis's range.
         */
        private final VerticalLineAnnotation leftLineGrip = generateVerticalLine();
        private final VerticalLineAnnotation rightLineGrip = generateVerticalLine();

        private final VisibleRangeChangeListener parentAxisVisibleRangeChangeListener = new VisibleRangeChangeListener() {
            @Override
            public void onVisibleRangeChanged(IAxisCore iAxisCore, IRange iRange, IRange iRange1, boolean b) {
                final Date dateMin = (Date) iRange1.getMin();
                final Date dateMax = (Date) iRange1.getMax();

                parentXAxisVisibleRange.setMinMax(dateMin, dateMax);

                boxAnnotation.setX1(parentXAxisVisibleRange.getMin());
                boxAnnotation.setX2(parentXAxisVisibleRange.getMax());

                leftLineGrip.setX1(parentXAxisVisibleRange.getMin());
                rightLineGrip.setX1(parentXAxisVisibleRange.getMax());
            }
        };

        /**
         * The listener goes on the main X axis first; then the overview gets its axes, series and
         * annotations. initBoxAnnotation runs last, once the box is on the overview surface.
         */
        public OverviewPrototype(IxveVioSurface surface, IxveVioSurface fakeSurface) {
            this.fakeOverviewSurface = fakeSurface;

            final IAxis xAxis = surface.getXAxes().get(0);
            xAxis.setVisibleRangeChangeListener(parentAxisVisibleRangeChangeListener);

            parentXAxisVisibleRange = xAxis.getVisibleRange();
            seriesList = surface.getRenderableSeries();

            initializeOverview(fakeSurface);
            initBoxAnnotation();
        }

        public List<IRenderableSeries> getSeriesList() {
            return seriesList;
        }

        /**
         * Swaps the overview's series for the given list and refits the overview. The same series
         * objects stay on the main chart.
         */
        public void setSeriesList(List<IRenderableSeries> seriesList) {
            this.seriesList = seriesList;
            this.fakeOverviewSurface.getRenderableSeries().clear();
            this.fakeOverviewSurface.getRenderableSeries().addAll(seriesList);
            this.fakeOverviewSurface.zoomExtents();
        }

        private void initBoxAnnotation() {
            boxAnnotation.setX1(parentXAxisVisibleRange.getMin());
            boxAnnotation.setX2(parentXAxisVisibleRange.getMax());
            // This grip reports no hit and draws nothing, so the box shows no resize handles and
            // can only be moved whole.
            boxAnnotation.setResizingGrip(new IResizingGrip() {
                @Override
                public boolean isHit(float v, float v1, float v2, float v3) {
                    return false;
                }

                @Override
                public void onDraw(Canvas canvas, float v, float v1) {

                }
            });
            boxAnnotation.setOnAnnotationDragListener(new OnAnnotationDragListener() {
                @Override
                public void onDragStarted(IAnnotation iAnnotation) {

                }

                @Override
                public void onDragEnded(IAnnotation iAnnotation) {

                }

                @Override
                public void onDragDelta(IAnnotation iAnnotation, float v, float v1) {
                    // With Date X values, the new bounds are clamped to the axis's maximum range.
                    // If that range is 10:00–12:00 and the box is dragged to 9:50–11:50, the main
                    // chart gets 10:00–11:50.
                    if (iAnnotation.getX1() instanceof Date) {
                        final Date x1 = (Date) iAnnotation.getX1(), x2 = (Date) iAnnotation.getX2();
                        final long minRange = ((Date)iAnnotation.getXAxis().getMaximumRange().getMin()).getTime();
                        final long maxRange = ((Date)iAnnotation.getXAxis().getMaximumRange().getMax()).getTime();

                        if (x1.getTime() < minRange) {
                            parentXAxisVisibleRange.setMin(new Date(minRange));
                        } else {
                            parentXAxisVisibleRange.setMin(x1);
                        }

                        if (x2.getTime() > maxRange) {
                            parentXAxisVisibleRange.setMax(new Date(maxRange));
                        } else {
                            parentXAxisVisibleRange.setMax(x2);
                        }
                    } else {
                        // Numeric X values are scaled back to dates relative to the axis maximum
                        final long maxRange = ((Date)iAnnotation.getXAxis().getMaximumRange().getMax()).getTime();
                        final double maxValue = iAnnotation.getXAxis().getMaximumRange().getMaxAsDouble();
                        final double minValue = iAnnotation.getXAxis().getMaximumRange().getMinAsDouble();

                        final double max = (Double)iAnnotation.getX2();
                        // Scaling is x*maxRange/maxValue. With maxValue 100 and maxRange 1,000,000
                        // ms, X2 = 50 gives the date 500,000 ms.
                        final Date maxDate = new Date((long) (max * maxRange / maxValue));
                        final double min = (Double)iAnnotation.getX1();
                        final Date minDate = new Date((long) (min * maxRange / maxValue));

                        if (min < minValue) {
                            parentXAxisVisibleRange.setMin(new Date((long) (minValue * maxRange / maxValue)));
                        } else {
                            parentXAxisVisibleRange.setMin(minDate);
                        }

                        if (max > maxValue) {
                            parentXAxisVisibleRange.setMax(new Date(maxRange));
                        } else {
                            parentXAxisVisibleRange.setMax(maxDate);
                        }
                    }

                    // Y is reset to the full 0–1 height after every drag step, so the box only
                    // moves sideways.
                    boxAnnotation.setY1(0);
                    boxAnnotation.setY2(1);
                }
            });
        }

        /**
         * Adds a date and a numeric axis with no labels, ticks or grid lines. It then adds the
         * series known at construction, which setSeriesList replaces later, and the box and both
         * grips.
         */
        private void initializeOverview(IxveVioSurface surface) {
            final IAxis xAxis = builder.newDateAxis()
                    .withDrawMajorGridLines(false)
                    .withDrawLabels(false)
                    .withDrawMajorTicks(false).build();

            final IAxis yAxis = builder.newNumericAxis()
                    .withDrawMajorGridLines(false)
                    .withDrawLabels(false)
                    .withDrawMajorTicks(false)
                    .build();

            Collections.addAll(surface.getYAxes(), yAxis);
            Collections.addAll(surface.getXAxes(), xAxis);

            overviewXAxisVisibleRange = xAxis.getVisibleRange();

            surface.getRenderableSeries().addAll(seriesList);
            surface.zoomExtents();

            // The three annotations are added while updates to the surface are held back, so it
            // redraws once at the end.
            UpdateSuspender.using(surface, new Runnable() {
                @Override
                public synchronized void run() {
                    Collections.addAll(surface.getAnnotations(), boxAnnotation, leftLineGrip, rightLineGrip);
                }
            });
        }

        /**
         * The box is editable so it can be dragged. Its colour is read through App.getContext()
         * because the prototype holds no Context.
         */
        private BoxAnnotation generateBoxAnnotation(@DrawableRes int image) {
            return (BoxAnnotation) ((AnnotationBuilder.BoxAnnotationBuilder)((AnnotationBuilder.BoxAnnotationBuilder)((AnnotationBuilder.BoxAnnotationBuilder)builder.newBoxAnnotation()
                    .withBackgroundDrawableId(image)
                    .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                    .withIsEditable(true).withY1(0))
                    .withY2(1))
                    .withBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorAccent)))
                    .build();
        }

        private VerticalLineAnnotation generateVerticalLine() {
            return (VerticalLineAnnotation) ((AnnotationBuilder.VerticalLineAnnotationBuilder) ((AnnotationBuilder.VerticalLineAnnotationBuilder) ((AnnotationBuilder.VerticalLineAnnotationBuilder) builder.newVerticalLineAnnotation()
                    .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                    .withVerticalGravity(Gravity.CENTER_VERTICAL)
                    .withStroke(5f, 0xFF808080)
                    .withIsEditable(false)
                    .withY1(0.3))
                    .withY2(0.7))
                    .withX1(0)).build();
        }
    }

    public boolean isChartMode() {
        return chartMode;
    }

    /**
     * Applies the new mode at once through initView, so it must only be called while the view and
     * its binding exist.
     */
    public void setChartMode(boolean chartMode) {
        this.chartMode = chartMode;
        initView();
    }
}
