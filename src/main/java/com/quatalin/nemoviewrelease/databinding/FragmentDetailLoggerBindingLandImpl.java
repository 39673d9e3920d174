/*
 * Alternate variant of the logger detail binding that maps only a root frame layout, a chart
 * surface and a table view. It passes null for every other view field the parent binding declares.
 * The view model given to setLoggerData is stored, but no observer is registered. executeBindings
 * only clears mDirtyFlags, so no view model data is written to views here.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;

public class FragmentDetailLoggerBindingLandImpl extends FragmentDetailLoggerBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Two ids are mapped, at indexes 1 and 2. Index 0 is the root frame layout, which gives the 3
     * slots passed to mapBindings.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chart_layout, 1);
        sViewsWithIds.put(R.id.fdl_table_view, 2);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentDetailLoggerBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentDetailLoggerBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields. Each parent view field that has no counterpart in this
        // layout is null, so code reading those fields through the parent type must allow for null
        // with this variant.
        super(bindingComponent, root, 0
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , (com.ixvevio.charting.visuals.IxveVioSurface) bindings[1]
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , null
            , (com.evrencoskun.tableview.TableView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the catch-all bit here. hasPendingBindings reports it until
                // executeBindings zeroes it.
                mDirtyFlags = 0x2L;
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
        // Only stores the view model. Unlike the other variant, it sets no dirty bit and requests
        // no rebind.
        this.mLoggerData = LoggerData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every change notification returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags is the whole pass; no view is written.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loggerData
        flag 1 (0x2L): null
    flag mapping end*/
}
