/*
 * Holds typed references to the ten views of the password recovery layout: six single-box
 * EditTexts named first through six, a timer label, a resend-code label, a submit button and a
 * back image. The static inflate overloads all end in inflateInternal with
 * R.layout.fragment_password_recovery_fragement, using the default binding component when none is
 * given, and bind wraps a view that was already inflated from that layout. A concrete subclass
 * looks the views up and hands them to the protected constructor, which stores them in final
 * fields.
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

import com.brilanex.digibox.R;

public abstract class FragmentPasswordRecoveryFragementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final EditText fifth;

  @NonNull
  public final EditText first;

  @NonNull
  public final EditText fourth;

  @NonNull
  public final TextView resendCode;

  @NonNull
  public final EditText second;

  @NonNull
  public final EditText six;

  @NonNull
  public final Button submit;

  @NonNull
  public final EditText third;

  @NonNull
  public final TextView timer;

  /**
   * Parameters are in name order, not screen order: back, fifth, first, fourth, resendCode,
   * second, six, submit, third, timer. A caller must pass the views in exactly this order, or a
   * code box lands in the wrong field without any error, since every box has the same type.
   */
  protected FragmentPasswordRecoveryFragementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView back, EditText fifth, EditText first, EditText fourth,
      TextView resendCode, EditText second, EditText six, Button submit, EditText third,
      TextView timer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.fifth = fifth;
    this.first = first;
    this.fourth = fourth;
    this.resendCode = resendCode;
    this.second = second;
    this.six = six;
    this.submit = submit;
    this.third = third;
    this.timer = timer;
  }

  @NonNull
  public static FragmentPasswordRecoveryFragementBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and reaches the two-argument overload, which inflates with a null
    // parent and no attaching.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPasswordRecoveryFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters; when it is true, the
    // inflated tree is also added to root.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentPasswordRecoveryFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPasswordRecoveryFragementBinding>inflateInternal(inflater, R.layout.fragment_password_recovery_fragement, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentPasswordRecoveryFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent leaves the top view's layout_ attributes without a parent to resolve them, and
    // the view is returned unattached.
    return ViewDataBinding.<FragmentPasswordRecoveryFragementBinding>inflateInternal(inflater, R.layout.fragment_password_recovery_fragement, null, false, component);
  }

  @NonNull
  public static FragmentPasswordRecoveryFragementBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentPasswordRecoveryFragementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout id.
    return (FragmentPasswordRecoveryFragementBinding)bind(component, view, R.layout.fragment_password_recovery_fragement);
  }
}
