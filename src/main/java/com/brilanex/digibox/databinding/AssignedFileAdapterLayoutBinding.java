package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the assigned_file_adapter_layout layout. One row of the assigned-user list: the
 * clickable row ll, the avatar, name and email.
 */
public abstract class AssignedFileAdapterLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivUserImage;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvName;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected AssignedFileAdapterLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivUserImage, LinearLayout ll, TextView tvEmail,
      TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivUserImage = ivUserImage;
    this.ll = ll;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
  }
}
