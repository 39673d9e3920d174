/*
 * Binds a logger detail layout to a LoggerDetailsViewModel so that the detail views show the view
 * model's current Locus. The constructor maps the inflated view tree into a 31-slot array, passes
 * the typed views to the parent binding, and marks everything dirty. Setting the view model, or a
 * change in its locus LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * then takes and clears those bits under the lock, reads the current Locus, and writes eight
 * strings into text views and the stat list into a recycler view. After construction, every change
 * to mDirtyFlags happens inside synchronized(this).
 */
package com.quatalin.nemoviewrelease.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;

public class FragmentDetailLoggerBindingImpl extends FragmentDetailLoggerBinding  {

    /**
     * No included sub-layouts are declared, so mapBindings receives null for includes.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each plain view id to its slot in the bindings array and fills indexes 10 to 30.
     * Indexes 0 to 9 hold the root scroll view, the eight info text views and the stats recycler
     * view, which are the views whose tags the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fdl_constraint, 10);
        sViewsWithIds.put(R.id.fdl_cadre_detailCampagne, 11);
        sViewsWithIds.put(R.id.cdc_tv_title_duration, 12);
        sViewsWithIds.put(R.id.cdc_tv_title_operator, 13);
        sViewsWithIds.put(R.id.cdc_tv_title_campaign, 14);
        sViewsWithIds.put(R.id.cdc_tv_title_city, 15);
        sViewsWithIds.put(R.id.cdc_tv_title_building, 16);
        sViewsWithIds.put(R.id.cdc_tv_title_room, 17);
        sViewsWithIds.put(R.id.cdc_tv_title_startdate, 18);
        sViewsWithIds.put(R.id.cdc_tv_title_enddate, 19);
        sViewsWithIds.put(R.id.chart_overview, 20);
        sViewsWithIds.put(R.id.fdl_frame_stats, 21);
        sViewsWithIds.put(R.id.fdl_frame_alerts, 22);
        sViewsWithIds.put(R.id.fdl_alerts_recyclerview, 23);
        sViewsWithIds.put(R.id.fdl_cadre_graphe, 24);
        sViewsWithIds.put(R.id.chart_layout, 25);
        sViewsWithIds.put(R.id.fdl_table_frame, 26);
        sViewsWithIds.put(R.id.fdl_table_view, 27);
        sViewsWithIds.put(R.id.fdl_but_prev_page, 28);
        sViewsWithIds.put(R.id.fdl_spinner_tab_page, 29);
        sViewsWithIds.put(R.id.fdl_but_next_page, 30);
    }

    /**
     * mapBindings walks the root and returns 31 slots, one for each index 0 to 30. The private
     * constructor then casts each slot to its view type.
     */
    public FragmentDetailLoggerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private FragmentDetailLoggerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, matching the single locus LiveData
        // registered at slot 0 in executeBindings. The cast order must match the parent
        // constructor's parameter order. Reordering either side hands views to the wrong fields or
        // throws ClassCastException.
        super(bindingComponent, root, 1
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[5]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[3]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[4]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[1]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[8]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[2]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[6]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[7]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[16]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[14]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[15]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[12]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[19]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[13]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[17]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFontTextView) bindings[18]
            , (com.ixvevio.charting.visuals.IxveVioSurface) bindings[25]
            , (com.ixvevio.charting.visuals.IxveVioSurface) bindings[20]
            , (android.support.v7.widget.RecyclerView) bindings[23]
            , (android.widget.Button) bindings[30]
            , (android.widget.Button) bindings[28]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFrame) bindings[11]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFrame) bindings[24]
            , (android.support.constraint.ConstraintLayout) bindings[10]
            , (com.quatalin.nemoviewrelease.customWidget.FrameView) bindings[22]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFrame) bindings[21]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.Spinner) bindings[29]
            , (com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView) bindings[9]
            , (com.quatalin.nemoviewrelease.customWidget.CustomFrame) bindings[26]
            , (com.evrencoskun.tableview.TableView) bindings[27]
            );
        // Clears the tag of each view that executeBindings writes to, plus the root scroll view.
        this.cdcTvInfoBuilding.setTag(null);
        this.cdcTvInfoCampaign.setTag(null);
        this.cdcTvInfoCity.setTag(null);
        this.cdcTvInfoDuration.setTag(null);
        this.cdcTvInfoEnddate.setTag(null);
        this.cdcTvInfoOperator.setTag(null);
        this.cdcTvInfoRoom.setTag(null);
        this.cdcTvInfoStartdate.setTag(null);
        this.fdlScrollview.setTag(null);
        this.fdlStatsRecyclerview.setTag(null);
        // setRootTag ties this binding to the root view. invalidateAll then ensures a first
        // binding pass runs even before a view model is set, in which case null text is written.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the catch-all bit 0x4. executeBindings tests the mask 0x7, so this bit
                // alone makes it reread the locus and rewrite every bound view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit counts as pending, including the all-ones value the field starts with.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the loggerData id is accepted; any other id returns false and changes nothing. A
        // non-null value of another type throws ClassCastException at the cast.
        if (BR.loggerData == variableId) {
            setLoggerData((LoggerDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoggerData(@Nullable LoggerDetailsViewModel LoggerData) {
        // The field is assigned before the dirty bit is set, so the rebind requested below reads
        // the new view model.
        this.mLoggerData = LoggerData;
        synchronized(this) {
            // Bit 0x2 marks the view model itself as replaced. It falls inside the 0x7 mask, so
            // the next pass calls getLocus() again and re-registers the observed LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loggerData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the slot passed to updateLiveDataRegistration in executeBindings; any
        // other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoggerDataLocus((android.arch.lifecycle.LiveData<com.quatalin.nemoviewrelease.cache.Locus>) object, fieldId);
        }
        return false;
    }
    /**
     * A change with fieldId 0 sets bit 0x1 and returns true to signal that a rebind is needed.
     * Other field ids are ignored.
     */
    private boolean onChangeLoggerDataLocus(android.arch.lifecycle.LiveData<com.quatalin.nemoviewrelease.cache.Locus> LoggerDataLocus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a change that arrives mid-pass
        // sets fresh bits for a later pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String creatorName = null;
        java.lang.String formatedStringEndTime = null;
        com.quatalin.nemoviewrelease.cache.Locus loggerDataLocusValue = null;
        android.arch.lifecycle.LiveData<com.quatalin.nemoviewrelease.cache.Locus> loggerDataLocus = null;
        java.lang.String buildingName = null;
        java.lang.String formatedStringStartTime = null;
        com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel loggerData = mLoggerData;
        java.lang.String cityName = null;
        java.lang.String duration = null;
        java.lang.String roomName = null;
        java.lang.String campName = null;
        java.util.List<com.quatalin.nemoviewrelease.cache.CampaignStatData> statDataList = null;

        // The mask 0x7 covers all three flags, so any change reloads every value. Example: a locus
        // update sets only 0x1, and 0x1 & 0x7 = 1, so all eight texts and the list are still
        // rewritten.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null view model, loggerDataLocus stays null and so do all values read
                // below.
                if (loggerData != null) {
                    // read loggerData.locus
                    loggerDataLocus = loggerData.getLocus();
                }
                // Slot 0 is registered on every pass, even with null, so the observed LiveData
                // always follows the current view model.
                updateLiveDataRegistration(0, loggerDataLocus);


                // getValue() returns null while the LiveData holds no value yet, and the Locus
                // reads below are then skipped.
                if (loggerDataLocus != null) {
                    // read loggerData.locus.getValue()
                    loggerDataLocusValue = loggerDataLocus.getValue();
                }


                // When the Locus is null, every string and the list stay null and the views below
                // receive null.
                if (loggerDataLocusValue != null) {
                    // read loggerData.locus.getValue().creatorName
                    creatorName = loggerDataLocusValue.getCreatorName();
                    // read loggerData.locus.getValue().formatedStringStartTime
                    formatedStringStartTime = loggerDataLocusValue.getFormatedStringStartTime();
                    // read loggerData.locus.getValue().formatedStringEndTime
                    formatedStringEndTime = loggerDataLocusValue.getFormatedStringEndTime();
                    // read loggerData.locus.getValue().statDataList
                    statDataList = loggerDataLocusValue.getStatDataList();
                    // read loggerData.locus.getValue().cityName
                    cityName = loggerDataLocusValue.getCityName();
                    // read loggerData.locus.getValue().duration
                    duration = loggerDataLocusValue.getDuration();
                    // read loggerData.locus.getValue().roomName
                    roomName = loggerDataLocusValue.getRoomName();
                    // read loggerData.locus.getValue().campName
                    campName = loggerDataLocusValue.getCampName();
                    // read loggerData.locus.getValue().buildingName
                    buildingName = loggerDataLocusValue.getBuildingName();
                }
            }
        // Uses the same mask as the read block, so views are written exactly when their values
        // were reloaded.
        if ((dirtyFlags & 0x7L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoBuilding, buildingName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoCampaign, campName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoCity, cityName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoDuration, duration);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoEnddate, formatedStringEndTime);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoOperator, creatorName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoRoom, roomName);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.cdcTvInfoStartdate, formatedStringStartTime);
                // The stat list goes through the app's AttributeBindingAdapter.setList rather than
                // a standard adapter.
                com.quatalin.nemoviewrelease.adapter.AttributeBindingAdapter.setList(this.fdlStatsRecyclerview, statDataList);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loggerData.locus
        flag 1 (0x2L): loggerData
        flag 2 (0x4L): null
    flag mapping end*/
}
