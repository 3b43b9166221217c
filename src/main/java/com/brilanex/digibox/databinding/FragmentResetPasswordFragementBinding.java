/*
 * Holds typed references to the five views of the reset password layout and offers static inflate
 * and bind entry points that all use R.layout.fragment_reset_password_fragement. OldPassword is
 * held as its TextInputLayout wrapper, while newPassword and newResetPassword are the inner
 * TextInputEditText fields, so their text is read in different ways. A concrete subclass finds the
 * views and passes them to the protected constructor, which stores them in final fields.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brilanex.digibox.R;

public abstract class FragmentResetPasswordFragementBinding extends ViewDataBinding {
  /**
   * The wrapper, not the text field: its text is reached through getEditText(), which can return
   * null if the wrapper holds no edit text.
   */
  @NonNull
  public final TextInputLayout OldPassword;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextInputEditText newPassword;

  @NonNull
  public final TextInputEditText newResetPassword;

  @NonNull
  public final Button reset;

  /**
   * Parameters are sorted by name with the uppercase OldPassword first; a caller passes the views
   * positionally in this order, and the two TextInputEditText parameters can be swapped without
   * any type error.
   */
  protected FragmentResetPasswordFragementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputLayout OldPassword, ImageView back,
      TextInputEditText newPassword, TextInputEditText newResetPassword, Button reset) {
    super(_bindingComponent, _root, _localFieldCount);
    this.OldPassword = OldPassword;
    this.back = back;
    this.newPassword = newPassword;
    this.newResetPassword = newResetPassword;
    this.reset = reset;
  }

  @NonNull
  public static FragmentResetPasswordFragementBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component and reaches the two-argument overload, which uses a null
    // parent and does not attach.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentResetPasswordFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the tree to root; false uses root only for the top view's layout
    // parameters.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentResetPasswordFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentResetPasswordFragementBinding>inflateInternal(inflater, R.layout.fragment_reset_password_fragement, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentResetPasswordFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent leaves the top view's layout_ attributes unresolved and the view unattached.
    return ViewDataBinding.<FragmentResetPasswordFragementBinding>inflateInternal(inflater, R.layout.fragment_reset_password_fragement, null, false, component);
  }

  @NonNull
  public static FragmentResetPasswordFragementBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentResetPasswordFragementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from this layout id.
    return (FragmentResetPasswordFragementBinding)bind(component, view, R.layout.fragment_reset_password_fragement);
  }
}
