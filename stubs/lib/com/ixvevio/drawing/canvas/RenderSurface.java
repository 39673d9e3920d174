// Stand-in for com.ixvevio.drawing.canvas.RenderSurface of the charting library com.ixvevio (served
// by no registry): the choice of the Canvas drawing backend, which is the only one here and the
// default, so it holds nothing.
package com.ixvevio.drawing.canvas;

import android.content.Context;

public class RenderSurface {

    public RenderSurface(Context context) {
    }
}
