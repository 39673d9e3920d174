/*
 * Declares the binding for the logger detail layout: one final field per view with an id, an
 * abstract setter for a LoggerDetailsViewModel, and static helpers that inflate the layout or bind
 * an existing view. Concrete subclasses pass every view to the protected constructor, which only
 * stores them. Most view fields are @Nullable, so callers must check them before use; chartLayout
 * and fdlTableView are the only ones marked @NonNull. The static methods hand the layout id to
 * DataBindingUtil or ViewDataBinding.bind, and since this class is abstract, the instance they
 * return is a subclass.
 */
package com.quatalin.nemoviewrelease.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.customWidget.CustomArrowsHRecyclerView;
import com.quatalin.nemoviewrelease.customWidget.CustomFontTextView;
import com.quatalin.nemoviewrelease.customWidget.CustomFrame;
import com.quatalin.nemoviewrelease.customWidget.FrameView;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;
import com.evrencoskun.tableview.TableView;
import com.ixvevio.charting.visuals.IxveVioSurface;

public abstract class FragmentDetailLoggerBinding extends ViewDataBinding {
  /**
   * Sixteen CustomFontTextView fields, eight cdcTvInfo and eight cdcTvTitle, follow; each may be
   * null and needs a check before use.
   */
  @Nullable
  public final CustomFontTextView cdcTvInfoBuilding;

  @Nullable
  public final CustomFontTextView cdcTvInfoCampaign;

  @Nullable
  public final CustomFontTextView cdcTvInfoCity;

  @Nullable
  public final CustomFontTextView cdcTvInfoDuration;

  @Nullable
  public final CustomFontTextView cdcTvInfoEnddate;

  @Nullable
  public final CustomFontTextView cdcTvInfoOperator;

  @Nullable
  public final CustomFontTextView cdcTvInfoRoom;

  @Nullable
  public final CustomFontTextView cdcTvInfoStartdate;

  @Nullable
  public final CustomFontTextView cdcTvTitleBuilding;

  @Nullable
  public final CustomFontTextView cdcTvTitleCampaign;

  @Nullable
  public final CustomFontTextView cdcTvTitleCity;

  @Nullable
  public final CustomFontTextView cdcTvTitleDuration;

  @Nullable
  public final CustomFontTextView cdcTvTitleEnddate;

  @Nullable
  public final CustomFontTextView cdcTvTitleOperator;

  @Nullable
  public final CustomFontTextView cdcTvTitleRoom;

  @Nullable
  public final CustomFontTextView cdcTvTitleStartdate;

  @NonNull
  public final IxveVioSurface chartLayout;

  @Nullable
  public final IxveVioSurface chartOverview;

  @Nullable
  public final RecyclerView fdlAlertsRecyclerview;

  /**
   * The page buttons and fdlSpinnerTabPage are all nullable; check each one before attaching
   * listeners.
   */
  @Nullable
  public final Button fdlButNextPage;

  @Nullable
  public final Button fdlButPrevPage;

  @Nullable
  public final CustomFrame fdlCadreDetailCampagne;

  @Nullable
  public final CustomFrame fdlCadreGraphe;

  @Nullable
  public final ConstraintLayout fdlConstraint;

  @Nullable
  public final FrameView fdlFrameAlerts;

  @Nullable
  public final CustomFrame fdlFrameStats;

  @Nullable
  public final ScrollView fdlScrollview;

  @Nullable
  public final Spinner fdlSpinnerTabPage;

  @Nullable
  public final CustomArrowsHRecyclerView fdlStatsRecyclerview;

  @Nullable
  public final CustomFrame fdlTableFrame;

  @NonNull
  public final TableView fdlTableView;

  /**
   * Null until a subclass assigns it; getLoggerData returns it as is.
   */
  protected LoggerDetailsViewModel mLoggerData;

