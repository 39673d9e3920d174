// Stand-in for com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries of the
// charting library com.ixvevio (served by no registry): a polyline, broken where Y is NaN.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixvevio.charting.visuals.axes.AxisBase;

public class FastLineRenderableSeries extends XyRenderableSeriesBase {

    private final Paint paint = new Paint();
    private LineDrawMode drawLineMode = LineDrawMode.Gaps;

    public void setDrawLineMode(LineDrawMode drawLineMode) {
        this.drawLineMode = drawLineMode;
    }

    @Override
    public void draw(Canvas canvas, AxisBase xAxis, AxisBase yAxis) {
        if (getDataSeries() == null) {
            return;
        }
        double[][] v = getDataSeries().getValuesAsDouble();
        Path path = new Path();
        boolean penDown = false;
        for (int i = 0; i < v[0].length; i++) {
            if (Double.isNaN(v[1][i])) {
                penDown = penDown && drawLineMode != LineDrawMode.Gaps;
                continue;
            }
            float x = xAxis.getCoordinate(v[0][i]);
            float y = yAxis.getCoordinate(v[1][i]);
            if (penDown) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                penDown = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(getStrokeColor());
        paint.setStrokeWidth(getStrokeThickness());
        paint.setAntiAlias(getAntiAliasing());
        canvas.drawPath(path, paint);
    }
}
