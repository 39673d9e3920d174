// Stand-in for the zoom-extents modifier of the charting library com.ixvevio (served by no
// registry): a double tap zooms both axes to the data.
package com.ixvevio.charting.modifiers;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixvevio.charting.visuals.IxveVioSurface;

public class ZoomExtentsModifier extends ChartModifierBase {

    private long lastTapTime;
    private float downX, downY;
    private boolean moved;

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(surface.getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    lastTapTime = 0;
                    return false;
                }
                if (lastTapTime != 0 && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapTime = 0;
                    surface.zoomExtents();
                    return true;
                }
                lastTapTime = event.getEventTime();
                return false;
            default:
                return false;
        }
    }
}
