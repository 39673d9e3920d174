// Stand-in for com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip of the charting
// library com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.view.View;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;

public interface ISeriesTooltip {
    /** Shows the given point. */
    void update(XySeriesInfo<?> seriesInfo);

    /** The view the cursor places on the surface. */
    View getView();
}
