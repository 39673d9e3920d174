// Stand-in for the pinch-zoom modifier of the charting library com.ixvevio (served by no registry):
// two fingers zoom each axis about their centre, by the change of their distance along it.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.data.model.RangeBase;

public class PinchZoomModifier extends ChartModifierBase {

    private float spanX, spanY;

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            spanX = 0;
            spanY = 0;
            return event.getPointerCount() >= 2;
        }
        float sx = Math.abs(event.getX(0) - event.getX(1));
        float sy = Math.abs(event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float minSpan = ViewConfiguration.get(surface.getContext()).getScaledTouchSlop();
            zoom(surface.getXAxis(), (event.getX(0) + event.getX(1)) / 2, spanX, sx, minSpan);
            zoom(surface.getYAxis(), (event.getY(0) + event.getY(1)) / 2, spanY, sy, minSpan);
        }
        spanX = sx;
        spanY = sy;
        return true;
    }

    private static void zoom(AxisBase axis, float focus, float oldSpan, float newSpan, float minSpan) {
        if (axis == null || oldSpan < minSpan || newSpan < minSpan) {
            return;
        }
        RangeBase<?> range = axis.getVisibleRange();
        double centre = axis.getDataValue(focus);
        double f = oldSpan / newSpan;
        range.setMinMaxAsDouble(centre - (centre - range.getMinAsDouble()) * f, centre + (range.getMaxAsDouble() - centre) * f);
    }
}
