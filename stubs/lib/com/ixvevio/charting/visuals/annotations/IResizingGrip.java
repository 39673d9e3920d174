// Stand-in for com.ixvevio.charting.visuals.annotations.IResizingGrip of the charting library
// com.ixvevio (served by no registry): the handle at each vertical edge of an editable annotation.
package com.ixvevio.charting.visuals.annotations;

import android.graphics.Canvas;

public interface IResizingGrip {
    /** Whether a touch at (x, y) takes the grip centred at (gripX, gripY). */
    boolean isHit(float x, float y, float gripX, float gripY);

    void onDraw(Canvas canvas, float gripX, float gripY);
}
