// Stand-in for the cursor modifier of the charting library com.ixvevio (served by no registry):
// while a finger is on the plot area, a crosshair follows it and each series shows the tooltip
// its series-info provider makes for the point nearest in X.
package com.ixvevio.charting.modifiers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;

import java.util.HashMap;
import java.util.Map;

public class CursorModifier extends ChartModifierBase {

    private final Map<IRenderableSeries, ISeriesTooltip> tooltips = new HashMap<>();
    private final Paint paint = new Paint();
    private boolean showTooltip;
    private boolean active;
    private float cursorX, cursorY;

    public CursorModifier() {
        paint.setColor(0xFF808080);
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    @Override
    protected boolean onTouch(IxveVioSurface surface, MotionEvent event) {
        RectF plot = surface.getPlotArea();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!plot.contains(event.getX(), event.getY())) {
                    return false;
                }
                active = true;
                // falls through
            case MotionEvent.ACTION_MOVE:
                if (!active) {
                    return false;
                }
                cursorX = Math.max(plot.left, Math.min(plot.right, event.getX()));
                cursorY = Math.max(plot.top, Math.min(plot.bottom, event.getY()));
                if (showTooltip) {
                    updateTooltips(surface, plot);
                }
                surface.redraw();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!active) {
                    return false;
                }
                active = false;
                for (ISeriesTooltip tooltip : tooltips.values()) {
                    surface.removeView(tooltip.getView());
                }
                tooltips.clear();
                surface.redraw();
                return true;
            default:
                return active;
        }
    }

    private void updateTooltips(IxveVioSurface surface, RectF plot) {
        AxisBase xAxis = surface.getXAxis();
        AxisBase yAxis = surface.getYAxis();
        if (xAxis == null || yAxis == null) {
            return;
        }
        float offset = 8 * surface.getResources().getDisplayMetrics().density;
        double xValue = xAxis.getDataValue(cursorX);
        for (IRenderableSeries series : surface.getRenderableSeries()) {
            XySeriesInfo<XyRenderableSeriesBase> info = series instanceof XyRenderableSeriesBase ? ((XyRenderableSeriesBase) series).hitTest(xValue) : null;
            ISeriesTooltip tooltip = tooltips.get(series);
            if (info == null) {
                if (tooltip != null) {
                    surface.removeView(tooltips.remove(series).getView());
                }
                continue;
            }
            if (tooltip == null) {
                tooltip = series.getSeriesInfoProvider().getSeriesTooltip(surface.getContext(), info);
                tooltips.put(series, tooltip);
                surface.addView(tooltip.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            tooltip.update(info);
            View view = tooltip.getView();
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            float x = xAxis.getCoordinate(info.xValue);
            view.setTranslationX(x + offset + view.getMeasuredWidth() > plot.right ? x - offset - view.getMeasuredWidth() : x + offset);
            view.setTranslationY(yAxis.getCoordinate(info.yValue) - view.getMeasuredHeight() / 2f);
        }
    }

    @Override
    public void onDraw(Canvas canvas, IxveVioSurface surface) {
        if (active) {
            RectF plot = surface.getPlotArea();
            canvas.drawLine(cursorX, plot.top, cursorX, plot.bottom, paint);
            canvas.drawLine(plot.left, cursorY, plot.right, cursorY, paint);
        }
    }
}
