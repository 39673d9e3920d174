/*
 * Data-binding adapters that push bound values into views: a serial into a DetailImageView,
 * campaign variables into a chart surface, and lists of last measures, stats or alerts into
 * RecyclerViews. The list bindings create their adapter when the first usable list arrives and
 * afterwards pass updates to that same adapter. The chart binding works step by step: it builds
 * the axes once per surface, finds or creates one line series per variable, and refills a series
 * only when its source has gained values.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.databinding.BindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.cache.CampaignVarData;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.customWidget.DetailImageView;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.LineDrawMode;
import com.ixvevio.drawing.canvas.RenderSurface;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AttributeBindingAdapter {

    @BindingAdapter("serial")
    public static void setSerial(DetailImageView detailView, String serial) {
        // A null serial leaves whatever serial the view already had.
        if (serial != null) {
            detailView.setLoggerSerial(serial);
        }
    }

    @BindingAdapter("chartlist")
    public static void setChart(IxveVioSurface surface, List<CampaignVarData> campVar) {
        // The builder is initialised with the surface's context on every binding before its shared
        // instance is taken.
        IxveVioBuilder.init(surface.getContext());
        IxveVioBuilder ixveVioBuilder = IxveVioBuilder.instance();

        // modele XYaxis :
        if (surface.getXAxes().size() == 0) {
            // Runs only while the surface has no X axis, so later bindings keep the render
            // surface, theme and axes made the first time.
            surface.setRenderSurface(new RenderSurface(surface.getContext()));
            surface.setTheme(R.style.IxveVio_BerryBlue);

            // The Y axis starts with a visible range of 0 to 150; zoomExtents below later fits it
            // to the data.
            if (surface.getXAxes().isEmpty() && surface.getYAxes().isEmpty()) {
                // create an xAxis
                final IAxis xAxis = ixveVioBuilder.newDateAxis()
                        .withDrawMajorGridLines(false)
                        .build();
                // create an yAxis
                IAxis yAxis = ixveVioBuilder.newNumericAxis()
                        .withVisibleRange(0d, 150d)
                        .build();

                Collections.addAll(surface.getYAxes(), yAxis);
                Collections.addAll(surface.getXAxes(), xAxis);
            }
        }

        if (campVar != null && campVar.size() > 0) {
            for (int cV = 0; cV < campVar.size(); cV++) {
                // Series are keyed by the first word of the line name, so a name "A b" gives the
                // key "A", and two variables whose names start with the same word share one
                // series.
                String pureLineName = campVar.get(cV).getLineName().split(" ")[0];
                XyDataSeries<Date, Double> dataSeries = null;
                int i = 0;
                // Searches the surface's existing series and stops at the first one whose name
                // matches the key.
                while (i < surface.getRenderableSeries().size() && dataSeries == null) {
                    String seriesName = surface.getRenderableSeries().get(i).getDataSeries().getSeriesName();

                    if (seriesName != null && seriesName.equals(pureLineName)) {
                        // This unchecked cast relies on every series on this surface having been
                        // built below with Date X values and Double Y values.
                        dataSeries = (XyDataSeries<Date, Double>) surface.getRenderableSeries().get(i).getDataSeries();
                    }
                    i++;
                }

                if (dataSeries == null) {
                    dataSeries = ixveVioBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName(pureLineName).build();
                    // Accepts unsorted data, so appending out of time order does not fail.
                    dataSeries.setAcceptsUnsortedData(true);

                    // The stroke colour comes from the variable's display name, with a width of 2;
                    // Gaps draw mode leaves breaks in the line at missing points instead of
                    // joining them.
                    BaseRenderableSeries lineSeries = ixveVioBuilder.newLineSeries()
                            .withDataSeries(dataSeries)
                            .withStrokeStyle(QuatalinConversion.getColorCourbe(QuatalinConversion.conversionNomVariable(Enum_VariableName.getVarNameCode(campVar.get(cV).getVarName()))), 2.f, true)
                            .withDrawLineMode(LineDrawMode.Gaps)
                            .build();
                    surface.getRenderableSeries().add(lineSeries);
                }

                // The series is refilled with the source's last 24 hours only when the source holds
                // more values than the series already has.
                if (campVar.get(cV).getValuesListSize() > dataSeries.getCount()) {
                    // The values are sorted before being read, so the points are appended in time
                    // order.
                    campVar.get(cV).sortValues();
                    Map<Date, Double> lineMap = campVar.get(cV).getValuesList();

                    if (lineMap.size() > 0) {
                        // Only points no more than 24 hours before the source's last time are
                        // kept. For a last time T, a point at T minus 24 hours is appended and one
                        // at T minus 25 hours is skipped. The series is cleared first, so
                        // refilling does not duplicate points.
                        long refTime = campVar.get(cV).getLastTime().getTime() - /*24h*/ 86400000L;
                        dataSeries.clear();
                        for (Map.Entry<Date, Double> var : lineMap.entrySet()) {
                            if (var.getKey().getTime() >= refTime) {
                                // division par 10 pour les variables qui en ont besoin
                                if (QuatalinConversion.verifBesoinFacteur(pureLineName)) {
                                    dataSeries.append(var.getKey(), var.getValue() / 10.0);
                                } else {
                                    dataSeries.append(var.getKey(), var.getValue());
                                }
                            }
                        }
                        // Fits the axes to the refilled data.
                        surface.zoomExtents();
                    }

                }
            }
        }
    }

    @BindingAdapter("lastMeasList")
    public static void setLastMeasList(CustomArrowsHRecyclerView recyclerView, List<String[]> lastMeas) {
        // The existing adapter is assumed to be a LastMeasureListAdapter.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // If the first binding brings a null list, no adapter is set. Once an adapter exists, a
        // null list goes to setList, which ignores it.
        if ((adapter == null) && (lastMeas != null)) {
            recyclerView.setAdapter(new LastMeasureListAdapter(lastMeas));
        }
        if (adapter != null) {
            LastMeasureListAdapter lastMeasureListAdapter = (LastMeasureListAdapter) adapter;
            lastMeasureListAdapter.setList(lastMeas);
        }
    }


    //views de chaque mesure (item)
    @BindingAdapter("statlist")
    public static void setList(CustomArrowsHRecyclerView recyclerView, List<CampaignStatData> statsList) {
        // The cast comes before the null check; casting a null adapter gives null, so the first
        // binding still reaches the creation branch.
        StatsListAdapter adapter = (StatsListAdapter) recyclerView.getAdapter();

        if ((adapter == null) && (statsList != null)) {
            recyclerView.setAdapter(new StatsListAdapter(statsList));
        }
        if (adapter != null) {
            adapter.setList(statsList);
        }
    }

    @BindingAdapter("alertlist")
    public static void setAlertList(RecyclerView recyclerView, List<Alert> alertList) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The parent view is made visible, and the adapter created, only when the first non-empty
        // list arrives. Later bindings just notify the existing adapter, which keeps the list
        // instance it was built with, so later changes show only if they are made in that same
        // list.
        if (adapter == null) {
            if (alertList != null && alertList.size() > 0) {
                ((View) recyclerView.getParent()).setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new AlertListAdapter(alertList));
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
