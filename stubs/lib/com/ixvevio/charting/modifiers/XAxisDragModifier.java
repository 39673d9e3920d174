// Stand-in for the X-axis drag modifier of the charting library com.ixvevio (served by no
// registry): drags on the strip below the plot area.
package com.ixvevio.charting.modifiers;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;

public class XAxisDragModifier extends AxisDragModifierBase {

    private ClipMode clipModeX = ClipMode.None;

    /** None, the only mode, lets the range go past the data. */
    public void setClipModeX(ClipMode clipModeX) {
        this.clipModeX = clipModeX;
    }

    @Override
    protected AxisBase getAxis(IxveVioSurface surface) {
        return surface.getXAxis();
    }

    @Override
    protected boolean isOnAxis(IxveVioSurface surface, float x, float y) {
        RectF plot = surface.getPlotArea();
        return y > plot.bottom && x >= plot.left && x <= plot.right;
    }

    @Override
    protected float getPosition(MotionEvent event) {
        return event.getX();
    }
}
