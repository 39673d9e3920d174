// Stand-in for com.ixvevio.charting.visuals.IxveVioSurface of the charting library com.ixvevio
// (served by no registry): a FrameLayout that holds axes, series, annotations and modifiers, draws
// them plainly in onDraw once a runtime licence key has decoded to a licence (until then it draws a
// notice in their place) and hands touches to the annotations and modifiers.
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixvevio.charting.modifiers.ChartModifierBase;
import com.ixvevio.charting.visuals.annotations.IAnnotation;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.framework.ISuspendable;
import com.ixvevio.core.licensing.LicenseCheck;
import com.ixvevio.drawing.canvas.RenderSurface;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IxveVioSurface extends FrameLayout implements ISuspendable {

    private final ChartList<IAxis> xAxes = new ChartList<IAxis>() {
        @Override
        void attach(IAxis axis, boolean attached) {
            ((AxisBase) axis).attachTo(attached ? IxveVioSurface.this : null, true);
        }
    };
    private final ChartList<IAxis> yAxes = new ChartList<IAxis>() {
        @Override
        void attach(IAxis axis, boolean attached) {
            ((AxisBase) axis).attachTo(attached ? IxveVioSurface.this : null, false);
        }
    };
    private final ChartList<IRenderableSeries> renderableSeries = new ChartList<IRenderableSeries>() {
        @Override
        void attach(IRenderableSeries series, boolean attached) {
            if (series.getDataSeries() == null) {
                return;
            }
            if (attached) {
                series.getDataSeries().addChangeListener(redrawRunnable);
            } else {
                series.getDataSeries().removeChangeListener(redrawRunnable);
            }
        }
    };
    private final ChartList<IAnnotation> annotations = new ChartList<IAnnotation>() {
        @Override
        void attach(IAnnotation annotation, boolean attached) {
            annotation.attachTo(attached ? IxveVioSurface.this : null);
        }
    };
    private final ChartList<ChartModifierBase> chartModifiers = new ChartList<ChartModifierBase>();

    private final Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };
    private final AtomicInteger suspendCount = new AtomicInteger();
    private final RectF plotArea = new RectF();
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int plotBackground;
    private IAnnotation touchedAnnotation;
    private boolean gestureTaken;

    public IxveVioSurface(Context context) {
        this(context, null);
    }

    public IxveVioSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF808080);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
    }

    /** Decodes the key with the licence Decoder, which throws when it cannot. */
    public static void setRuntimeLicenseKey(String key) throws Exception {
        LicenseCheck.setKey(key);
    }

    /** The Canvas backend is the only one and the default: this view draws in onDraw. */
    public void setRenderSurface(RenderSurface renderSurface) {
    }

    /** Takes the plot background from the style's android:colorBackground. */
    public void setTheme(int themeId) {
        TypedArray a = getContext().obtainStyledAttributes(themeId, new int[]{android.R.attr.colorBackground});
        plotBackground = a.getColor(0, plotBackground);
        a.recycle();
        redraw();
    }

    public List<IAxis> getXAxes() {
        return xAxes;
    }

    public List<IAxis> getYAxes() {
        return yAxes;
    }

    public List<IRenderableSeries> getRenderableSeries() {
        return renderableSeries;
    }

    public List<IAnnotation> getAnnotations() {
        return annotations;
    }

    public List<ChartModifierBase> getChartModifiers() {
        return chartModifiers;
    }

    /** The first X axis, against which every series is drawn, or null. */
    public AxisBase getXAxis() {
        for (IAxis axis : xAxes.items) {
            return (AxisBase) axis;
        }
        return null;
    }

    public AxisBase getYAxis() {
        for (IAxis axis : yAxes.items) {
            return (AxisBase) axis;
        }
        return null;
    }

    /** The plot area in pixels as of the last draw or touch. */
    public RectF getPlotArea() {
        return new RectF(plotArea);
    }

    /** The [min, max] of the series' X (or Y) values that are numbers, or null when there are none. */
    public double[] getDataExtent(boolean x) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (IRenderableSeries series : renderableSeries.items) {
            if (series.getDataSeries() == null) {
                continue;
            }
            double[][] values = series.getDataSeries().getValuesAsDouble();
            for (int i = 0; i < values[0].length; i++) {
                double v = values[x ? 0 : 1][i];
                if (!Double.isNaN(v) && !Double.isNaN(values[1][i])) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        return min > max ? null : new double[]{min, max};
    }

    /** Sets both visible ranges to the extents of the data. Does nothing without data. */
    public void zoomExtents() {
        zoomExtents(getXAxis(), getDataExtent(true));
        zoomExtents(getYAxis(), getDataExtent(false));
    }

    private static void zoomExtents(AxisBase axis, double[] extent) {
        if (axis != null && extent != null) {
            double pad = extent[0] == extent[1] ? 1 : 0;
            axis.getVisibleRange().setMinMaxAsDouble(extent[0] - pad, extent[1] + pad);
        }
    }

    /** Asks for a redraw from any thread, unless updates are suspended. */
    public void redraw() {
        if (suspendCount.get() > 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void suspendUpdates() {
        suspendCount.incrementAndGet();
    }

    @Override
    public void resumeUpdates() {
        if (suspendCount.decrementAndGet() == 0) {
            redraw();
        }
    }

    /** Room for labels at the left (Y) and bottom (X), and a margin when labels are drawn. */
    private boolean layoutAxes() {
        AxisBase xAxis = getXAxis();
        AxisBase yAxis = getYAxis();
        if (xAxis == null || yAxis == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float margin = xAxis.getDrawLabels() || yAxis.getDrawLabels() ? 8 * density : 0;
        float left = yAxis.getDrawLabels() ? 40 * density : margin;
        float bottom = xAxis.getDrawLabels() ? 20 * density : margin;
        plotArea.set(left, margin, Math.max(left + 1, getWidth() - margin), Math.max(margin + 1, getHeight() - bottom));
        xAxis.layout(plotArea.left, plotArea.width());
        yAxis.layout(plotArea.top, plotArea.height());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!LicenseCheck.isLicensed()) {
            fillPaint.setColor(plotBackground);
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Unlicensed chart", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (!layoutAxes()) {
            return;
        }
        AxisBase xAxis = getXAxis();
        AxisBase yAxis = getYAxis();
        fillPaint.setColor(plotBackground);
        canvas.drawRect(plotArea, fillPaint);
        drawAxis(canvas, xAxis);
        drawAxis(canvas, yAxis);

        canvas.save();
        canvas.clipRect(plotArea);
        for (IRenderableSeries series : renderableSeries.items) {
            series.draw(canvas, xAxis, yAxis);
        }
        for (IAnnotation annotation : annotations.items) {
            annotation.draw(canvas);
        }
        canvas.restore();
        for (ChartModifierBase modifier : chartModifiers.items) {
            modifier.onDraw(canvas, this);
        }
    }

    /** Grid lines, tick marks, labels and the axis line, as the axis asks. */
    private void drawAxis(Canvas canvas, AxisBase axis) {
        boolean x = axis.isXAxis();
        double step = axis.getTickStep(axis.getVisibleRange().getMaxAsDouble() - axis.getVisibleRange().getMinAsDouble());
        float tick = 4 * density;
        for (double value : axis.getTicks()) {
            float p = axis.getCoordinate(value);
            if (axis.getDrawMajorGridLines()) {
                linePaint.setColor(0x40808080);
                if (x) {
                    canvas.drawLine(p, plotArea.top, p, plotArea.bottom, linePaint);
                } else {
                    canvas.drawLine(plotArea.left, p, plotArea.right, p, linePaint);
                }
            }
            linePaint.setColor(0xFF808080);
            if (axis.getDrawMajorTicks()) {
                if (x) {
                    canvas.drawLine(p, plotArea.bottom, p, plotArea.bottom + tick, linePaint);
                } else {
                    canvas.drawLine(plotArea.left - tick, p, plotArea.left, p, linePaint);
                }
            }
            if (axis.getDrawLabels()) {
                String label = axis.formatLabel(value, step);
                textPaint.setTextAlign(x ? Paint.Align.CENTER : Paint.Align.RIGHT);
                if (x) {
                    canvas.drawText(label, p, plotArea.bottom + tick + textPaint.getTextSize(), textPaint);
                } else {
                    canvas.drawText(label, plotArea.left - 2 * tick, p + textPaint.getTextSize() / 3, textPaint);
                }
            }
        }
        if (axis.getDrawLabels() || axis.getDrawMajorTicks()) {
            linePaint.setColor(0xFF808080);
            if (x) {
                canvas.drawLine(plotArea.left, plotArea.bottom, plotArea.right, plotArea.bottom, linePaint);
            } else {
                canvas.drawLine(plotArea.left, plotArea.top, plotArea.left, plotArea.bottom, linePaint);
            }
        }
    }

    /**
     * An annotation that takes the down event keeps the gesture; the modifiers follow in order. A
     * plain tap still reaches the view's click listener; a gesture a modifier has used does not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        layoutAxes();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            gestureTaken = false;
            touchedAnnotation = null;
            for (IAnnotation annotation : annotations.items) {
                if (annotation.onTouch(event)) {
                    touchedAnnotation = annotation;
                    break;
                }
            }
        } else if (touchedAnnotation != null) {
            touchedAnnotation.onTouch(event);
        }
        boolean handled = touchedAnnotation != null;
        for (ChartModifierBase modifier : chartModifiers.items) {
            handled = modifier.dispatchTouch(this, event, handled);
        }
        if (handled && action == MotionEvent.ACTION_MOVE) {
            gestureTaken = true;
        }
        boolean clicked;
        if (gestureTaken && action == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            clicked = super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            clicked = super.onTouchEvent(event);
        }
        return clicked || handled || !chartModifiers.items.isEmpty() || !annotations.items.isEmpty();
    }

    /**
     * A list that tells its owner of each element added or removed and asks for a redraw. Drawing
     * iterates over items, a snapshot-safe copy-on-write list.
     */
    private class ChartList<E> extends AbstractList<E> {
        final CopyOnWriteArrayList<E> items = new CopyOnWriteArrayList<>();

        void attach(E element, boolean attached) {
        }

        @Override
        public E get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public void add(int index, E element) {
            items.add(index, element);
            attach(element, true);
            redraw();
        }

        @Override
        public E set(int index, E element) {
            E old = items.set(index, element);
            attach(old, false);
            attach(element, true);
            redraw();
            return old;
        }

        @Override
        public E remove(int index) {
            E old = items.remove(index);
            attach(old, false);
            redraw();
            return old;
        }
    }
}
