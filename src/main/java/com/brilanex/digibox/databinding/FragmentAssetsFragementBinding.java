/*
 * Holds typed references to the views of the fragment_assets_fragement layout and provides static
 * entry points that either inflate that layout or wrap a view that is already inflated. Every
 * inflate and bind overload ends in ViewDataBinding with R.layout.fragment_assets_fragement, and
 * the default binding component is passed when the caller supplies none. A concrete subclass
 * locates the views and passes them to the protected constructor, which only stores them. Callers
 * then reach widgets such as the bar and pie charts and the radio groups through the public final
 * fields.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.brilanex.digibox.R;

/**
 * Abstract because finding the views belongs to the subclass. Each field is assigned exactly once,
 * in the constructor.
 */
public abstract class FragmentAssetsFragementBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton Graph;

  @NonNull
  public final TextView assetType;

  @NonNull
  public final TextView assetUploadedText;

  @NonNull
  public final RadioButton assigned;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout barChartLayout;

  @NonNull
  public final BarChart barchart;

  @NonNull
  public final RadioButton pie;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final TextView rangeText;

  @NonNull
  public final RadioGroup rdGroup;

  @NonNull
  public final LinearLayout timeFilter;

  @NonNull
  public final TextView timeFilterText;

  @NonNull
  public final RadioGroup toggle;

  @NonNull
  public final TextView uploadAssign;

  @NonNull
  public final LinearLayout uploadValueLayout;

  @NonNull
  public final RadioButton uploaded;

  @NonNull
  public final TextView uploadedVlaue;

  @NonNull
  public final LinearLayout verticalTextLayout;

  @NonNull
  public final LinearLayout verticalTextLayoutAssigned;

  @NonNull
  public final Button viewButton;

  /**
   * View arguments follow the alphabetical order of the field names, with the capitalised Graph
   * first, and not the order of the layout. A subclass must pass each view in exactly this
   * position. Swapping two arguments of the same type, such as two TextViews, would still compile
   * and would bind the wrong widget.
   */
  protected FragmentAssetsFragementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton Graph, TextView assetType, TextView assetUploadedText, RadioButton assigned,
      ImageView back, LinearLayout barChartLayout, BarChart barchart, RadioButton pie,
      PieChart pieChart, TextView rangeText, RadioGroup rdGroup, LinearLayout timeFilter,
      TextView timeFilterText, RadioGroup toggle, TextView uploadAssign,
      LinearLayout uploadValueLayout, RadioButton uploaded, TextView uploadedVlaue,
      LinearLayout verticalTextLayout, LinearLayout verticalTextLayoutAssigned, Button viewButton) {
    // The superclass is set up before any field is stored. _localFieldCount is the number of
    // observable fields it tracks, and the subclass passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.Graph = Graph;
    this.assetType = assetType;
    this.assetUploadedText = assetUploadedText;
    this.assigned = assigned;
    this.back = back;
    this.barChartLayout = barChartLayout;
    this.barchart = barchart;
    this.pie = pie;
    this.pieChart = pieChart;
    this.rangeText = rangeText;
    this.rdGroup = rdGroup;
    this.timeFilter = timeFilter;
    this.timeFilterText = timeFilterText;
    this.toggle = toggle;
    this.uploadAssign = uploadAssign;
    this.uploadValueLayout = uploadValueLayout;
    this.uploaded = uploaded;
    this.uploadedVlaue = uploadedVlaue;
    this.verticalTextLayout = verticalTextLayout;
    this.verticalTextLayoutAssigned = verticalTextLayoutAssigned;
    this.viewButton = viewButton;
  }

  @NonNull
  public static FragmentAssetsFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with whatever default component DataBindingUtil
    // currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAssetsFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params to the inflated tree. The tree is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<FragmentAssetsFragementBinding>inflateInternal(inflater, R.layout.fragment_assets_fragement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAssetsFragementBinding inflate(@NonNull LayoutInflater inflater) {
    // The result has no parent and is not attached, so the caller must add it to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAssetsFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with a null parent and attachToRoot false.
    return ViewDataBinding.<FragmentAssetsFragementBinding>inflateInternal(inflater, R.layout.fragment_assets_fragement, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_assets_fragement tree. Any other layout will not
   * map to this type.
   */
  public static FragmentAssetsFragementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAssetsFragementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind call resolves the binding by layout id. The cast narrows the result to this
    // abstract type so callers get the typed fields.
    return (FragmentAssetsFragementBinding)bind(component, view, R.layout.fragment_assets_fragement);
  }
}
