/*
 * Holds typed references to the views of manage_team_users_fragment: the addUsers Button, the back
 * ImageView, the clearText TextView, the search EditText and a RecyclerView. Static inflate and
 * bind methods build the binding. The overloads without a component fill in DataBindingUtil's
 * default component before delegating to the deprecated ones, which pass the layout id to
 * ViewDataBinding. The fields are final and set once by the protected constructor.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

public abstract class ManageTeamUsersFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button addUsers;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final RecyclerView recycleview;

  @NonNull
  public final EditText search;

  /**
   * Each view argument is stored once, and localFieldCount is passed up for the parent's
   * observable tracking.
   */
  protected ManageTeamUsersFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button addUsers, ImageView back, TextView clearText,
      RecyclerView recycleview, EditText search) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addUsers = addUsers;
    this.back = back;
    this.clearText = clearText;
    this.recycleview = recycleview;
    this.search = search;
  }

  @NonNull
  public static ManageTeamUsersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageTeamUsersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates manage_team_users_fragment under root and attaches the result only when
    // attachToRoot is true.
    return ViewDataBinding.<ManageTeamUsersFragmentBinding>inflateInternal(inflater, R.layout.manage_team_users_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ManageTeamUsersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageTeamUsersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root has no container layout parameters until the caller adds
    // it to one.
    return ViewDataBinding.<ManageTeamUsersFragmentBinding>inflateInternal(inflater, R.layout.manage_team_users_fragment, null, false, component);
  }

  public static ManageTeamUsersFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManageTeamUsersFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout, and the cast assumes the view belongs to
    // manage_team_users_fragment.
    return (ManageTeamUsersFragmentBinding)bind(component, view, R.layout.manage_team_users_fragment);
  }
}
