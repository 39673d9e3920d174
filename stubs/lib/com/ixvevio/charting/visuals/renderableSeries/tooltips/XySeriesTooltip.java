// Stand-in for com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip of the
// charting library com.ixvevio (served by no registry): a text view showing "name: value".
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;

public class XySeriesTooltip extends TextView implements ISeriesTooltip {

    /** The cursor shows the point by calling update. */
    public XySeriesTooltip(Context context, XySeriesInfo<?> seriesInfo) {
        super(context);
        setTextSize(12);
    }

    @Override
    public void update(XySeriesInfo<?> seriesInfo) {
        internalUpdate(seriesInfo);
    }

    @Override
    public View getView() {
        return this;
    }

    protected void internalUpdate(XySeriesInfo<?> seriesInfo) {
        setText(seriesInfo.seriesName + ": " + seriesInfo.getFormattedYValue());
    }
}
