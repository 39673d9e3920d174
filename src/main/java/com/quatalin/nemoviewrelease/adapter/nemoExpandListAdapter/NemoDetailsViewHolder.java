/*
 * Binds a NemoDevice into the detail row of the expandable device list. It shows the last-measure,
 * 24-hour chart and campaign-info frames when the device has logged measures, and a no-data
 * message otherwise.
 */
package com.quatalin.nemoviewrelease.adapter.nemoExpandListAdapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.databinding.ListItemLastcampaignDetailsBinding;

public class NemoDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private ListItemLastcampaignDetailsBinding binding;

    public NemoDetailsViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = (ListItemLastcampaignDetailsBinding) binding;
    }

    public void bind(NemoDevice nemoDevice){
        binding.setNemoData(nemoDevice);

        // No logger info, or zero measure sets, counts as no data. Both branches set all four
        // views, because a recycled holder would otherwise keep the visibility of the device it
        // showed before.
        if (nemoDevice.getLoggerInfo() == null || nemoDevice.getLoggerInfo().getMeasureSetNb() == 0) {
            binding.lildLastmeasureFrame.setVisibility(View.GONE);
            binding.lild24hchartFrame.setVisibility(View.GONE);
            binding.lildCampaigninfoFrame.setVisibility(View.GONE);
            binding.lildTvNoData.setVisibility(View.VISIBLE);
        } else {
            binding.lildLastmeasureFrame.setVisibility(View.VISIBLE);
            binding.lild24hchartFrame.setVisibility(View.VISIBLE);
            binding.lildCampaigninfoFrame.setVisibility(View.VISIBLE);
            binding.lildTvNoData.setVisibility(View.GONE);

        }
        binding.executePendingBindings();
    }

    @Override
    public void onClick(View v) {

    }
}
