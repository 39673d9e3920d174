/*
 * Connects the dashboard layout to a DashBoardViewModel and keeps its alert list on screen in step
 * with the view model's alert LiveData. The constructor maps the inflated views into fields and
 * marks everything dirty. setViewModel and changes to the observed LiveData each set a bit in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits, reads
 * viewModel.alertList, registers that LiveData as observed field 0, and hands its current list to
 * AttributeBindingAdapter.setAlertList for the alert RecyclerView. The static inflate and bind
 * methods create an instance from the layout or from an already inflated view.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;

public class FragmentDashBoardBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view ids to slots in the bindings array that mapBindings fills. Slots 0 and
        // 1, the root and the alert list, are not listed here, and the constructor clears their
        // tags after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fdb_constraint, 2);
        sViewsWithIds.put(R.id.fdb_fav_frame, 3);
        sViewsWithIds.put(R.id.fdb_fav_list, 4);
        sViewsWithIds.put(R.id.fdb_local_frame, 5);
        sViewsWithIds.put(R.id.fdb_local_list, 6);
        sViewsWithIds.put(R.id.fdb_alert_frame, 7);
        sViewsWithIds.put(R.id.fdb_map_frame, 8);
        sViewsWithIds.put(R.id.fdb_mapView, 9);
    }
    @NonNull
    public final com.quatalin.nemoviewrelease.customWidget.FrameView fdbAlertFrame;
    @NonNull
    public final RecyclerView fdbAlertList;
    @NonNull
    public final ConstraintLayout fdbConstraint;
    @NonNull
    public final com.quatalin.nemoviewrelease.customWidget.FrameView fdbFavFrame;
    @NonNull
    public final RecyclerView fdbFavList;
    @NonNull
    public final com.quatalin.nemoviewrelease.customWidget.FrameView fdbLocalFrame;
    @NonNull
    public final RecyclerView fdbLocalList;
    @NonNull
    public final com.quatalin.nemoviewrelease.customWidget.FrameView fdbMapFrame;
    @NonNull
    public final com.google.android.gms.maps.MapView fdbMapView;
    @Nullable
    private com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel mViewModel;

    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * Bit set of pending changes: 0x1 alert LiveData, 0x2 view model, 0x4 full refresh. It starts
     * as -1, with all bits set, until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1;

    public FragmentDashBoardBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed local fields, matching the single LiveData slot 0 used
        // in executeBindings. The 10 passed to mapBindings is the size of the slot array, indices
        // 0 to 9.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.fdbAlertFrame = (com.quatalin.nemoviewrelease.customWidget.FrameView) bindings[7];
        this.fdbAlertList = (RecyclerView) bindings[1];
        this.fdbAlertList.setTag(null);
        this.fdbConstraint = (ConstraintLayout) bindings[2];
        this.fdbFavFrame = (com.quatalin.nemoviewrelease.customWidget.FrameView) bindings[3];
        this.fdbFavList = (RecyclerView) bindings[4];
        this.fdbLocalFrame = (com.quatalin.nemoviewrelease.customWidget.FrameView) bindings[5];
        this.fdbLocalList = (RecyclerView) bindings[6];
        this.fdbMapFrame = (com.quatalin.nemoviewrelease.customWidget.FrameView) bindings[8];
        this.fdbMapView = (com.google.android.gms.maps.MapView) bindings[9];
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; it falls inside the 0x7 mask that executeBindings
                // tests.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Only the viewModel variable is recognised; any other id returns false and changes
        // nothing.
        if (BR.viewModel == variableId) {
            setViewModel((com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel ViewModel) {
        // The field is set before the dirty bit, so a rebind that runs after the request sees the
        // new view model. Null is accepted, and the alert list then receives null.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Nullable
    public com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the alertList LiveData registered in executeBindings, so the cast holds
            // for this slot.
            case 0 :
                return onChangeViewModelAlertList((android.arch.lifecycle.MutableLiveData<java.util.List<com.quatalin.nemoviewrelease.cache.Alert>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAlertList(android.arch.lifecycle.MutableLiveData<java.util.List<com.quatalin.nemoviewrelease.cache.Alert>> ViewModelAlertList, int fieldId) {
        // Only fieldId 0 marks the list dirty; any other id returns false and triggers no rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock, so a change that arrives while bindings run
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel viewModel = mViewModel;
        java.util.List<com.quatalin.nemoviewrelease.cache.Alert> viewModelAlertListGetValue = null;
        android.arch.lifecycle.MutableLiveData<java.util.List<com.quatalin.nemoviewrelease.cache.Alert>> viewModelAlertList = null;

        // 0x7 covers all three bits. After only setViewModel, dirtyFlags is 0x2, and 0x2 & 0x7 is
        // nonzero, so the whole chain is read again.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.alertList
                    viewModelAlertList = viewModel.getAlertList();
                }
                // Registered even when null, which stops observing a LiveData from an earlier view
                // model.
                updateLiveDataRegistration(0, viewModelAlertList);


                if (viewModelAlertList != null) {
                    // read viewModel.alertList.getValue()
                    viewModelAlertListGetValue = viewModelAlertList.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives null when the view model, its LiveData or the LiveData's value is null.
            com.quatalin.nemoviewrelease.adapter.AttributeBindingAdapter.setAlertList(this.fdbAlertList, viewModelAlertListGetValue);
        }
    }
    @NonNull
    public static FragmentDashBoardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDashBoardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentDashBoardBinding)android.databinding.DataBindingUtil.<FragmentDashBoardBinding>inflate(inflater, com.quatalin.nemoviewrelease.R.layout.fragment_dash_board, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDashBoardBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDashBoardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and then binds, so the tag check in bind applies to the new
        // root.
        return bind(inflater.inflate(com.quatalin.nemoviewrelease.R.layout.fragment_dash_board, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentDashBoardBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDashBoardBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; any other view, or one with no tag,
        // throws.
        if (!"layout/fragment_dash_board_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDashBoardBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.alertList
        flag 1 (0x2L): viewModel
    flag mapping end*/
}
