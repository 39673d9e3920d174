// Stand-in for com.ixvevio.charting.visuals.annotations.IAnnotation of the charting library
// com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.annotations;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.IAxis;

public interface IAnnotation {
    /** A Date on a date axis, or a Number. */
    Comparable getX1();

    Comparable getX2();

    /** The X axis of the surface the annotation is on, or null. */
    IAxis getXAxis();

    /** Called by the surface's annotation list; null when removed. */
    void attachTo(IxveVioSurface surface);

    void draw(Canvas canvas);

    /** Returns true when the annotation takes the gesture. */
    boolean onTouch(MotionEvent event);
}
