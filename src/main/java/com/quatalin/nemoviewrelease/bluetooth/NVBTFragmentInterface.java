/*
 * Callbacks a screen implements to learn that a command finished, failed, or returned values.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import com.quatalin.nemoviewrelease.bluetooth.enums.W_CmId_t;

public interface NVBTFragmentInterface {

    int MAX_RETRY = 3;

    void update(final W_CmId_t commandId);

    void updateError(final W_CmId_t cmdId);

    void updateWithValues(W_CmId_t commandId, final Object object);
}
