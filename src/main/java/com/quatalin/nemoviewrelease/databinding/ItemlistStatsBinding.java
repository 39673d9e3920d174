/*
 * Fills a two-column statistics row from two CampaignStatData objects: for each, the full variable
 * name and unit text in the variable's color, plus its min, average and max values. Each column
 * has its own dirty bit, 0x1 for the first and 0x2 for the second, and 0x4 marks a full
 * invalidation. Setting one object therefore rewrites only its own column on the next
 * executeBindings pass. Instances come from inflate or bind, which check the layout's root tag
 * before building the binding. Setters and executeBindings share only mDirtyFlags, which is always
 * accessed under the object lock.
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

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.customWidget.CustomFontTextView;

public class ItemlistStatsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 11 to 15 hold each column's min and max labels and the bottom LinearLayout. They are
     * found by id and get no bound values.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.lis_min1, 11);
        sViewsWithIds.put(R.id.lis_max1, 12);
        sViewsWithIds.put(R.id.lis_bottomStats_linearLayout, 13);
        sViewsWithIds.put(R.id.lis_min2, 14);
        sViewsWithIds.put(R.id.lis_max2, 15);
    }

    @NonNull
    public final CustomFontTextView lisAverageValue1;
    @NonNull
    public final CustomFontTextView lisAverageValue2;
    @NonNull
    public final LinearLayout lisBottomStatsLinearLayout;
    @NonNull
    public final LinearLayout lisLayoutStats;
    @NonNull
    public final CustomFontTextView lisMax1;
    @NonNull
    public final CustomFontTextView lisMax2;
    @NonNull
    public final CustomFontTextView lisMaxValue1;
    @NonNull
    public final CustomFontTextView lisMaxValue2;
    @NonNull
    public final CustomFontTextView lisMin1;
    @NonNull
    public final CustomFontTextView lisMin2;
    @NonNull
    public final CustomFontTextView lisMinValue1;
    @NonNull
    public final CustomFontTextView lisMinValue2;
    @NonNull
    public final CustomFontTextView lisVarName1;
    @NonNull
    public final CustomFontTextView lisVarName2;
    @NonNull
    public final CustomFontTextView lisVarUnity1;
    @NonNull
    public final CustomFontTextView lisVarUnity2;
    /**
     * Bits of pending work: 0x1 means the first object changed, 0x2 the second, and 0x4 a full
     * invalidation. It is -1 until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;
    /**
     * Both data fields are written by their setters outside the lock and may be null.
     */
    @Nullable
    private CampaignStatData mCampStatData1;
    @Nullable
    private CampaignStatData mCampStatData2;

    public ItemlistStatsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Returns 16 views. Slot 0 is the root. Slots 1 to 5 are the first column's name, unit,
        // min, average and max, 6 to 10 are the same for the second column, and 11 to 15 are the
        // views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.lisAverageValue1 = (CustomFontTextView) bindings[4];
        this.lisAverageValue1.setTag(null);
        this.lisAverageValue2 = (CustomFontTextView) bindings[9];
        this.lisAverageValue2.setTag(null);
        // Views found by id skip setTag(null); only the views filled by bindings have their
        // mapping tag cleared.
        this.lisBottomStatsLinearLayout = (LinearLayout) bindings[13];
        this.lisLayoutStats = (LinearLayout) bindings[0];
        this.lisLayoutStats.setTag(null);
        this.lisMax1 = (CustomFontTextView) bindings[12];
        this.lisMax2 = (CustomFontTextView) bindings[15];
        this.lisMaxValue1 = (CustomFontTextView) bindings[5];
        this.lisMaxValue1.setTag(null);
        this.lisMaxValue2 = (CustomFontTextView) bindings[10];
        this.lisMaxValue2.setTag(null);
        this.lisMin1 = (CustomFontTextView) bindings[11];
        this.lisMin2 = (CustomFontTextView) bindings[14];
        this.lisMinValue1 = (CustomFontTextView) bindings[3];
        this.lisMinValue1.setTag(null);
        this.lisMinValue2 = (CustomFontTextView) bindings[8];
        this.lisMinValue2.setTag(null);
        this.lisVarName1 = (CustomFontTextView) bindings[1];
        this.lisVarName1.setTag(null);
        this.lisVarName2 = (CustomFontTextView) bindings[6];
        this.lisVarName2.setTag(null);
        this.lisVarUnity1 = (CustomFontTextView) bindings[2];
        this.lisVarUnity1.setTag(null);
        this.lisVarUnity2 = (CustomFontTextView) bindings[7];
        this.lisVarUnity2.setTag(null);
        setRootTag(root);
        // Sets 0x4 so the first pass fills both columns, with null text and color 0 until data is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment drops any pending 0x1 or 0x2 bit. 0x4 alone matches both
                // masks 0x5 and 0x6, so both columns are still refreshed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit awaits a pass; there are no child bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the object to one of the two setters by its BR id and returns false for any other id.
     * An object of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: campStatData1, 2: campStatData2
        if (BR.campStatData1 == variableId) {
            setCampStatData1((CampaignStatData) variable);
        }
        else if (BR.campStatData2 == variableId) {
            setCampStatData2((CampaignStatData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the object before raising bit 0x1, then notifies listeners of BR.campStatData1 and
     * asks for a rebind. Only the first column is rewritten unless 0x4 is also pending.
     */
    public void setCampStatData1(@Nullable CampaignStatData CampStatData1) {
        this.mCampStatData1 = CampStatData1;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.campStatData1);
        super.requestRebind();
    }
    @Nullable
    public CampaignStatData getCampStatData1() {
        return mCampStatData1;
    }

    /**
     * Same pattern with bit 0x2, which matches mask 0x6 but not 0x5. Example: flags 0x2 give 0x2 &
     * 0x5 = 0, so the first column stays as it is, and 0x2 & 0x6 = 2, so the second is rewritten.
     */
    public void setCampStatData2(@Nullable CampaignStatData CampStatData2) {
        this.mCampStatData2 = CampStatData2;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.campStatData2);
        super.requestRebind();
    }
    @Nullable
    public CampaignStatData getCampStatData2() {
        return mCampStatData2;
    }

    /**
     * No fields are observed (0 is passed to super). Edits made inside a CampaignStatData after it
     * is set show only once its setter or invalidateAll runs again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setter that runs during this pass
        // leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String campStatData1VarUnity = null;
        java.lang.String campStatData2Min = null;
        java.lang.String campStatData1Max = null;
        java.lang.String campStatData1FullVarName = null;
        java.lang.String campStatData2FullVarName = null;
        java.lang.String campStatData2Max = null;
        java.lang.String campStatData2VarUnity = null;
        int campStatData2VarColor = 0;
        int campStatData1VarColor = 0;
        java.lang.String campStatData1Min = null;
        java.lang.String campStatData2Average = null;
        java.lang.String campStatData1Average = null;

        // Locals pin both objects for the whole pass even if a setter replaces a field meanwhile.
        CampaignStatData campStatData1 = mCampStatData1;
        CampaignStatData campStatData2 = mCampStatData2;

        // Mask 0x5 selects the first column when its own bit 0x1 or the invalidation bit 0x4 is
        // set. A null object leaves the strings null and the color 0.
        if ((dirtyFlags & 0x5L) != 0) {
            if (campStatData1 != null) {
                // read campStatData1.varUnity
                campStatData1VarUnity = campStatData1.getVarUnity();
                // read campStatData1.varColor
                campStatData1VarColor = campStatData1.getVarColor();
                // read campStatData1.min
                campStatData1Min = campStatData1.getMin();
                // read campStatData1.max
                campStatData1Max = campStatData1.getMax();
                // read campStatData1.fullVarName
                campStatData1FullVarName = campStatData1.getFullVarName();
                // read campStatData1.average
                campStatData1Average = campStatData1.getAverage();
            }
        }
        // Mask 0x6 selects the second column: bit 0x2 or 0x4. Both masks are tested on their own,
        // so one pass can refresh one column, both, or none.
        if ((dirtyFlags & 0x6L) != 0) {
            if (campStatData2 != null) {
                // read campStatData2.min
                campStatData2Min = campStatData2.getMin();
                // read campStatData2.fullVarName
                campStatData2FullVarName = campStatData2.getFullVarName();
                // read campStatData2.max
                campStatData2Max = campStatData2.getMax();
                // read campStatData2.varUnity
                campStatData2VarUnity = campStatData2.getVarUnity();
                // read campStatData2.average
                campStatData2Average = campStatData2.getAverage();
                // read campStatData2.varColor
                campStatData2VarColor = campStatData2.getVarColor();
            }
        }
        // Writes use the same mask as the reads, so a column's views are touched only when its
        // values were just read.
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.lisAverageValue1, campStatData1Average);
            TextViewBindingAdapter.setText(this.lisMaxValue1, campStatData1Max);
            TextViewBindingAdapter.setText(this.lisMinValue1, campStatData1Min);
            // The variable's color is applied to both the name and the unit text. With a null
            // object it is 0, which as a color int is fully transparent.
            this.lisVarName1.setTextColor(campStatData1VarColor);
            TextViewBindingAdapter.setText(this.lisVarName1, campStatData1FullVarName);
            this.lisVarUnity1.setTextColor(campStatData1VarColor);
            TextViewBindingAdapter.setText(this.lisVarUnity1, campStatData1VarUnity);
        }
        // The second column gets the same writes from the campStatData2 values, under mask 0x6.
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.lisAverageValue2, campStatData2Average);
            TextViewBindingAdapter.setText(this.lisMaxValue2, campStatData2Max);
            TextViewBindingAdapter.setText(this.lisMinValue2, campStatData2Min);
            this.lisVarName2.setTextColor(campStatData2VarColor);
            TextViewBindingAdapter.setText(this.lisVarName2, campStatData2FullVarName);
            this.lisVarUnity2.setTextColor(campStatData2VarColor);
            TextViewBindingAdapter.setText(this.lisVarUnity2, campStatData2VarUnity);
        }
    }
    /**
     * Inflates itemlist_stats under the given parent with the default binding component.
     * attachToRoot decides whether the view is added to root.
     */
    @NonNull
    public static ItemlistStatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Lets DataBindingUtil inflate the layout and build the binding with the given component,
     * which may be null.
     */
    @NonNull
    public static ItemlistStatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemlistStatsBinding)DataBindingUtil.<ItemlistStatsBinding>inflate(inflater, R.layout.itemlist_stats, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemlistStatsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then goes through bind so the root tag is
     * checked.
     */
    @NonNull
    public static ItemlistStatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.itemlist_stats, null, false), bindingComponent);
    }
    @NonNull
    public static ItemlistStatsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only the root view of itemlist_stats, known by the tag that root carries. Any other
     * tag, null included, throws a RuntimeException that names the tag found.
     */
    @NonNull
    public static ItemlistStatsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/itemlist_stats_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemlistStatsBinding(bindingComponent, view);
    }
}
