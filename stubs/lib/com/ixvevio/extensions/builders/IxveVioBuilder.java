// Stand-in for com.ixvevio.extensions.builders.IxveVioBuilder of the charting library com.ixvevio
// (served by no registry): the entry point of the builders. Stroke thicknesses are given in dp.
package com.ixvevio.extensions.builders;

import android.content.Context;

import com.ixvevio.charting.model.dataSeries.IDataSeries;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.LineDrawMode;

public final class IxveVioBuilder {

    private static IxveVioBuilder instance;

    private final float density;

    private IxveVioBuilder(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Makes the shared builder on the first call; later calls keep it. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new IxveVioBuilder(context);
        }
    }

    public static synchronized IxveVioBuilder instance() {
        if (instance == null) {
            throw new IllegalStateException("IxveVioBuilder.init(Context) has not been called");
        }
        return instance;
    }

    public AxisBuilder.DateAxisBuilder newDateAxis() {
        return new AxisBuilder.DateAxisBuilder();
    }

    public AxisBuilder.NumericAxisBuilder newNumericAxis() {
        return new AxisBuilder.NumericAxisBuilder();
    }

    public <TX extends Comparable<TX>, TY extends Comparable<TY>> XyDataSeriesBuilder<TX, TY> newXyDataSeries(Class<TX> xType, Class<TY> yType) {
        return new XyDataSeriesBuilder<>();
    }

    public FastLineRenderableSeriesBuilder newLineSeries() {
        return new FastLineRenderableSeriesBuilder(density);
    }

    public ModifierGroupBuilder newModifierGroup() {
        return new ModifierGroupBuilder();
    }

    public AnnotationBuilder.BoxAnnotationBuilder newBoxAnnotation() {
        return new AnnotationBuilder.BoxAnnotationBuilder();
    }

    public AnnotationBuilder.VerticalLineAnnotationBuilder newVerticalLineAnnotation() {
        return new AnnotationBuilder.VerticalLineAnnotationBuilder(density);
    }

    public static class XyDataSeriesBuilder<TX extends Comparable<TX>, TY extends Comparable<TY>> {
        private final XyDataSeries<TX, TY> dataSeries = new XyDataSeries<>();

        public XyDataSeriesBuilder<TX, TY> withSeriesName(String seriesName) {
            dataSeries.setSeriesName(seriesName);
            return this;
        }

        public XyDataSeriesBuilder<TX, TY> withAcceptsUnsortedData() {
            dataSeries.setAcceptsUnsortedData(true);
            return this;
        }

        public XyDataSeries<TX, TY> build() {
            return dataSeries;
        }
    }

    public static class FastLineRenderableSeriesBuilder {
        private final FastLineRenderableSeries series = new FastLineRenderableSeries();
        private final float density;

        FastLineRenderableSeriesBuilder(float density) {
            this.density = density;
        }

        public FastLineRenderableSeriesBuilder withDataSeries(IDataSeries<?, ?> dataSeries) {
            series.setDataSeries(dataSeries);
            return this;
        }

        public FastLineRenderableSeriesBuilder withStrokeStyle(int color, float thickness, boolean antiAliasing) {
            series.setStrokeStyle(color, thickness * density, antiAliasing);
            return this;
        }

        public FastLineRenderableSeriesBuilder withDrawLineMode(LineDrawMode drawLineMode) {
            series.setDrawLineMode(drawLineMode);
            return this;
        }

        public FastLineRenderableSeries build() {
            return series;
        }
    }
}
