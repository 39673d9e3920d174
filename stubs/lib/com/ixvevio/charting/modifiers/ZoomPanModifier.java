// Stand-in for the zoom-pan modifier of the charting library com.ixvevio (served by no registry):
// one finger dragged in the plot area pans both axes.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.data.model.RangeBase;

public class ZoomPanModifier extends ChartModifierBase {

    private boolean dragging;
    private boolean resync;
    private float lastX, lastY;

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = surface.getPlotArea().contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the pointers change: take up the remaining finger where it is
                resync = true;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging || event.getPointerCount() > 1) {
                    return dragging;
                }
                if (resync) {
                    resync = false;
                } else {
                    pan(surface.getXAxis(), event.getX() - lastX, 1);
                    pan(surface.getYAxis(), event.getY() - lastY, -1);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                return was;
            default:
                return dragging;
        }
    }

    /** The data follows the finger; sign is -1 for Y, whose pixels grow downwards. */
    private static void pan(AxisBase axis, float delta, int sign) {
        if (axis != null) {
            RangeBase<?> range = axis.getVisibleRange();
            double d = sign * delta * axis.getDataPerPixel();
            range.setMinMaxAsDouble(range.getMinAsDouble() - d, range.getMaxAsDouble() - d);
        }
    }
}
