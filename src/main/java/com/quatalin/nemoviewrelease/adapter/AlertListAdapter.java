/*
 * Shows alerts in a RecyclerView with one inflated row per alert. The holder's bind fills each row
 * with the start date, variable name and unit, and the maximum value. In list mode it also shows
 * the logger serial and the logger name, which it reads from the shared NemoViewCache singleton,
 * so each alert's serial must match a device held there. In detail mode it shows the end date in
 * that place instead. The adapter works on the caller's list itself, and removeItem and addItem
 * edit that list and send the matching change notifications.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.customWidget.DetailImageView;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableType;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.AlertViewHolder> {

    /**
     * Kept by reference, not copied, so removeItem and addItem change the caller's list as well.
     */
    private List<Alert> alertList;
    /**
     * This is fixed for the adapter's lifetime. The views hidden for every row in detail mode (logger
     * name, details icon) therefore never need to be made visible again when a holder is rebound.
     */
    private boolean isDetail = false;


    public AlertListAdapter(List<Alert> alertList) {
        this.alertList = alertList;
    }

    /**
     * With isDetail true, each row hides the logger name and the details icon, and the serial view
     * shows the end date instead.
     */
    public AlertListAdapter(List<Alert> alertList, boolean isDetail) {
        this.alertList = alertList;
        this.isDetail = isDetail;
    }

    public Alert getAlert(int index) {
        return alertList.get(index);
    }

    @NonNull
    @Override
    public AlertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert_list, parent, false);
        return new AlertViewHolder(itemv);
    }

    @Override
    public void onBindViewHolder(@NonNull AlertViewHolder holder, int position) {
        holder.bind(alertList.get(position));
    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }


    public void removeItem(int position) {
        alertList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    public void addItem(Alert item) {
        // Inserting at index 0 puts the newest alert first; the following notifyDataSetChanged
        // also rebinds every row.
        alertList.add(0, item);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStartDate;
        private TextView tvVarName;
        private TextView tvVarUnit;
        private TextView tvSerial;
        private TextView tvLoggerName;
        private TextView tvMaxValue;
        private DetailImageView imDetails;


        /**
         * Medium date and medium time in the default locale, printed on two lines for the start
         * date and the end date.
         */
        private DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

        public AlertViewHolder(View itemView) {
            super(itemView);
            tvStartDate = itemView.findViewById(R.id.ial_tv_startDate);
            tvVarName = itemView.findViewById(R.id.ial_tv_varName);
            tvVarUnit = itemView.findViewById(R.id.ial_tv_varUnit);
            tvSerial = itemView.findViewById(R.id.ial_tv_loggerSerial);
            tvLoggerName = itemView.findViewById(R.id.ial_tv_loggerName);
            tvMaxValue = itemView.findViewById(R.id.ial_tv_maxValue);
            imDetails = itemView.findViewById(R.id.ial_im_details);
        }

        public void bind(Alert alert) {
            Enum_VariableName varNameCode = Enum_VariableName.getVarNameCode(alert.getVarName());
            // Alert dates are in seconds, and DateFormat wants milliseconds; the 1000L literal
            // makes the product a long, so it cannot overflow int range.
            long startTime = alert.getStartDate() * 1000L;
            tvStartDate.setText(String.format(Locale.getDefault(), "%s\n%s", dayFormat.format(startTime), timeFormat.format(startTime)));
            tvVarName.setText(QuatalinConversion.conversionNomVariable(varNameCode));
            Enum_VariableType varTypeCode = Enum_VariableType.getVarTypeCode(alert.getVarUnit());
            tvVarUnit.setText(QuatalinConversion.conversionTypeVariable(varTypeCode));
            if (!isDetail) {
                tvSerial.setText(alert.getLoggerSerial());
                // getLoggerName is called on the cache result directly, so the device for this
                // serial must already be in NemoViewCache.
                NemoDevice device = NemoViewCache.getInstance().getDevice(alert.getLoggerSerial());
                tvLoggerName.setText(device.getLoggerName());
            } else {

                // An end date of 0 means the alert has no end, so the field is hidden. It is set
                // VISIBLE again in the other branch because a recycled holder may have hidden it
                // for an earlier alert.
                if (alert.getEndDate() != 0 ) {
                    long endTime = alert.getEndDate() * 1000L;
                    tvSerial.setVisibility(View.VISIBLE);
                    tvSerial.setText(String.format(Locale.getDefault(), "%s\n%s", dayFormat.format(endTime), timeFormat.format(endTime)));
                } else {
                    tvSerial.setVisibility(View.GONE);
                }
                tvLoggerName.setVisibility(View.GONE);
            }
            // The number of decimals depends on the variable. For example, with 1 decimal and
            // HALF_UP, 12.35 becomes "12.4" and 12.34 becomes "12.3"; BigDecimal.valueOf keeps the
            // double's decimal text, so the rounding is not affected by binary representation.
            int decimale = QuatalinConversion.getDecimale(varNameCode);
            tvMaxValue.setText(BigDecimal.valueOf(alert.getMaxValue()).setScale(decimale, RoundingMode.HALF_UP).toEngineeringString());
            // The row background is tinted by multiplying it with a status colour picked from the
            // variable and its maximum value.
            tvMaxValue.getBackground().setColorFilter(QuatalinConversion.getStatColor(varNameCode, alert.getMaxValue()),
                    PorterDuff.Mode.MULTIPLY);

            if (!isDetail) {
                // Gives the details icon the serial of this alert's logger; in detail mode the
                // icon is hidden instead.
                imDetails.setLoggerSerial(alert.getLoggerSerial());
            } else {
                imDetails.setVisibility(View.GONE);
            }
        }
    }

}
