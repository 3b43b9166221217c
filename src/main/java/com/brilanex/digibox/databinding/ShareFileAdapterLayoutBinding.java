/*
 * Binding for share_file_adapter_layout that exposes only its user image and email text views.
 * Callers build it through inflate or wrap an existing view with bind. The overloads without a
 * component fill in DataBindingUtil's default component and delegate to the ones that pass the
 * layout id to ViewDataBinding.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public abstract class ShareFileAdapterLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivUserImage;

  @NonNull
  public final TextView tvEmail;

  /**
   * Stores the two views a subclass located, and both fields are final, so the references never
   * change after construction.
   */
  protected ShareFileAdapterLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivUserImage, TextView tvEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivUserImage = ivUserImage;
    this.tvEmail = tvEmail;
  }

  @NonNull
  public static ShareFileAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShareFileAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters, and the returned view is
    // left unattached.
    return ViewDataBinding.<ShareFileAdapterLayoutBinding>inflateInternal(inflater, R.layout.share_file_adapter_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ShareFileAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShareFileAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ShareFileAdapterLayoutBinding>inflateInternal(inflater, R.layout.share_file_adapter_layout, null, false, component);
  }

  public static ShareFileAdapterLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShareFileAdapterLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind for an existing view of this layout.
    return (ShareFileAdapterLayoutBinding)bind(component, view, R.layout.share_file_adapter_layout);
  }
}
