// Stand-in for com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo of the charting
// library com.ixvevio (served by no registry): the point a cursor found on one series.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;

import java.text.DecimalFormat;

public class XySeriesInfo<T extends XyRenderableSeriesBase> {

    public final T renderableSeries;
    /** The data series' name. */
    public String seriesName;
    /** X as a double (a Date as epoch milliseconds) and Y. */
    public final double xValue;
    public final double yValue;

    public XySeriesInfo(T renderableSeries, String seriesName, double xValue, double yValue) {
        this.renderableSeries = renderableSeries;
        this.seriesName = seriesName;
        this.xValue = xValue;
        this.yValue = yValue;
    }

    public CharSequence getFormattedYValue() {
        return new DecimalFormat("0.##").format(yValue);
    }
}
