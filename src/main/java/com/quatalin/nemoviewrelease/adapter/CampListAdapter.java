/*
 * Lists logger campaigns as checkboxes, and each checkbox writes its state back to the bound
 * LoggerCampInfo's campToLoad flag, so the caller reads the user's choice from the campaign
 * objects. The adapter copies the campaigns into its own list when it is built, and addAllToList
 * appends more. Each row's text shows the start, end, duration and value count of the campaign.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerCampInfo;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerCampInfoList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CampListAdapter extends RecyclerView.Adapter<CampListAdapter.CampListViewHolder> {

    private List<LoggerCampInfo> campList;

    public CampListAdapter(LoggerCampInfoList campInfoList) {
        // Copies into a new ArrayList, so later changes to the source list do not affect the rows.
        this.campList = new ArrayList<>();
        this.campList.addAll(campInfoList.getCampInfoList());
    }

    public void addAllToList(LoggerCampInfoList campInfoList) {
        this.campList.addAll(campInfoList.getCampInfoList());
        notifyDataSetChanged();
    }

    public class CampListViewHolder extends RecyclerView.ViewHolder {
        public LoggerCampInfo item;
        public CheckBox checkBox;

        public CampListViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.checkBox);
            // One listener per holder; it writes to whichever campaign is bound in item at that
            // moment.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (item != null) {
                        item.setCampToLoad(b);
                    }
                }
            });

        }
    }

    @Override
    public CampListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camplist, parent, false);
        return new CampListViewHolder(itemv);
    }

    @Override
    public void onBindViewHolder(CampListViewHolder holder, int position) {
        LoggerCampInfo campInfo = campList.get(position);
        // item must be set before setChecked: setChecked fires the listener, and with the old item
        // still set, a recycled holder would copy the new campaign's state into the previous
        // campaign.
        holder.item = campInfo;
        holder.checkBox.setChecked(campInfo.isCampToLoad());
        // Short date and time in the default locale; campaign times are in seconds, so they are
        // multiplied by 1000L.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        holder.checkBox.setText(String.format(Locale.getDefault(), "Du %s \nAu %s \n%s \n%d values",
                sdf.format(campInfo.getStartCampTime() * 1000L),
                sdf.format(campInfo.getEndCampTime() * 1000L),
                durationCalc(campInfo.getEndCampTime() - campInfo.getStartCampTime()),
                campInfo.getMeasCounter()));
    }

    /**
     * Splits a duration in seconds into days, hours and minutes and drops leftover seconds. For
     * example, 90061 gives 1 day, then 3661 seconds give 1 h, then 61 seconds give 1 min, so the
     * result is "1 jour(s) 1 h 1 min". A duration under one minute gives an empty string.
     */
    private String durationCalc(long duration) {
        String returnString = "";

        int days = 0;
        int hour = 0;
        int minute = 0;

        days = (int) (duration / 86400);
        if (days != 0) {
            returnString = String.valueOf(days) + " jour(s) ";
        }

        if ((duration % 86400) != 0) {
            // Subtracts the whole days before dividing by 3600, so only the hours left over after
            // the days are counted.
            hour = (int) (duration - (days * 24 * 60 * 60)) / (60 * 60);
        }
        if (hour != 0) {
            returnString += String.valueOf(hour) + " h ";
        }

        if ((duration % 3600) != 0) {
            minute = (int) (duration - (days * 24 * 60 * 60) - (hour * 60 * 60)) / 60;
        }
        if (minute != 0) {
            returnString += String.valueOf(minute) + " min";
        }

        return returnString;
    }

    @Override
    public int getItemCount() {
        return campList.size();
    }

}
