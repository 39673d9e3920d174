/*
 * Callback through which device loads deliver either a full device list or a list refreshed with
 * fast details.
 */
package com.quatalin.nemoviewrelease.viewModel;

import com.quatalin.nemoviewrelease.cache.NemoDevice;

import java.util.List;

public interface NemoListCallback {
    void onListLoaded(List<NemoDevice> nemoDevice);
    void onFastDetailsLoaded(List<NemoDevice> nemoDevice);
}
