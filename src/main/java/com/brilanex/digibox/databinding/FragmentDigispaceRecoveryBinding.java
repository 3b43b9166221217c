/*
 * Exposes the views of the fragment_digispace_recovery layout: a back image, six EditTexts named
 * first through six, a timer text, a resendCode text and a submit button. The inflate overloads
 * create the layout through ViewDataBinding, and the bind overloads wrap an existing tree. Both
 * supply the default component when none is passed. A subclass finds the views, and the protected
 * constructor records them in public final fields.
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

import com.brilanex.digibox.R;

/**
 * Abstract because the subclass supplies the view lookup. The fields are fixed once construction
 * finishes.
 */
public abstract class FragmentDigispaceRecoveryBinding extends ViewDataBinding {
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
   * Argument order is alphabetical (back, fifth, first, fourth, ...), not the visual order of the
   * six inputs. Because all six are EditText, a misordered call still compiles but binds the wrong
   * box.
   */
  protected FragmentDigispaceRecoveryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView back, EditText fifth, EditText first, EditText fourth,
      TextView resendCode, EditText second, EditText six, Button submit, EditText third,
      TextView timer) {
    // Initialises the base class before any view is stored.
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
  public static FragmentDigispaceRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component for the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDigispaceRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_digispace_recovery. The layout joins root only when attachToRoot
    // is true.
    return ViewDataBinding.<FragmentDigispaceRecoveryBinding>inflateInternal(inflater, R.layout.fragment_digispace_recovery, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDigispaceRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached, and the caller must attach it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDigispaceRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null parent and no attachment.
    return ViewDataBinding.<FragmentDigispaceRecoveryBinding>inflateInternal(inflater, R.layout.fragment_digispace_recovery, null, false, component);
  }

  public static FragmentDigispaceRecoveryBinding bind(@NonNull View view) {
    // view should be the root of an inflated fragment_digispace_recovery tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDigispaceRecoveryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding by layout id and casts it to this type.
    return (FragmentDigispaceRecoveryBinding)bind(component, view, R.layout.fragment_digispace_recovery);
  }
}
