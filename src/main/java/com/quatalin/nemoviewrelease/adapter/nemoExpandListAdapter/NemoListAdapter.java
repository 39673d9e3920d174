/*
 * Shows devices as an expandable list flattened into one RecyclerView. Every device gets a header
 * row, and an expanded device also gets a detail row directly below it. itemList maps each adapter
 * position to a device index and a header flag, and expansionStateList remembers expanded devices
 * by logger serial. Header holders report taps through parentHolderExpandListener, which inserts
 * or removes the detail row in itemList and notifies the view. setDeviceList rebuilds itemList
 * from the stored serials, so expansion survives a data refresh.
 */
package com.quatalin.nemoviewrelease.adapter.nemoExpandListAdapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.listener.FastDetailsListener;

import java.util.ArrayList;
import java.util.List;

public class NemoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int PARENT_VIEW_TYPE = 1;
    public static final int CHILD_VIEW_TYPE = 2;
    private List<NemoDevice> deviceList;
    /**
     * For devices A, B and C with B expanded, the list is (0,true), (1,true), (1,false), (2,true).
     * The false entry is B's detail row.
     */
    private List<Pair<Integer, Boolean>> itemList;
    /**
     * Holds the logger serials of expanded devices. They are keyed by serial rather than index, so
     * a replaced device list keeps the same devices open.
     */
    private List<String> expansionStateList;
    private FastDetailsListener listener;

    public NemoListAdapter(List<NemoDevice> deviceList, FastDetailsListener listener) {
        this.deviceList = deviceList;
        // This runs before expansionStateList is assigned, so generateItemList sees null there and
        // builds header rows only.
        this.itemList = generateItemList(deviceList);
        this.expansionStateList = new ArrayList<>();
        this.listener = listener;
    }

    private List<Pair<Integer, Boolean>> generateItemList(List<NemoDevice> deviceList) {
        // Builds the flat list of (device index, is header) pairs the recycler view is populated from.
        List<Pair<Integer, Boolean>> itemList = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            itemList.add(new Pair<>(i, true));
            if (expansionStateList != null && expansionStateList.contains(deviceList.get(i).getLoggerSerial())) {
                itemList.add(new Pair<>(i, false));
            }
        }
        return itemList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PARENT_VIEW_TYPE) {
            NemoHeaderViewHolder headerViewHolder = onCreateParentViewHolder(parent, viewType);
            // Only header holders get the expand listener.
            headerViewHolder.setExpandListener(parentHolderExpandListener);
            return headerViewHolder;
        } else {
            return onCreateChildViewHolder(parent, viewType);
        }
    }

    private NemoDetailsViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final ViewDataBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.list_item_lastcampaign_details,
                parent,
                false
        );
        return new NemoDetailsViewHolder(binding);
    }

    private NemoHeaderViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        final ViewDataBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.header_liste_nemos,
                parent,
                false
        );
        return new NemoHeaderViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the same flag as getItemViewType, so the cast matches the holder that was created
        // for that position's view type.
        if (itemList.get(position).second) {
            onBindParentViewHolder((NemoHeaderViewHolder) holder, position);
        } else {
            onBindChildViewHolder((NemoDetailsViewHolder) holder, position);
        }
    }

    private void onBindChildViewHolder(NemoDetailsViewHolder holder, int position) {
        NemoDevice child = deviceList.get(itemList.get(position).first);
        holder.bind(child);
    }

    private void onBindParentViewHolder(NemoHeaderViewHolder holder, int position) {
        boolean expanded = false;
        NemoDevice parent = deviceList.get(itemList.get(position).first);
        // A header is shown expanded exactly when its serial is in expansionStateList. The same
        // check decides whether generateItemList placed a detail row after it.
        String nemoSerial = deviceList.get(itemList.get(position).first).getLoggerSerial();

        if (expansionStateList != null && expansionStateList.contains(nemoSerial)) {
            expanded = true;
        }

        holder.bind(parent, expanded);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (itemList.get(position).second) {
            return PARENT_VIEW_TYPE;
        } else {
            return CHILD_VIEW_TYPE;
        }
    }

    public List<NemoDevice> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<NemoDevice> deviceList) {
        this.deviceList = deviceList;
        this.itemList = generateItemList(deviceList);
        // Triggers a full refresh, because both the devices and the row layout may have changed.
        notifyDataSetChanged();
    }

    private NemoHeaderViewHolder.ParentViewHolderExpandListener parentHolderExpandListener
            = new NemoHeaderViewHolder.ParentViewHolderExpandListener() {

        @Override
        public void onParentExpanded(int parentAdapterPosition) {
            NemoListAdapter.this.parentExpanded(parentAdapterPosition);
        }

        @Override
        public void onParentCollapsed(int parentAdapterPosition) {
            NemoListAdapter.this.parentCollapsed(parentAdapterPosition);
        }
    };

    public void parentExpanded(int parentAdapterPosition) {
        // Rejects positions outside itemList, including the -1 that getAdapterPosition returns for
        // a holder no longer in the adapter.
        if (!(parentAdapterPosition >= 0) || !(parentAdapterPosition < itemList.size())) {
            return;
        }
        NemoDevice expandedParent = deviceList.get(itemList.get(parentAdapterPosition).first);
        this.listener.onFastDetailsExpanded(expandedParent.getLoggerSerial());
        expansionStateList.add(expandedParent.getLoggerSerial());
        // In this method, we only add the child (no collapsing of other parents)
        itemList.add(parentAdapterPosition + 1, new Pair<>(itemList.get(parentAdapterPosition).first, false));
        notifyItemRangeInserted(parentAdapterPosition + 1, 1);
    }


    public void parentCollapsed(int parentAdapterPosition) {
        if (!(parentAdapterPosition >= 0) || !(parentAdapterPosition < itemList.size())) {
            return;
        }
        NemoDevice collapsedParent = deviceList.get(itemList.get(parentAdapterPosition).first);
        // Removes one occurrence of the serial.
        expansionStateList.remove(collapsedParent.getLoggerSerial());

        // The row after an expanded header is its detail row, so removing position + 1 takes that
        // row away.
        itemList.remove(parentAdapterPosition + 1);
        notifyItemRemoved(parentAdapterPosition + 1);
    }
}
