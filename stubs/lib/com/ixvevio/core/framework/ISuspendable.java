// Stand-in for the suspendable type of the charting library com.ixvevio (served by no registry):
// something whose redraws can be held back while it is changed.
package com.ixvevio.core.framework;

public interface ISuspendable {
    void suspendUpdates();

    /** Redraws once when the last suspension ends. */
    void resumeUpdates();
}
