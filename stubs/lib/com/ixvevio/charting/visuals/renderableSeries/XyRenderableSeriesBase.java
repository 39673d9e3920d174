// Stand-in for com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase of the charting
// library com.ixvevio (served by no registry): X/Y series with the hit test of the cursor.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;

public abstract class XyRenderableSeriesBase extends BaseRenderableSeries {

    /** The point nearest to xValue whose Y is a number, or null when there is none. */
    public XySeriesInfo<XyRenderableSeriesBase> hitTest(double xValue) {
        if (getDataSeries() == null) {
            return null;
        }
        double[][] v = getDataSeries().getValuesAsDouble();
        int best = -1;
        for (int i = 0; i < v[0].length; i++) {
            if (!Double.isNaN(v[1][i]) && (best < 0 || Math.abs(v[0][i] - xValue) < Math.abs(v[0][best] - xValue))) {
                best = i;
            }
        }
        return best < 0 ? null : new XySeriesInfo<XyRenderableSeriesBase>(this, getDataSeries().getSeriesName(), v[0][best], v[1][best]);
    }
}
