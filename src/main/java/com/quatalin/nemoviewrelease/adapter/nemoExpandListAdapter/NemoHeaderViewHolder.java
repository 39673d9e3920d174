/*
 * Header row of the expandable device list: it binds a NemoDevice and toggles an expanded state
 * when the row is tapped. Its indicator is rotated 90 degrees when expanded and 0 when collapsed.
 * Each toggle is reported, with the holder's adapter position, to the
 * ParentViewHolderExpandListener the adapter sets. A star button separately marks the device as a
 * favourite in the "fichierNemosFav" shared preferences, keyed by logger serial, and keeps a
 * running count under "favNb".
 */
package com.quatalin.nemoviewrelease.adapter.nemoExpandListAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.databinding.HeaderListeNemosBinding;

public class NemoHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public interface ParentViewHolderExpandListener {
        void onParentExpanded(int position);

        void onParentCollapsed(int position);
    }

    private HeaderListeNemosBinding binding;
    private boolean expanded;
    /**
     * Stays null until setExpandListener is called. Until then, collapseView and expandView only
     * update this row.
     */
    private ParentViewHolderExpandListener expandListener = null;

    public NemoHeaderViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = (HeaderListeNemosBinding) binding;
        this.expanded = false;
        // The whole row is the expand/collapse target. The star has its own listener, set in bind.
        itemView.setOnClickListener(this);
    }

    /**
     * The adapter passes the expanded state because holders are recycled across devices. Both the
     * stored flag and the indicator rotation are reset from it.
     */
    public void bind(final NemoDevice device, boolean expanded){
        binding.setNemoData(device);
        setExpanded(expanded);
        if (expanded) {
            binding.hlnGroupIndicator.setRotation(90);
        } else {
            binding.hlnGroupIndicator.setRotation(0);
        }
        binding.hlnImFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                SharedPreferences sp = context.getSharedPreferences("fichierNemosFav", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The current favourite state is read from preferences, not from the device, and a
                // missing key counts as not favourite. Adding sets the key and raises favNb by
                // one; removing deletes the key and lowers favNb by one.
                boolean isFav = sp.getBoolean(device.getLoggerSerial(), false);
                if (!isFav) {
                    binding.hlnImFav.setImageResource(R.mipmap.ic_star_jaune);
                    editor.putBoolean(device.getLoggerSerial(), true);
                    int nbFav = sp.getInt("favNb", 0);
                    nbFav++;
                    editor.putInt("favNb", nbFav);
                    device.setFav(true);
                } else {
                    binding.hlnImFav.setImageResource(R.mipmap.ic_star_border_gris);
                    editor.remove(device.getLoggerSerial());
                    int nbFav = sp.getInt("favNb", 0);
                    nbFav--;
                    editor.putInt("favNb", nbFav);
                    device.setFav(false);
                }
                // apply commits the serial flag and favNb together, asynchronously.
                editor.apply();
            }
        });
        binding.executePendingBindings();
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapseView();
        } else {
            expandView();
        }
    }

    private void collapseView() {
        setExpanded(false);
        binding.hlnGroupIndicator.setRotation(0);
        if (expandListener != null) {
            expandListener.onParentCollapsed(getAdapterPosition());
        }
    }

    private void expandView() {
        setExpanded(true);
        binding.hlnGroupIndicator.setRotation(90);
        if (expandListener != null) {
            expandListener.onParentExpanded(getAdapterPosition());
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setExpandListener(ParentViewHolderExpandListener expandListener) {
        this.expandListener = expandListener;
    }
}
