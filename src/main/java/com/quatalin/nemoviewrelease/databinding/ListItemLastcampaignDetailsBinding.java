/*
 * Binds one list-item layout to a NemoDevice. The constructor maps the inflated view tree into
 * seventeen slots and keeps typed references. setNemoData stores the device and marks it dirty,
 * and executeBindings then copies the device's names, serial, last-measurement list, timestamp and
 * 24-hour values into the text views, the frame title, the recycler view and the chart. A single
 * long of dirty bits, guarded by synchronized(this), links the setters to the binding pass, and
 * any set bit means a rebind is pending. The constructor calls invalidateAll itself, so a first
 * pass is scheduled even if no device is ever set.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.adapter.AttributeBindingAdapter;
import com.quatalin.nemoviewrelease.cache.CampaignVarData;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.customWidget.CustomFrame;
import com.ixvevio.charting.visuals.IxveVioSurface;

import java.util.List;

public class ListItemLastcampaignDetailsBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;

    /**
     * Gives views found by id the slot indexes 9 to 16 in the bindings array; slots 0 to 8 are the
     * views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.lild_tv_no_data, 9);
        sViewsWithIds.put(R.id.lild_campaigninfo_frame, 10);
        sViewsWithIds.put(R.id.textView, 11);
        sViewsWithIds.put(R.id.textView3, 12);
        sViewsWithIds.put(R.id.textView5, 13);
        sViewsWithIds.put(R.id.textView7, 14);
        sViewsWithIds.put(R.id.textView9, 15);
        sViewsWithIds.put(R.id.lild_24hchart_frame, 16);
    }

    /**
     * Bit 0x1 marks a new nemoData and bit 0x2 marks invalidateAll. Starting at -1 sets every bit,
     * so the binding counts as pending from the moment it exists.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final IxveVioSurface lild24hchart;
    @NonNull
    public final CustomFrame lild24hchartFrame;
    @NonNull
    public final CustomFrame lildCampaigninfoFrame;
    @NonNull
    public final CustomFrame lildLastmeasureFrame;
    @NonNull
    public final CustomArrowsHRecyclerView lildLastmeasureRecyclerview;
    @NonNull
    public final TextView lildTvNoData;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView textView10;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final TextView textView5;
    @NonNull
    public final TextView textView7;
    @NonNull
    public final TextView textView9;
    @NonNull
    public final TextView tvBuilding;
    @NonNull
    public final TextView tvCampaign;
    @NonNull
    public final TextView tvCity;
    @NonNull
    public final TextView tvSerial;
    /**
     * The device currently bound. It may be null, in which case every value passed to the views on
     * the next pass is null.
     */
    @Nullable
    private NemoDevice mNemoData;

    public ListItemLastcampaignDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The returned array has 17 slots, indexes 0 to 16, matching the highest index used in
        // sViewsWithIds and the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.lild24hchart = (IxveVioSurface) bindings[8];
        // Views in slots 0 to 8 have their tags cleared once mapped; the views in slots 9 to 16
        // keep theirs.
        this.lild24hchart.setTag(null);
        this.lild24hchartFrame = (CustomFrame) bindings[16];
        this.lildCampaigninfoFrame = (CustomFrame) bindings[10];
        this.lildLastmeasureFrame = (CustomFrame) bindings[6];
        this.lildLastmeasureFrame.setTag(null);
        this.lildLastmeasureRecyclerview = (CustomArrowsHRecyclerView) bindings[7];
        this.lildLastmeasureRecyclerview.setTag(null);
        this.lildTvNoData = (TextView) bindings[9];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView = (TextView) bindings[11];
        this.textView10 = (TextView) bindings[5];
        this.textView10.setTag(null);
        this.textView3 = (TextView) bindings[12];
        this.textView5 = (TextView) bindings[13];
        this.textView7 = (TextView) bindings[14];
        this.textView9 = (TextView) bindings[15];
        this.tvBuilding = (TextView) bindings[4];
        this.tvBuilding.setTag(null);
        this.tvCampaign = (TextView) bindings[2];
        this.tvCampaign.setTag(null);
        this.tvCity = (TextView) bindings[3];
        this.tvCity.setTag(null);
        this.tvSerial = (TextView) bindings[1];
        this.tvSerial.setTag(null);
        // Attaches this binding to the root view before invalidateAll requests the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped. This does no harm
                // because 0x2 alone still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.nemoData is accepted; any other id returns false and changes nothing. A value of
        // the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.nemoData == variableId) {
            setNemoData((NemoDevice) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setNemoData(@Nullable NemoDevice NemoData) {
        // The field is written outside the lock; only the dirty bit is updated under
        // synchronization.
        this.mNemoData = NemoData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding about the change, then schedules a rebind that will see
        // bit 0x1.
        notifyPropertyChanged(BR.nemoData);
        super.requestRebind();
    }
    @Nullable
    public NemoDevice getNemoData() {
        return mNemoData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call declares zero observed local fields, so there is never a field change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots the flags and clears them under the lock. A setNemoData that arrives during
        // this pass therefore sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so the whole pass works from the same device even if setNemoData
        // replaces it partway through.
        com.quatalin.nemoviewrelease.cache.NemoDevice nemoData = mNemoData;
        java.lang.Object nemoDataLastValueTime = null;
        java.lang.String nemoDataCurrentRoomName = null;
        List nemoDataLastMeasList = null;
        List<CampaignVarData> nemoData24hValues = null;
        java.lang.String nemoDataCurrentCityName = null;
        java.lang.String nemoDataCurrentCampName = null;
        java.lang.String nemoDataCurrentBuildingName = null;
        java.lang.String lildLastmeasureFrameAndroidXStringDetailsFrameLastMeasureLastValueTime = null;
        java.lang.String nemoDataLoggerSerial = null;

        // Either bit starts a refresh. For example, after invalidateAll the flags are 0x2, and 0x2
        // & 0x3 = 2, which is not zero.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null device every local stays null. The last-measure title is still
                // formatted, with a null format argument.
                if (nemoData != null) {
                    // read nemoData.lastValueTime
                    nemoDataLastValueTime = nemoData.getLastValueTime();
                    // read nemoData.currentRoomName
                    nemoDataCurrentRoomName = nemoData.getCurrentRoomName();
                    // read nemoData.lastMeasList
                    nemoDataLastMeasList = nemoData.getLastMeasList();
                    // read nemoData.24hValues
                    nemoData24hValues = nemoData.get24hValues();
                    // read nemoData.currentCityName
                    nemoDataCurrentCityName = nemoData.getCurrentCityName();
                    // read nemoData.currentCampName
                    nemoDataCurrentCampName = nemoData.getCurrentCampName();
                    // read nemoData.currentBuildingName
                    nemoDataCurrentBuildingName = nemoData.getCurrentBuildingName();
                    // read nemoData.loggerSerial
                    nemoDataLoggerSerial = nemoData.getLoggerSerial();
                }


                // read details_frame_last_measure formatted with nemoData.lastValueTime
                lildLastmeasureFrameAndroidXStringDetailsFrameLastMeasureLastValueTime = lildLastmeasureFrame.getResources().getString(R.string.details_frame_last_measure, nemoDataLastValueTime);
        }
        // Uses the same test as the read block, so the views are written exactly when fresh values
        // were read.
        if ((dirtyFlags & 0x3L) != 0) {

                // The chart and the measurement list go through the app's AttributeBindingAdapter;
                // the plain texts go through the standard TextViewBindingAdapter.
                AttributeBindingAdapter.setChart(this.lild24hchart, nemoData24hValues);
            this.lildLastmeasureFrame.setTitle(lildLastmeasureFrameAndroidXStringDetailsFrameLastMeasureLastValueTime);
            AttributeBindingAdapter.setLastMeasList(this.lildLastmeasureRecyclerview, nemoDataLastMeasList);
            TextViewBindingAdapter.setText(this.textView10, nemoDataCurrentRoomName);
            TextViewBindingAdapter.setText(this.tvBuilding, nemoDataCurrentBuildingName);
            TextViewBindingAdapter.setText(this.tvCampaign, nemoDataCurrentCampName);
            TextViewBindingAdapter.setText(this.tvCity, nemoDataCurrentCityName);
            TextViewBindingAdapter.setText(this.tvSerial, nemoDataLoggerSerial);
        }
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, so root and attachToRoot behave as they do for
        // LayoutInflater.inflate.
        return (ListItemLastcampaignDetailsBinding)DataBindingUtil.<ListItemLastcampaignDetailsBinding>inflate(inflater, com.quatalin.nemoviewrelease.R.layout.list_item_lastcampaign_details, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the resulting root view.
        return bind(inflater.inflate(com.quatalin.nemoviewrelease.R.layout.list_item_lastcampaign_details, null, false), bindingComponent);
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListItemLastcampaignDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view from another layout, or one whose tag is
        // null, throws here instead of being bound.
        if (!"layout/list_item_lastcampaign_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemLastcampaignDetailsBinding(bindingComponent, view);
    }
}
