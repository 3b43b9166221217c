package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the fragment_account layout. The account menu rows. The ids are snake_case
 * because the click listener switches on R.id.profile_layout and the others.
 */
public abstract class FragmentAccountBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final LinearLayout settingLayout;

  @NonNull
  public final LinearLayout subscriptionLayout;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, LinearLayout dashboardLayout, LinearLayout profileLayout,
      LinearLayout settingLayout, LinearLayout subscriptionLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.dashboardLayout = dashboardLayout;
    this.profileLayout = profileLayout;
    this.settingLayout = settingLayout;
    this.subscriptionLayout = subscriptionLayout;
  }
}
