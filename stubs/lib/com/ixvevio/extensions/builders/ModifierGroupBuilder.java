// Stand-in for com.ixvevio.extensions.builders.ModifierGroupBuilder of the charting library
// com.ixvevio (served by no registry): each with...Modifier() step ends with build(), which adds
// the modifier to the group and returns this builder.
package com.ixvevio.extensions.builders;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ChartModifierBase;
import com.ixvevio.charting.modifiers.CursorModifier;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.modifiers.PinchZoomModifier;
import com.ixvevio.charting.modifiers.XAxisDragModifier;
import com.ixvevio.charting.modifiers.YAxisDragModifier;
import com.ixvevio.charting.modifiers.ZoomExtentsModifier;
import com.ixvevio.charting.modifiers.ZoomPanModifier;

public class ModifierGroupBuilder {

    private final ModifierGroup group = new ModifierGroup();

    public ZoomExtentsModifierBuilder withZoomExtentsModifier() {
        return new ZoomExtentsModifierBuilder();
    }

    public XAxisDragModifierBuilder withXAxisDragModifier() {
        return new XAxisDragModifierBuilder();
    }

    public YAxisDragModifierBuilder withYAxisDragModifier() {
        return new YAxisDragModifierBuilder();
    }

    public PinchZoomModifierBuilder withPinchZoomModifier() {
        return new PinchZoomModifierBuilder();
    }

    public ZoomPanModifierBuilder withZoomPanModifier() {
        return new ZoomPanModifierBuilder();
    }

    public CursorModifierBuilder withCursorModifier() {
        return new CursorModifierBuilder();
    }

    public ModifierGroup build() {
        return group;
    }

    public abstract class ModifierBuilder<B extends ModifierBuilder<B, M>, M extends ChartModifierBase> {
        protected final M modifier;

        ModifierBuilder(M modifier) {
            this.modifier = modifier;
        }

        @SuppressWarnings("unchecked")
        public B withReceiveHandledEvents(boolean receiveHandledEvents) {
            modifier.setReceiveHandledEvents(receiveHandledEvents);
            return (B) this;
        }

        public ModifierGroupBuilder build() {
            group.getChildModifiers().add(modifier);
            return ModifierGroupBuilder.this;
        }
    }

    public class ZoomExtentsModifierBuilder extends ModifierBuilder<ZoomExtentsModifierBuilder, ZoomExtentsModifier> {
        ZoomExtentsModifierBuilder() {
            super(new ZoomExtentsModifier());
        }
    }

    public class XAxisDragModifierBuilder extends ModifierBuilder<XAxisDragModifierBuilder, XAxisDragModifier> {
        XAxisDragModifierBuilder() {
            super(new XAxisDragModifier());
        }

        public XAxisDragModifierBuilder withDragMode(AxisDragModifierBase.AxisDragMode dragMode) {
            modifier.setDragMode(dragMode);
            return this;
        }

        public XAxisDragModifierBuilder withClipModeX(ClipMode clipModeX) {
            modifier.setClipModeX(clipModeX);
            return this;
        }
    }

    public class YAxisDragModifierBuilder extends ModifierBuilder<YAxisDragModifierBuilder, YAxisDragModifier> {
        YAxisDragModifierBuilder() {
            super(new YAxisDragModifier());
        }

        public YAxisDragModifierBuilder withDragMode(AxisDragModifierBase.AxisDragMode dragMode) {
            modifier.setDragMode(dragMode);
            return this;
        }
    }

    public class PinchZoomModifierBuilder extends ModifierBuilder<PinchZoomModifierBuilder, PinchZoomModifier> {
        PinchZoomModifierBuilder() {
            super(new PinchZoomModifier());
        }
    }

    public class ZoomPanModifierBuilder extends ModifierBuilder<ZoomPanModifierBuilder, ZoomPanModifier> {
        ZoomPanModifierBuilder() {
            super(new ZoomPanModifier());
        }
    }

    public class CursorModifierBuilder extends ModifierBuilder<CursorModifierBuilder, CursorModifier> {
        CursorModifierBuilder() {
            super(new CursorModifier());
        }

        public CursorModifierBuilder withShowTooltip(boolean showTooltip) {
            modifier.setShowTooltip(showTooltip);
            return this;
        }
    }
}
