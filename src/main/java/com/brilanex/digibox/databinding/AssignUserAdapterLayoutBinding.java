package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the assign_user_adapter_layout layout. One avatar of the assigned-user stack: a
 * picture, or the first letter of the name when there is none.
 */
public abstract class AssignUserAdapterLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView userName;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected AssignUserAdapterLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView, TextView userName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.userName = userName;
  }
}
