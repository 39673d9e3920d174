// Stand-in for com.ixvevio.charting.visuals.annotations.VerticalLineAnnotation of the charting
// library com.ixvevio (served by no registry): a line at X1 from Y1 to Y2 (the whole plot height
// when they are not set).
package com.ixvevio.charting.visuals.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class VerticalLineAnnotation extends AnnotationBase {

    private final Paint paint = new Paint();

    public VerticalLineAnnotation() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /** Thickness in pixels, colour as ARGB. */
    public void setStroke(float thickness, int color) {
        paint.setStrokeWidth(thickness);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF b = getBounds();
        if (b != null) {
            canvas.drawLine(b.left, b.top, b.left, b.bottom, paint);
        }
    }
}
