// Stand-in for com.ixvevio.charting.visuals.annotations.BoxAnnotation of the charting library
// com.ixvevio (served by no registry): a filled rectangle from (X1, Y1) to (X2, Y2).
package com.ixvevio.charting.visuals.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BoxAnnotation extends AnnotationBase {

    private final Paint paint = new Paint();
    private int backgroundColor;
    private int backgroundDrawableId;

    /** An ARGB colour. */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** A drawable resource drawn over the box, or 0 for none. */
    public void setBackgroundDrawableId(int backgroundDrawableId) {
        this.backgroundDrawableId = backgroundDrawableId;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF b = getBounds();
        if (b == null) {
            return;
        }
        paint.setColor(backgroundColor);
        canvas.drawRect(b, paint);
        if (backgroundDrawableId != 0) {
            Drawable d = getSurface().getContext().getDrawable(backgroundDrawableId);
            d.setBounds((int) b.left, (int) b.top, (int) b.right, (int) b.bottom);
            d.draw(canvas);
        }
        if (getIsEditable() && getResizingGrip() != null) {
            getResizingGrip().onDraw(canvas, b.left, b.centerY());
            getResizingGrip().onDraw(canvas, b.right, b.centerY());
        }
    }
}
