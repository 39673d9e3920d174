// Stand-in for com.ixvevio.charting.modifiers.AxisDragModifierBase of the charting library
// com.ixvevio (served by no registry): a drag on an axis' label strip scales or pans that axis.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.data.model.RangeBase;

public abstract class AxisDragModifierBase extends ChartModifierBase {

    public enum AxisDragMode {
        /** Changes the range's width, keeping its minimum. */
        Scale,
        /** Moves the range with the finger. */
        Pan
    }

    private AxisDragMode dragMode = AxisDragMode.Scale;
    private boolean dragging;
    private float last;

    public void setDragMode(AxisDragMode dragMode) {
        this.dragMode = dragMode;
    }

    protected abstract AxisBase getAxis(IxveVioSurface surface);

    /** Whether the touch is on the axis' strip beside the plot area. */
    protected abstract boolean isOnAxis(IxveVioSurface surface, float x, float y);

    /** The touch coordinate along the axis. */
    protected abstract float getPosition(MotionEvent event);

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        AxisBase axis = getAxis(surface);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = axis != null && isOnAxis(surface, event.getX(), event.getY());
                last = getPosition(event);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging || axis == null) {
                    return false;
                }
                float position = getPosition(event);
                drag(axis, position - last);
                last = position;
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

    private void drag(AxisBase axis, float delta) {
        RangeBase<?> range = axis.getVisibleRange();
        double min = range.getMinAsDouble();
        double max = range.getMaxAsDouble();
        // pixel delta in data units; Y pixels grow downwards
        double d = delta * axis.getDataPerPixel() * (axis.isXAxis() ? 1 : -1);
        if (dragMode == AxisDragMode.Pan) {
            range.setMinMaxAsDouble(min - d, max - d);
        } else {
            // towards larger values zooms in, the other way out
            range.setMinMaxAsDouble(min, min + (max - min) * Math.exp(-d / (max - min)));
        }
    }
}
