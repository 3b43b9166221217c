/*
 * Holds typed references to the views of the fragment_manage_analytics layout and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Every factory
 * ends in ViewDataBinding with this layout's resource id, and the concrete subclass then finds the
 * views and hands them to the protected constructor. The seven public final fields are set once
 * there and point into the same root view, so they remain usable for as long as that root is.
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

public abstract class FragmentManageAnalyticsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout assetsLayout;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout organizationLayout;

  @NonNull
  public final TextView remainingStorage;

  @NonNull
  public final TextView remainingStorageUnit;

  @NonNull
  public final TextView utilizeStorage;

  @NonNull
  public final TextView utilizeStorageUnit;

  /**
   * _localFieldCount is passed straight to ViewDataBinding; the view arguments are stored as
   * given, so a subclass must pass views taken from _root in exactly this parameter order.
   */
  protected FragmentManageAnalyticsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout assetsLayout, ImageView back, LinearLayout organizationLayout,
      TextView remainingStorage, TextView remainingStorageUnit, TextView utilizeStorage,
      TextView utilizeStorageUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetsLayout = assetsLayout;
    this.back = back;
    this.organizationLayout = organizationLayout;
    this.remainingStorage = remainingStorage;
    this.remainingStorageUnit = remainingStorageUnit;
    this.utilizeStorage = utilizeStorage;
    this.utilizeStorageUnit = utilizeStorageUnit;
  }

  @NonNull
  public static FragmentManageAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so the caller does not have to.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentManageAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is chosen by resource id; with attachToRoot false, root only supplies layout
    // parameters and the new hierarchy is not added to it.
    return ViewDataBinding.<FragmentManageAnalyticsBinding>inflateInternal(inflater, R.layout.fragment_manage_analytics, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentManageAnalyticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentManageAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root view is detached and has no
    // parent layout parameters until it is added somewhere.
    return ViewDataBinding.<FragmentManageAnalyticsBinding>inflateInternal(inflater, R.layout.fragment_manage_analytics, null, false, component);
  }

  public static FragmentManageAnalyticsBinding bind(@NonNull View view) {
    // Wraps a view that was inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentManageAnalyticsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when view came from fragment_manage_analytics, because
    // ViewDataBinding.bind picks the binding class by that layout id.
    return (FragmentManageAnalyticsBinding)bind(component, view, R.layout.fragment_manage_analytics);
  }
}