  protected FragmentDetailLoggerBinding(@Nullable DataBindingComponent _bindingComponent, @Nullable View _root, int _localFieldCount,
      CustomFontTextView cdcTvInfoBuilding, CustomFontTextView cdcTvInfoCampaign,
      CustomFontTextView cdcTvInfoCity, CustomFontTextView cdcTvInfoDuration,
      CustomFontTextView cdcTvInfoEnddate, CustomFontTextView cdcTvInfoOperator,
      CustomFontTextView cdcTvInfoRoom, CustomFontTextView cdcTvInfoStartdate,
      CustomFontTextView cdcTvTitleBuilding, CustomFontTextView cdcTvTitleCampaign,
      CustomFontTextView cdcTvTitleCity, CustomFontTextView cdcTvTitleDuration,
      CustomFontTextView cdcTvTitleEnddate, CustomFontTextView cdcTvTitleOperator,
      CustomFontTextView cdcTvTitleRoom, CustomFontTextView cdcTvTitleStartdate,
      IxveVioSurface chartLayout, IxveVioSurface chartOverview, RecyclerView fdlAlertsRecyclerview,
      Button fdlButNextPage, Button fdlButPrevPage, CustomFrame fdlCadreDetailCampagne,
      CustomFrame fdlCadreGraphe, ConstraintLayout fdlConstraint, FrameView fdlFrameAlerts,
      CustomFrame fdlFrameStats, ScrollView fdlScrollview, Spinner fdlSpinnerTabPage,
      CustomArrowsHRecyclerView fdlStatsRecyclerview, CustomFrame fdlTableFrame,
      TableView fdlTableView) {
    // _localFieldCount goes straight to the superclass. The remaining arguments are stored one to
    // one in the fields of the same name, with no checks, so a null argument leaves that field
    // null.
    super(_bindingComponent, _root, _localFieldCount);
    this.cdcTvInfoBuilding = cdcTvInfoBuilding;
    this.cdcTvInfoCampaign = cdcTvInfoCampaign;
    this.cdcTvInfoCity = cdcTvInfoCity;
    this.cdcTvInfoDuration = cdcTvInfoDuration;
    this.cdcTvInfoEnddate = cdcTvInfoEnddate;
    this.cdcTvInfoOperator = cdcTvInfoOperator;
    this.cdcTvInfoRoom = cdcTvInfoRoom;
    this.cdcTvInfoStartdate = cdcTvInfoStartdate;
    this.cdcTvTitleBuilding = cdcTvTitleBuilding;
    this.cdcTvTitleCampaign = cdcTvTitleCampaign;
    this.cdcTvTitleCity = cdcTvTitleCity;
    this.cdcTvTitleDuration = cdcTvTitleDuration;
    this.cdcTvTitleEnddate = cdcTvTitleEnddate;
    this.cdcTvTitleOperator = cdcTvTitleOperator;
    this.cdcTvTitleRoom = cdcTvTitleRoom;
    this.cdcTvTitleStartdate = cdcTvTitleStartdate;
    this.chartLayout = chartLayout;
    this.chartOverview = chartOverview;
    this.fdlAlertsRecyclerview = fdlAlertsRecyclerview;
    this.fdlButNextPage = fdlButNextPage;
    this.fdlButPrevPage = fdlButPrevPage;
    this.fdlCadreDetailCampagne = fdlCadreDetailCampagne;
    this.fdlCadreGraphe = fdlCadreGraphe;
    this.fdlConstraint = fdlConstraint;
    this.fdlFrameAlerts = fdlFrameAlerts;
    this.fdlFrameStats = fdlFrameStats;
    this.fdlScrollview = fdlScrollview;
    this.fdlSpinnerTabPage = fdlSpinnerTabPage;
    this.fdlStatsRecyclerview = fdlStatsRecyclerview;
    this.fdlTableFrame = fdlTableFrame;
    this.fdlTableView = fdlTableView;
  }

  /**
   * Declared abstract, so what setting the data does to the views depends on the subclass.
   * getLoggerData reflects the value only if the subclass stores it in mLoggerData.
   */
  public abstract void setLoggerData(@Nullable LoggerDetailsViewModel loggerData);

  @Nullable
  public LoggerDetailsViewModel getLoggerData() {
    return mLoggerData;
  }

  @NonNull
  public static FragmentDetailLoggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, as do the other overloads that take no component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDetailLoggerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDetailLoggerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDetailLoggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    // Inflates the layout into root when attachToRoot is true and returns the binding for its root
    // view.
    return DataBindingUtil.<FragmentDetailLoggerBinding>inflate(inflater, R.layout.fragment_detail_logger, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDetailLoggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Passes no parent, so the result is not attached and the root's layout parameters are not
    // resolved against any parent.
    return DataBindingUtil.<FragmentDetailLoggerBinding>inflate(inflater, R.layout.fragment_detail_logger, null, false, component);
  }

  @NonNull
  public static FragmentDetailLoggerBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Looks up the binding for this layout id on the given view; the cast assumes the view was
    // inflated from fragment_detail_logger.
    return (FragmentDetailLoggerBinding)bind(component, view, R.layout.fragment_detail_logger);
  }
}
