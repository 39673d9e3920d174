// Stand-in for the Y-axis drag modifier of the charting library com.ixvevio (served by no
// registry): drags on the strip left of the plot area.
package com.ixvevio.charting.modifiers;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;

public class YAxisDragModifier extends AxisDragModifierBase {

    @Override
    protected AxisBase getAxis(IxveVioSurface surface) {
        return surface.getYAxis();
    }

    @Override
    protected boolean isOnAxis(IxveVioSurface surface, float x, float y) {
        RectF plot = surface.getPlotArea();
        return x < plot.left && y >= plot.top && y <= plot.bottom;
    }

    @Override
    protected float getPosition(MotionEvent event) {
        return event.getY();
    }
}
