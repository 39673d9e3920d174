// Stand-in for com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider of
// the charting library com.ixvevio (served by no registry): makes the cursor's tooltip for a series;
// apps subclass it to give their own tooltip.
package com.ixvevio.charting.visuals.renderableSeries.hitTest;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip;

public class DefaultXySeriesInfoProvider {

    /** Entry point for the cursor. */
    public ISeriesTooltip getSeriesTooltip(Context context, XySeriesInfo<? extends XyRenderableSeriesBase> seriesInfo) {
        return getSeriesTooltipInternal(context, seriesInfo, seriesInfo.renderableSeries.getClass());
    }

    /** seriesType is the class of the renderable series. */
    protected ISeriesTooltip getSeriesTooltipInternal(Context context, XySeriesInfo<? extends XyRenderableSeriesBase> seriesInfo, Class<?> seriesType) {
        return new XySeriesTooltip(context, seriesInfo);
    }
}
