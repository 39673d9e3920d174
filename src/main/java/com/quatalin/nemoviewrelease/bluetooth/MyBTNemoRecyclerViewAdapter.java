/*
 * Rows are inflated once per holder and then rebound as the list scrolls, and the holder's own
 * mItem decides which device a tap reports. The adapter keeps no copy of the devices: the row
 * count and each bound row are read from the caller's list at the moment they are needed.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.NVFragmentListener;
import com.quatalin.nemoviewrelease.R;

import java.util.List;

/**
 * Scan list of BTNemoConnectFrag: one row per device found, with its name and address. A tap on
 * a row hands the device to the listener.
 */
public class MyBTNemoRecyclerViewAdapter extends RecyclerView.Adapter<MyBTNemoRecyclerViewAdapter.ViewHolder> {

    /**
     * The fragment's own list, kept by reference: it appends devices and calls
     * notifyDataSetChanged.
     */
    private final List<BluetoothDevice> mValues;
    private final NVFragmentListener mListener;

    /**
     * The list is held as given, not copied, and the listener may be null, in which case a tap
     * does nothing.
     */
    public MyBTNemoRecyclerViewAdapter(List<BluetoothDevice> items, NVFragmentListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row gets layout params from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_btnemo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is reset on every bind, and the click listener reads it at click time, so a
        // recycled holder reports the device it shows now, not the one it was created for.
        holder.mItem = mValues.get(position);
        // BluetoothDevice.getName can return null for a device with no known name; the row then
        // shows an empty name.
        holder.mNameView.setText(holder.mItem.getName());
        holder.mAddressView.setText(holder.mItem.getAddress());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Finds the name and address views once, when the holder is created, so binds only set their
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mAddressView;
        public BluetoothDevice mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.ibn_tv_name);
            mAddressView = view.findViewById(R.id.ibn_tv_address);
        }
    }
}
