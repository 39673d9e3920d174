// Stand-in for com.ixvevio.charting.modifiers.ModifierGroup of the charting library com.ixvevio
// (served by no registry): modifiers that act as one, in order.
package com.ixvevio.charting.modifiers;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModifierGroup extends ChartModifierBase {

    private final List<ChartModifierBase> modifiers = new CopyOnWriteArrayList<>();

    public List<ChartModifierBase> getChildModifiers() {
        return modifiers;
    }

    /** Each member decides for itself whether it takes a handled event. */
    @Override
    public boolean dispatchTouch(IxveVioSurface surface, MotionEvent event, boolean handled) {
        for (ChartModifierBase modifier : modifiers) {
            handled = modifier.dispatchTouch(surface, event, handled);
        }
        return handled;
    }

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        return dispatchTouch(surface, event, false);
    }

    @Override
    public void onDraw(Canvas canvas, IxveVioSurface surface) {
        for (ChartModifierBase modifier : modifiers) {
            modifier.onDraw(canvas, surface);
        }
    }
}
