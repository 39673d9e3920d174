/*
 * Binds a layout of a root frame layout, a no-data text view and a ViewPager, and holds an
 * optional LoggerPagerViewModel. The static inflate and bind methods create instances, and bind
 * checks the root's tag before constructing. The constructor exposes the text view and pager as
 * public fields. executeBindings only clears mDirtyFlags, so the pager data is kept for
 * getPagerData and is never written into either view.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.viewModel.LoggerPagerViewModel;

public class FragmentLoggerDetailPagerBinding extends ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The text view is at index 1 and the pager at index 2. Index 0 is the root frame layout,
        // which gives the 3 slots passed to mapBindings.
        sViewsWithIds.put(R.id.fldp_tv_no_data, 1);
        sViewsWithIds.put(R.id.pager, 2);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.TextView fldpTvNoData;
    @NonNull
    public final ViewPager pager;
      @Nullable
        private com.quatalin.nemoviewrelease.viewModel.LoggerPagerViewModel mPagerData;

    public FragmentLoggerDetailPagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentLoggerDetailPagerBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, matching the onFieldChange that always returns false.
        super(bindingComponent, root, 0
            );
        this.fldpTvNoData = (android.widget.TextView) bindings[1];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Only the root's tag is cleared; the text view and pager keep theirs.
        this.pager = (ViewPager) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the catch-all flag and keeps hasPendingBindings true until
                // executeBindings clears it.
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
        // Only the pagerData id is accepted; any other id returns false. A value of another type
        // throws ClassCastException.
        if (BR.pagerData == variableId) {
            setPagerData((LoggerPagerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPagerData(@Nullable LoggerPagerViewModel PagerData) {
        // Stores the view model without setting a dirty bit or requesting a rebind.
        this.mPagerData = PagerData;
    }
    @Nullable
    public LoggerPagerViewModel getPagerData() {
        return mPagerData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentLoggerDetailPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The overloads without a component parameter fall back to DataBindingUtil's default
        // component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoggerDetailPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates and binds, attaching to root only if attachToRoot is true.
        return DataBindingUtil.<FragmentLoggerDetailPagerBinding>inflate(inflater, R.layout.fragment_logger_detail_pager, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoggerDetailPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoggerDetailPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then uses bind so the tag check applies.
        return bind(inflater.inflate(R.layout.fragment_logger_detail_pager, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentLoggerDetailPagerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoggerDetailPagerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/fragment_logger_detail_pager_0". A null or different
        // tag throws RuntimeException reporting the tag found.
        if (!"layout/fragment_logger_detail_pager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoggerDetailPagerBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pagerData
        flag 1 (0x2L): null
    flag mapping end*/
}
