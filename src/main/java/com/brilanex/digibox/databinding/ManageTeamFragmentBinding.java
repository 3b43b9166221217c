/*
 * Holds typed references to the views of the manage_team_fragment layout and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Each overload
 * without a component argument passes DataBindingUtil's default component to the matching
 * deprecated overload. That overload hands the layout id to ViewDataBinding's inflateInternal or
 * bind. All eight view fields are final and set once in the protected constructor, so they stay
 * fixed for the binding's life.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public abstract class ManageTeamFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView assetCountDepartment;

  @NonNull
  public final TextView assetCountUsers;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout department;

  @NonNull
  public final LinearLayout departmentName;

  @NonNull
  public final TextView overview;

  @NonNull
  public final TextView users;

  @NonNull
  public final LinearLayout usersName;

  /**
   * Only a subclass can call this. It passes in the views it located, and each is stored in its
   * matching final field before any caller sees the binding.
   */
  protected ManageTeamFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView assetCountDepartment, TextView assetCountUsers, ImageView back,
      LinearLayout department, LinearLayout departmentName, TextView overview, TextView users,
      LinearLayout usersName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetCountDepartment = assetCountDepartment;
    this.assetCountUsers = assetCountUsers;
    this.back = back;
    this.department = department;
    this.departmentName = departmentName;
    this.overview = overview;
    this.users = users;
    this.usersName = usersName;
  }

  @NonNull
  public static ManageTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component so callers need not supply one, and the four-argument
    // overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<ManageTeamFragmentBinding>inflateInternal(inflater, R.layout.manage_team_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ManageTeamFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageTeamFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated layout gets no layout parameters from a container and
    // stays detached.
    return ViewDataBinding.<ManageTeamFragmentBinding>inflateInternal(inflater, R.layout.manage_team_fragment, null, false, component);
  }

  public static ManageTeamFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManageTeamFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ManageTeamFragmentBinding)bind(component, view, R.layout.manage_team_fragment);
  }
}
