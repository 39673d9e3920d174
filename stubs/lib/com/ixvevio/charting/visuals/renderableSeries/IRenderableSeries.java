// Stand-in for com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries of the charting
// library com.ixvevio (served by no registry): a drawable view of a data series. It keeps no parent,
// so one series may sit on several surfaces.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;

import com.ixvevio.charting.model.dataSeries.IDataSeries;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;

public interface IRenderableSeries {
    IDataSeries<?, ?> getDataSeries();

    DefaultXySeriesInfoProvider getSeriesInfoProvider();

    void setSeriesInfoProvider(DefaultXySeriesInfoProvider seriesInfoProvider);

    /** Draws the series in the axes' current pixel layout. */
    void draw(Canvas canvas, AxisBase xAxis, AxisBase yAxis);
}
