/*
 * Holds typed references to the five views of the team department management layout: an
 * add-department button, a back image, a clear-text label, a search EditText and a RecyclerView.
 * Every inflate overload ends in inflateInternal with R.layout.manage_team_department_fragment,
 * filling in the default binding component when none is passed, and bind wraps a view already
 * inflated from that layout. A concrete subclass looks the views up and hands them to the
 * protected constructor, which stores them in final fields for direct use.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

public abstract class ManageTeamDepartmentFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button addDepartment;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final RecyclerView recycleview;

  @NonNull
  public final EditText search;

  /**
   * Views are taken by position in name order: addDepartment, back, clearText, recycleview,
   * search. A caller must keep to this order, since a mismatch puts views in the wrong fields and
   * can fail only at the cast.
   */
  protected ManageTeamDepartmentFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button addDepartment, ImageView back, TextView clearText,
      RecyclerView recycleview, EditText search) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDepartment = addDepartment;
    this.back = back;
    this.clearText = clearText;
    this.recycleview = recycleview;
    this.search = search;
  }

  @NonNull
  public static ManageTeamDepartmentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and reaches the two-argument overload, which inflates with a null
    // parent and does not attach.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ManageTeamDepartmentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated tree
    // is also added to root.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ManageTeamDepartmentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ManageTeamDepartmentFragmentBinding>inflateInternal(inflater, R.layout.manage_team_department_fragment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ManageTeamDepartmentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the top view's layout_ attributes have nothing to resolve against, and
    // the view is returned unattached.
    return ViewDataBinding.<ManageTeamDepartmentFragmentBinding>inflateInternal(inflater, R.layout.manage_team_department_fragment, null, false, component);
  }

  @NonNull
  public static ManageTeamDepartmentFragmentBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ManageTeamDepartmentFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout id.
    return (ManageTeamDepartmentFragmentBinding)bind(component, view, R.layout.manage_team_department_fragment);
  }
}
