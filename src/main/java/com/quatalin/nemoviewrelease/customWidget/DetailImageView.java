/*
 * An image view that also carries a logger serial string, which callers set and read back; the
 * view itself never uses it.
 */
package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DetailImageView extends AppCompatImageView {

    /**
     * Null until setLoggerSerial is called.
     */
    private String loggerSerial;

    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getLoggerSerial() {
        return loggerSerial;
    }

    public void setLoggerSerial(String loggerSerial) {
        this.loggerSerial = loggerSerial;
    }
}
