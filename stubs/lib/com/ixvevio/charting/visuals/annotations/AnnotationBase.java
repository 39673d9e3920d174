// Stand-in for the annotation base of the charting library com.ixvevio (served by no registry):
// coordinates, and moving or resizing by touch when editable.
package com.ixvevio.charting.visuals.annotations;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.data.model.RangeBase;

public abstract class AnnotationBase implements IAnnotation {

    private static final int NONE = 0, MOVE = 1, LEFT = 2, RIGHT = 3;

    private volatile Comparable x1, x2, y1, y2;
    private AnnotationCoordinateMode coordinateMode = AnnotationCoordinateMode.Absolute;
    private boolean isEditable;
    private IResizingGrip resizingGrip;
    private OnAnnotationDragListener dragListener;
    private volatile IxveVioSurface surface;
    private int dragging = NONE;
    private float lastX, lastY;

    @Override
    public Comparable getX1() {
        return x1;
    }

    @Override
    public Comparable getX2() {
        return x2;
    }

    public void setX1(Comparable x1) {
        this.x1 = x1;
        redraw();
    }

    public void setX2(Comparable x2) {
        this.x2 = x2;
        redraw();
    }

    public void setY1(Comparable y1) {
        this.y1 = y1;
        redraw();
    }

    public void setY2(Comparable y2) {
        this.y2 = y2;
        redraw();
    }

    public void setCoordinateMode(AnnotationCoordinateMode coordinateMode) {
        this.coordinateMode = coordinateMode;
    }

    public boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public IResizingGrip getResizingGrip() {
        return resizingGrip;
    }

    public void setResizingGrip(IResizingGrip resizingGrip) {
        this.resizingGrip = resizingGrip;
    }

    public void setOnAnnotationDragListener(OnAnnotationDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public AxisBase getXAxis() {
        IxveVioSurface s = surface;
        return s == null ? null : s.getXAxis();
    }

    @Override
    public void attachTo(IxveVioSurface surface) {
        this.surface = surface;
    }

    protected IxveVioSurface getSurface() {
        return surface;
    }

    /** The pixel bounds on the surface, or null when the annotation cannot be placed. */
    protected RectF getBounds() {
        IxveVioSurface s = surface;
        AxisBase xAxis = s == null ? null : s.getXAxis();
        if (xAxis == null || s.getYAxis() == null || x1 == null) {
            return null;
        }
        float left = xAxis.getCoordinate(RangeBase.toDouble(x1));
        float right = x2 == null ? left : xAxis.getCoordinate(RangeBase.toDouble(x2));
        RectF plot = s.getPlotArea();
        float top = y1 == null ? plot.top : yPixel(s, y1);
        float bottom = y2 == null ? plot.bottom : yPixel(s, y2);
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    private float yPixel(IxveVioSurface s, Comparable y) {
        if (coordinateMode == AnnotationCoordinateMode.RelativeY) {
            RectF plot = s.getPlotArea();
            return plot.top + (float) RangeBase.toDouble(y) * plot.height();
        }
        return s.getYAxis().getCoordinate(RangeBase.toDouble(y));
    }

    private Comparable moveX(Comparable x, float dx) {
        RangeBase<?> range = surface.getXAxis().getVisibleRange();
        return range.fromDouble(RangeBase.toDouble(x) + dx * surface.getXAxis().getDataPerPixel());
    }

    private Comparable moveY(Comparable y, float dy) {
        if (coordinateMode == AnnotationCoordinateMode.RelativeY) {
            return RangeBase.toDouble(y) + dy / surface.getPlotArea().height();
        }
        RangeBase<?> range = surface.getYAxis().getVisibleRange();
        return range.fromDouble(RangeBase.toDouble(y) - dy * surface.getYAxis().getDataPerPixel());
    }

    /**
     * A touch on a grip drags that edge, a touch inside moves the whole annotation. Each move
     * shifts the current coordinates, then tells the listener.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF b = isEditable ? getBounds() : null;
                if (b == null) {
                    return false;
                }
                if (resizingGrip != null && resizingGrip.isHit(x, y, b.left, b.centerY())) {
                    dragging = LEFT;
                } else if (resizingGrip != null && resizingGrip.isHit(x, y, b.right, b.centerY())) {
                    dragging = RIGHT;
                } else if (b.contains(x, y)) {
                    dragging = MOVE;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (dragListener != null) {
                    dragListener.onDragStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    return false;
                }
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                // with x1 left of x2, the left grip moves x1 and the right grip x2
                if (dragging != RIGHT) {
                    x1 = moveX(x1, dx);
                }
                if (dragging != LEFT && x2 != null) {
                    x2 = moveX(x2, dx);
                }
                if (dragging == MOVE) {
                    y1 = y1 == null ? null : moveY(y1, dy);
                    y2 = y2 == null ? null : moveY(y2, dy);
                }
                redraw();
                if (dragListener != null) {
                    dragListener.onDragDelta(this, dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE) {
                    return false;
                }
                dragging = NONE;
                if (dragListener != null) {
                    dragListener.onDragEnded(this);
                }
                return true;
            default:
                return dragging != NONE;
        }
    }

    private void redraw() {
        IxveVioSurface s = surface;
        if (s != null) {
            s.redraw();
        }
    }
}
