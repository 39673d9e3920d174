/*
 * Keeps the views of the header_liste_nemos layout in step with one NemoDevice: its logger name as
 * text, its serial handed to the detail button, and icons for favourite, connection state and
 * alerts. Callers get an instance from inflate or bind, then pass a device with setNemoData or
 * setVariable. Each of these raises a bit in mDirtyFlags and asks for a rebind. executeBindings
 * later takes and clears those bits under the object lock, reads the device once and writes each
 * of the five bound views. mDirtyFlags is the only state that the setter side and the binding pass
 * both use.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.adapter.AttributeBindingAdapter;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.customWidget.DetailImageView;

public class HeaderListeNemosBinding extends ViewDataBinding {
    /**
     * Null because the layout has no included bound layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Gives slots in the bindings array to views that have an id but no bound expression. Here
     * that is only the group indicator, in slot 6, after the six tagged views in slots 0 to 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.hln_groupIndicator, 6);
    }

    @NonNull
    public final ImageView hlnGroupIndicator;
    @NonNull
    public final ImageView hlnImAlerts;
    @NonNull
    public final DetailImageView hlnImButtonDetail;
    @NonNull
    public final ImageView hlnImFav;
    @NonNull
    public final ImageView hlnImStatutConnexion;
    @NonNull
    public final TextView tvNomNemo;
    /**
     * The root view from slot 0. It has no public field, and only its tag is cleared.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Bits of pending work: 0x1 means nemoData changed and 0x2 means a full invalidation. It
     * starts at -1 (all bits set) until the constructor's invalidateAll replaces it with 0x2.
     * Every read and write of it here is inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    /**
     * Written by setNemoData outside the lock, read once per pass, and may be null.
     */
    @Nullable
    private NemoDevice mNemoData;

    public HeaderListeNemosBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and returns 7 views by slot: slots 0 to 5 through the layout's
        // binding tags, and slot 6 through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.hlnGroupIndicator = (ImageView) bindings[6];
        this.hlnImAlerts = (ImageView) bindings[5];
        // Each view found by tag has that tag reset to null after mapping. hlnGroupIndicator,
        // found by id, is left alone.
        this.hlnImAlerts.setTag(null);
        this.hlnImButtonDetail = (DetailImageView) bindings[4];
        this.hlnImButtonDetail.setTag(null);
        this.hlnImFav = (ImageView) bindings[1];
        this.hlnImFav.setTag(null);
        this.hlnImStatutConnexion = (ImageView) bindings[3];
        this.hlnImStatutConnexion.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvNomNemo = (TextView) bindings[2];
        this.tvNomNemo.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // Marks everything dirty so the first pass fills all five bound views even before a device
        // is set, using the defaults for a null device.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending 0x1 bit is dropped. Nothing is
                // lost, because 0x2 alone passes the mask 3 in executeBindings and forces the same
                // full read.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit still waits for executeBindings. There are no child bindings to
     * ask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a variable by its BR id and returns false for any id other than BR.nemoData. A non-null
     * object that is not a NemoDevice fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4: nemoData
        if (BR.nemoData == variableId) {
            setNemoData((NemoDevice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The reference is stored before bit 0x1 is raised, so the pass that bit triggers reads the
     * new device. Null is accepted: the next pass then shows a null name, hides the alerts icon
     * and picks ic_star_border_gris and ic_logger_disconnected.
     */
    public void setNemoData(@Nullable NemoDevice NemoData) {
        this.mNemoData = NemoData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.nemoData);
        super.requestRebind();
    }
    @Nullable
    public NemoDevice getNemoData() {
        return mNemoData;
    }

    /**
     * No fields are observed (the constructor passes 0 to super). Changes made inside a NemoDevice
     * after it is set reach the views only when setNemoData or invalidateAll runs again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step. A setter that runs during this pass
        // therefore leaves its bit for a following pass instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String nemoDataLoggerSerial = null;
        java.lang.String nemoDataLoggerName = null;
        boolean nemoDataHasAlerts = false;
        int hlnImAlertsAndroidVisibilityGone1 = 0;
        int nemoDataIsConnectedHlnImStatutConnexionAndroidDrawableHlnImStatutConnexionNemoDataIsConnectedIcLoggerConnectedHlnImStatutConnexionNemoDataIsConnectedIcLoggerDisconnected = 0;
        boolean nemoDataIsFav = false;
        boolean nemoDataIsConnected = false;
        int nemoDataIsFavHlnImFavAndroidDrawableHlnImFavNemoDataIsFavIcStarJauneHlnImFavNemoDataIsFavIcStarBorderGris = 0;

        // A local copy, so every getter below reads the same device even if the field is replaced
        // during the pass.
        NemoDevice nemoData = mNemoData;

        // Mask 3 covers 0x1 (device set) and 0x2 (full invalidation); either one triggers the full
        // read and write.
        if ((dirtyFlags & 3) != 0) {
            // For a null device the locals keep their defaults: null name and serial and all three
            // booleans false.
            if (nemoData != null) {
                // read nemoData.loggerSerial
                nemoDataLoggerSerial = nemoData.getLoggerSerial();
                // read nemoData.loggerName
                nemoDataLoggerName = nemoData.getLoggerName();
                // read nemoData.hasAlerts
                nemoDataHasAlerts = nemoData.hasAlerts();
                // read nemoData.isFav
                nemoDataIsFav = nemoData.isFav();
                // read nemoData.isConnected
                nemoDataIsConnected = nemoData.isConnected();
            }
            if((dirtyFlags & 3) != 0) {
                if(nemoDataHasAlerts) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 3) != 0) {
                if(nemoDataIsFav) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 3) != 0) {
                if(nemoDataIsConnected) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read nemoData.hasAlerts ? View.VISIBLE : View.GONE
                hlnImAlertsAndroidVisibilityGone1 = ((nemoDataHasAlerts) ? (View.VISIBLE) : (View.GONE));
                // read nemoData.isFav ? @mipmap/ic_star_jaune : @mipmap/ic_star_border_gris
                nemoDataIsFavHlnImFavAndroidDrawableHlnImFavNemoDataIsFavIcStarJauneHlnImFavNemoDataIsFavIcStarBorderGris = ((nemoDataIsFav) ? (R.mipmap.ic_star_jaune) : (R.mipmap.ic_star_border_gris));
                // read nemoData.isConnected ? @mipmap/ic_logger_connected : @mipmap/ic_logger_disconnected
                nemoDataIsConnectedHlnImStatutConnexionAndroidDrawableHlnImStatutConnexionNemoDataIsConnectedIcLoggerConnectedHlnImStatutConnexionNemoDataIsConnectedIcLoggerDisconnected = ((nemoDataIsConnected) ? (R.mipmap.ic_logger_connected) : (R.mipmap.ic_logger_disconnected));
        }
        // Example: a device with hasAlerts true, isFav false and isConnected true makes the alerts
        // icon VISIBLE, the star ic_star_border_gris and the status ic_logger_connected, and puts
        // its logger name in tvNomNemo.
        if ((dirtyFlags & 0x3L) != 0) {

            this.hlnImAlerts.setVisibility(hlnImAlertsAndroidVisibilityGone1);
            // The serial goes to the detail button through AttributeBindingAdapter.setSerial, the
            // one custom adapter this binding calls.
            AttributeBindingAdapter.setSerial(this.hlnImButtonDetail, nemoDataLoggerSerial);
            this.hlnImFav.setImageResource(nemoDataIsFavHlnImFavAndroidDrawableHlnImFavNemoDataIsFavIcStarJauneHlnImFavNemoDataIsFavIcStarBorderGris);
            this.hlnImStatutConnexion.setImageResource(nemoDataIsConnectedHlnImStatutConnexionAndroidDrawableHlnImStatutConnexionNemoDataIsConnectedIcLoggerConnectedHlnImStatutConnexionNemoDataIsConnectedIcLoggerDisconnected);
            TextViewBindingAdapter.setText(this.tvNomNemo, nemoDataLoggerName);
        }
    }
    /**
     * Inflates header_liste_nemos under the given parent with the default binding component.
     * attachToRoot decides whether the new view is added to root.
     */
    @NonNull
    public static HeaderListeNemosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Lets DataBindingUtil inflate the layout and build the binding with the given component,
     * which may be null.
     */
    @NonNull
    public static HeaderListeNemosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (HeaderListeNemosBinding)DataBindingUtil.<HeaderListeNemosBinding>inflate(inflater, R.layout.header_liste_nemos, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static HeaderListeNemosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then goes through bind so the root tag is
     * checked before the binding is built.
     */
    @NonNull
    public static HeaderListeNemosBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.header_liste_nemos, null, false), bindingComponent);
    }
    @NonNull
    public static HeaderListeNemosBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only the root view of header_liste_nemos, known by the tag that root carries. Any
     * other tag, null included, throws a RuntimeException that names the tag found.
     */
    @NonNull
    public static HeaderListeNemosBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/header_liste_nemos_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeaderListeNemosBinding(bindingComponent, view);
    }
}
