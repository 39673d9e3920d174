/*
 * Lists devices that hold local measurements not yet synchronised. Each row shows the device name,
 * the number of pending measures, an icon for the data's origin, a sync button and a details icon.
 * Tapping sync creates a Supervisor and asks it to sync each local data entry by its id. The
 * adapter works on the caller's device list by reference.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.App;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.Supervisor;
import com.quatalin.nemoviewrelease.cache.LocalDataType;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.customWidget.DetailImageView;

import java.util.List;
import java.util.Locale;

public class LocalListAdapter extends RecyclerView.Adapter<LocalListAdapter.LocalViewHolder> {

    private List<NemoDevice> localDeviceList;

    public LocalListAdapter(List<NemoDevice> localDeviceList) {
        this.localDeviceList = localDeviceList;
    }

    public class LocalViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvMeasNb;
        private ImageView imOrigin;
        private ImageView imSyncState;
        private DetailImageView imDetails;

        public LocalViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.ildl_tv_name);
            tvMeasNb = itemView.findViewById(R.id.ildl_tv_meas_nb);
            imOrigin = itemView.findViewById(R.id.ildl_im_origin);
            imSyncState = itemView.findViewById(R.id.ildl_im_sync_state);
            imDetails = itemView.findViewById(R.id.ildl_im_details);
        }

        public void bind(NemoDevice nemoDevice) {
            tvName.setText(nemoDevice.getLoggerName());
            // The pending-measure count is the size of the device's local data list, followed by a
            // localised string read through the application context.
            tvMeasNb.setText(String.format(Locale.getDefault(), "%d %s", nemoDevice.getLocalData().localDataListSize(), App.getContext().getResources().getString(R.string.measure_to_sync)));

            // RFID data gets the NFC icon; any other origin gets the Bluetooth icon.
            if (nemoDevice.getLocalData().getLocalDataOrigin() == LocalDataType.RFID) {
                imOrigin.setImageResource(R.mipmap.ic_nfc_blue);
            } else {
                imOrigin.setImageResource(R.mipmap.ic_bluetooth_blue);
            }
            // A new listener is set on every bind and replaces the old one, so a recycled row
            // syncs the device it now shows.
            imSyncState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Supervisor supervizor = new Supervisor();
                    List<Pair<Long, LocalDataType>> localDataList = nemoDevice.getLocalData().getLocalDataList();
                    // The list is read when the button is tapped, not at bind time, so entries
                    // added after binding are included; only the Long id of each pair is passed,
                    // and the type is not used.
                    for (int i = 0; i < localDataList.size(); i++) {
                        // synchronise chaque donnée locale
                        supervizor.syncLocalData(localDataList.get(i).first);
                    }
                }
            });
            // Gives the details icon this device's logger serial.
            imDetails.setLoggerSerial(nemoDevice.getLoggerSerial());
        }
    }

    @Override
    @NonNull
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_data_list, parent, false);
        return new LocalViewHolder(itemv);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        holder.bind(localDeviceList.get(position));
    }

    @Override
    public int getItemCount() {
        return localDeviceList.size();
    }
}
