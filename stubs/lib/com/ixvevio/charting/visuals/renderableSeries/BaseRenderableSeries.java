// Stand-in for com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries of the charting
// library com.ixvevio (served by no registry): data series, stroke and series-info provider.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.model.dataSeries.IDataSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;

public abstract class BaseRenderableSeries implements IRenderableSeries {

    private IDataSeries<?, ?> dataSeries;
    private DefaultXySeriesInfoProvider seriesInfoProvider = new DefaultXySeriesInfoProvider();
    private int strokeColor = 0xFF000000;
    private float strokeThickness = 1;
    private boolean antiAliasing = true;

    @Override
    public IDataSeries<?, ?> getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(IDataSeries<?, ?> dataSeries) {
        this.dataSeries = dataSeries;
    }

    @Override
    public DefaultXySeriesInfoProvider getSeriesInfoProvider() {
        return seriesInfoProvider;
    }

    @Override
    public void setSeriesInfoProvider(DefaultXySeriesInfoProvider seriesInfoProvider) {
        this.seriesInfoProvider = seriesInfoProvider;
    }

    /** The thickness is in pixels. */
    public void setStrokeStyle(int color, float thickness, boolean antiAliasing) {
        this.strokeColor = color;
        this.strokeThickness = thickness;
        this.antiAliasing = antiAliasing;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeThickness() {
        return strokeThickness;
    }

    public boolean getAntiAliasing() {
        return antiAliasing;
    }
}
