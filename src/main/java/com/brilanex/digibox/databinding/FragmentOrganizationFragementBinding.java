/*
 * Gives typed access to the nine views of the fragment_organization_fragement layout: a back
 * image, a radio toggle with users-wise and department-wise buttons, a time filter and its texts,
 * a RecyclerView and a view button. The static inflate and bind factories route through
 * ViewDataBinding with this layout's resource id, and the concrete subclass locates the views and
 * passes them to the protected constructor. Every field is final and set once there, so screen
 * code can attach listeners and adapters directly through the binding.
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
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

public abstract class FragmentOrganizationFragementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final RadioButton departmentWise;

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
  public final RadioButton usersWise;

  @NonNull
  public final Button viewButton;

  /**
   * The views are stored in parameter order, so a subclass has to pass back, departmentWise,
   * rangeText, recycleview, timeFilter, timeFilterText, toggle, usersWise and viewButton in that
   * sequence, each found under _root.
   */
  protected FragmentOrganizationFragementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView back, RadioButton departmentWise, TextView rangeText,
      RecyclerView recycleview, LinearLayout timeFilter, TextView timeFilterText, RadioGroup toggle,
      RadioButton usersWise, Button viewButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.departmentWise = departmentWise;
    this.rangeText = rangeText;
    this.recycleview = recycleview;
    this.timeFilter = timeFilter;
    this.timeFilterText = timeFilterText;
    this.toggle = toggle;
    this.usersWise = usersWise;
    this.viewButton = viewButton;
  }

  @NonNull
  public static FragmentOrganizationFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganizationFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false the hierarchy is not added to root, which only lends layout
    // parameters.
    return ViewDataBinding.<FragmentOrganizationFragementBinding>inflateInternal(inflater, R.layout.fragment_organization_fragement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOrganizationFragementBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganizationFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false leave the returned root detached until the caller adds it to a
    // container.
    return ViewDataBinding.<FragmentOrganizationFragementBinding>inflateInternal(inflater, R.layout.fragment_organization_fragement, null, false, component);
  }

  public static FragmentOrganizationFragementBinding bind(@NonNull View view) {
    // Wraps a view inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOrganizationFragementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when view was inflated from fragment_organization_fragement.
    return (FragmentOrganizationFragementBinding)bind(component, view, R.layout.fragment_organization_fragement);
  }
}
