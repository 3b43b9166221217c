/*
 * Holds typed references to the twenty views of the organization users layout (a bar chart and a
 * pie chart, filter and toggle controls, text labels, a CardView and a RecyclerView), plus static
 * inflate and bind entry points. Every inflate overload ends in inflateInternal with
 * R.layout.fragment_organization_users_inforamtion, and the shorter forms fill in the default
 * binding component and, for the one-argument form, a null parent. The fields are final and set
 * once by the protected constructor, which a concrete subclass calls after it has looked the views
 * up, so callers read them directly with no further view lookups.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.brilanex.digibox.R;

public abstract class FragmentOrganizationUsersInforamtionBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton Graph;

  @NonNull
  public final TextView assetType;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout barChartLayout;

  @NonNull
  public final BarChart barchart;

  @NonNull
  public final TextView designation;

  @NonNull
  public final TextView designationHeadCount;

  @NonNull
  public final TextView designationHeadText;

  @NonNull
  public final TextView designationText;

  @NonNull
  public final LinearLayout llOverview;

  @NonNull
  public final TextView logoText;

  @NonNull
  public final RadioButton pie;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final CardView quickAccessCardView;

  @NonNull
  public final TextView rangeText;

  @NonNull
  public final RecyclerView recycleview;

  @NonNull
  public final LinearLayout timeFilter;

  @NonNull
  public final TextView timeFilterText;

  @NonNull
  public final RadioGroup toggle;

  @NonNull
  public final LinearLayout verticalTextLayout;

  /**
   * Takes the views by position, in the same order as the fields, which is sorted by name with the
   * uppercase Graph first. A subclass passes its looked-up views in exactly this order, so adding,
   * renaming or reordering a parameter means changing that argument list to match, or views land
   * in the wrong fields.
   */
  protected FragmentOrganizationUsersInforamtionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton Graph, TextView assetType, ImageView back,
      LinearLayout barChartLayout, BarChart barchart, TextView designation,
      TextView designationHeadCount, TextView designationHeadText, TextView designationText,
      LinearLayout llOverview, TextView logoText, RadioButton pie, PieChart pieChart,
      CardView quickAccessCardView, TextView rangeText, RecyclerView recycleview,
      LinearLayout timeFilter, TextView timeFilterText, RadioGroup toggle,
      LinearLayout verticalTextLayout) {
    // The local field count tells the base class how many observable objects this binding may
    // listen to; the concrete subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.Graph = Graph;
    this.assetType = assetType;
    this.back = back;
    this.barChartLayout = barChartLayout;
    this.barchart = barchart;
    this.designation = designation;
    this.designationHeadCount = designationHeadCount;
    this.designationHeadText = designationHeadText;
    this.designationText = designationText;
    this.llOverview = llOverview;
    this.logoText = logoText;
    this.pie = pie;
    this.pieChart = pieChart;
    this.quickAccessCardView = quickAccessCardView;
    this.rangeText = rangeText;
    this.recycleview = recycleview;
    this.timeFilter = timeFilter;
    this.timeFilterText = timeFilterText;
    this.toggle = toggle;
    this.verticalTextLayout = verticalTextLayout;
  }

  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Supplies the default component from DataBindingUtil and reaches the two-argument overload
    // below, so the view is inflated with a null parent and not attached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters for the top view.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The type argument must match the binding that the data binding component creates for this
    // layout id, or the returned value is the wrong type.
    return ViewDataBinding.<FragmentOrganizationUsersInforamtionBinding>inflateInternal(inflater, R.layout.fragment_organization_users_inforamtion, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent the top view's layout_ attributes have nothing to resolve against, and
    // the view comes back unattached.
    return ViewDataBinding.<FragmentOrganizationUsersInforamtionBinding>inflateInternal(inflater, R.layout.fragment_organization_users_inforamtion, null, false, component);
  }

  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentOrganizationUsersInforamtionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Builds the binding for a view that was already inflated from this layout; the cast assumes
    // the view really came from this layout id.
    return (FragmentOrganizationUsersInforamtionBinding)bind(component, view, R.layout.fragment_organization_users_inforamtion);
  }
}
