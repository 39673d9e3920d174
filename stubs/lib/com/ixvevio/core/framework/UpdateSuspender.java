// Stand-in for com.ixvevio.core.framework.UpdateSuspender of the charting library com.ixvevio
// (served by no registry).
package com.ixvevio.core.framework;

public final class UpdateSuspender {

    private UpdateSuspender() {
    }

    /** Runs body with the target's redraws suspended, then redraws it once. */
    public static void using(ISuspendable target, Runnable body) {
        target.suspendUpdates();
        try {
            body.run();
        } finally {
            target.resumeUpdates();
        }
    }
}
