/*
 * Exposes typed references to the fourteen views of the fragment_organization_department_info
 * layout, among them a radio toggle with two buttons, a time filter, a bar chart and a pie chart
 * from the com.github.mikephil.charting library, and a RecyclerView. Instances come from the
 * static inflate or bind factories, which route through ViewDataBinding using this layout's
 * resource id; a concrete subclass then finds the views and passes them to the protected
 * constructor. Each field is final and set once, so code that fills the charts or the list reads
 * them straight from the binding, without calling findViewById.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.brilanex.digibox.R;

public abstract class FragmentOrganizationDepartmentInfoBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton assets;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout barChartLayout;

  /**
   * A chart view, not a plain container; barChartLayout is a separate LinearLayout field.
   */
  @NonNull
  public final BarChart barchart;

  @NonNull
  public final TextView departmentName;

  @NonNull
  public final TextView designationText;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final TextView rangeText;

  /**
   * Field names, this one included, follow the view ids in the layout, so renaming a view id
   * changes the field name.
   */
  @NonNull
  public final RecyclerView recycleview;

  @NonNull
  public final RadioButton role;

  @NonNull
  public final LinearLayout timeFilter;

  @NonNull
  public final TextView timeFilterText;

  @NonNull
  public final RadioGroup toggle;

  @NonNull
  public final LinearLayout verticalTextLayout;

  /**
   * The fourteen view arguments are stored in the order given; a subclass must supply views found
   * under _root in this parameter order, and the casts it makes must match each parameter's type.
   */
  protected FragmentOrganizationDepartmentInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton assets, ImageView back, LinearLayout barChartLayout,
      BarChart barchart, TextView departmentName, TextView designationText, PieChart pieChart,
      TextView rangeText, RecyclerView recycleview, RadioButton role, LinearLayout timeFilter,
      TextView timeFilterText, RadioGroup toggle, LinearLayout verticalTextLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assets = assets;
    this.back = back;
    this.barChartLayout = barChartLayout;
    this.barchart = barchart;
    this.departmentName = departmentName;
    this.designationText = designationText;
    this.pieChart = pieChart;
    this.rangeText = rangeText;
    this.recycleview = recycleview;
    this.role = role;
    this.timeFilter = timeFilter;
    this.timeFilterText = timeFilterText;
    this.toggle = toggle;
    this.verticalTextLayout = verticalTextLayout;
  }

  @NonNull
  public static FragmentOrganizationDepartmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganizationDepartmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the new views are not added to root, which only lends layout
    // parameters.
    return ViewDataBinding.<FragmentOrganizationDepartmentInfoBinding>inflateInternal(inflater, R.layout.fragment_organization_department_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOrganizationDepartmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganizationDepartmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false mean the returned root is detached and has no parent layout parameters
    // yet.
    return ViewDataBinding.<FragmentOrganizationDepartmentInfoBinding>inflateInternal(inflater, R.layout.fragment_organization_department_info, null, false, component);
  }

  public static FragmentOrganizationDepartmentInfoBinding bind(@NonNull View view) {
    // For a view inflated elsewhere; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOrganizationDepartmentInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind chooses the binding class from the layout id, so the cast fails if view
    // did not come from this layout.
    return (FragmentOrganizationDepartmentInfoBinding)bind(component, view, R.layout.fragment_organization_department_info);
  }
}
