// Stand-in for com.ixvevio.extensions.builders.AnnotationBuilder of the charting library
// com.ixvevio (served by no registry).
package com.ixvevio.extensions.builders;

import com.ixvevio.charting.visuals.annotations.AnnotationBase;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.BoxAnnotation;
import com.ixvevio.charting.visuals.annotations.VerticalLineAnnotation;

public abstract class AnnotationBuilder<B extends AnnotationBuilder<B, A>, A extends AnnotationBase> {

    protected final A annotation;

    AnnotationBuilder(A annotation) {
        this.annotation = annotation;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B withCoordinateMode(AnnotationCoordinateMode coordinateMode) {
        annotation.setCoordinateMode(coordinateMode);
        return self();
    }

    public B withIsEditable(boolean isEditable) {
        annotation.setIsEditable(isEditable);
        return self();
    }

    public B withX1(Comparable x1) {
        annotation.setX1(x1);
        return self();
    }

    public B withY1(Comparable y1) {
        annotation.setY1(y1);
        return self();
    }

    public B withY2(Comparable y2) {
        annotation.setY2(y2);
        return self();
    }

    public A build() {
        return annotation;
    }

    public static class BoxAnnotationBuilder extends AnnotationBuilder<BoxAnnotationBuilder, BoxAnnotation> {
        BoxAnnotationBuilder() {
            super(new BoxAnnotation());
        }

        /** An ARGB colour. */
        public BoxAnnotationBuilder withBackgroundColor(int color) {
            annotation.setBackgroundColor(color);
            return this;
        }

        /** 0 for none. */
        public BoxAnnotationBuilder withBackgroundDrawableId(int drawableId) {
            annotation.setBackgroundDrawableId(drawableId);
            return this;
        }
    }

    public static class VerticalLineAnnotationBuilder extends AnnotationBuilder<VerticalLineAnnotationBuilder, VerticalLineAnnotation> {
        private final float density;

        VerticalLineAnnotationBuilder(float density) {
            super(new VerticalLineAnnotation());
            this.density = density;
        }

        /** The line spans Y1 to Y2 as given, so the gravity changes nothing. */
        public VerticalLineAnnotationBuilder withVerticalGravity(int gravity) {
            return this;
        }

        /** Thickness in dp, colour as ARGB. */
        public VerticalLineAnnotationBuilder withStroke(float thickness, int color) {
            annotation.setStroke(thickness * density, color);
            return this;
        }
    }
}
