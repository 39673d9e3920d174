// Stand-in for the chart-modifier base of the charting library com.ixvevio (served by no registry):
// a touch behaviour of a surface.
package com.ixvevio.charting.modifiers;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;

public abstract class ChartModifierBase {

    private boolean receiveHandledEvents;

    public boolean getReceiveHandledEvents() {
        return receiveHandledEvents;
    }

    /** When true, the modifier also gets events that an earlier one has handled. */
    public void setReceiveHandledEvents(boolean receiveHandledEvents) {
        this.receiveHandledEvents = receiveHandledEvents;
    }

    /**
     * Passes the event to onTouch, unless an earlier modifier has handled it and this one does
     * not receive handled events; the end of a gesture always comes through. Returns whether the
     * event is now handled.
     */
    public boolean dispatchTouch(IxveVioSurface surface, MotionEvent event, boolean handled) {
        int action = event.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (handled && !end && !receiveHandledEvents) {
            return true;
        }
        return onTouch(surface, event) || handled;
    }

    /** Returns true when the modifier used the event. */
    protected abstract boolean onTouch(IxveVioSurface surface, MotionEvent event);

    /** Draws over the series, e.g. a crosshair. */
    public void onDraw(Canvas canvas, IxveVioSurface surface) {
    }
}
