// Stand-in for com.ixvevio.charting.visuals.annotations.OnAnnotationDragListener of the charting
// library com.ixvevio (served by no registry).
package com.ixvevio.charting.visuals.annotations;

public interface OnAnnotationDragListener {
    void onDragStarted(IAnnotation annotation);

    void onDragEnded(IAnnotation annotation);

    /** Called after the annotation has been moved by the delta, in pixels. */
    void onDragDelta(IAnnotation annotation, float dx, float dy);
}
