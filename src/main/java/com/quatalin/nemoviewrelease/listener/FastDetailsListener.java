package com.quatalin.nemoviewrelease.listener;

/**
 * Called with the serial of the logger whose fast details are about to be refreshed.
 */
public interface FastDetailsListener {
    // Callback before to update "fast details of loggers" data
    void onFastDetailsExpanded(String loggerSerial);
}
