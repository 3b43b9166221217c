/*
 * Gives typed access to the views of the fragment_create_a_new_user layout: text inputs, the role,
 * department and date rows, a size row, and the cancel and submit buttons. The static inflate
 * overloads create the layout through ViewDataBinding, and the bind overloads attach to a tree
 * that already exists. Each overload fills in the default binding component when none is given. A
 * subclass performs the view lookup and hands the results to the protected constructor, which
 * stores them in public final fields.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

/**
 * Abstract because locating the views happens in the subclass. After construction, each field
 * refers to one fixed widget.
 */
public abstract class FragmentCreateANewUserBinding extends ViewDataBinding {
  @NonNull
  public final Button cancel;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout departmentLayout;

  @NonNull
  public final TextView departmentText;

  @NonNull
  public final EditText designation;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView exist;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView imview;

  @NonNull
  public final EditText mobile;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText password;

  @NonNull
  public final LinearLayout roleLayout;

  @NonNull
  public final TextView roleText;

  @NonNull
  public final RelativeLayout sizeLayout;

  @NonNull
  public final EditText storageAmount;

  @NonNull
  public final Button submit;

  /**
   * Parameters are sorted by field name, from cancel to submit, not by position on screen. Several
   * neighbouring arguments share a type, such as EditText for designation, email, mobile, name and
   * password. A subclass that passes two of these in the wrong order still compiles but wires the
   * wrong input.
   */
  protected FragmentCreateANewUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancel, LinearLayout dateLayout, TextView dateText, LinearLayout departmentLayout,
      TextView departmentText, EditText designation, EditText email, TextView exist,
      TextView fileSize, TextView header, ImageView imview, EditText mobile, EditText name,
      EditText password, LinearLayout roleLayout, TextView roleText, RelativeLayout sizeLayout,
      EditText storageAmount, Button submit) {
    // Must run before the fields are set. The local field count tells the base class how many
    // observables to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.departmentLayout = departmentLayout;
    this.departmentText = departmentText;
    this.designation = designation;
    this.email = email;
    this.exist = exist;
    this.fileSize = fileSize;
    this.header = header;
    this.imview = imview;
    this.mobile = mobile;
    this.name = name;
    this.password = password;
    this.roleLayout = roleLayout;
    this.roleText = roleText;
    this.sizeLayout = sizeLayout;
    this.storageAmount = storageAmount;
    this.submit = submit;
  }

  @NonNull
  public static FragmentCreateANewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component-taking overload using DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCreateANewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_create_a_new_user. The layout is added to root only when
    // attachToRoot is true, and root otherwise only supplies layout params.
    return ViewDataBinding.<FragmentCreateANewUserBinding>inflateInternal(inflater, R.layout.fragment_create_a_new_user, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateANewUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree, so the caller must add the root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCreateANewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with no parent and attachToRoot false.
    return ViewDataBinding.<FragmentCreateANewUserBinding>inflateInternal(inflater, R.layout.fragment_create_a_new_user, null, false, component);
  }

  /**
   * Expects the root view of an inflated fragment_create_a_new_user tree.
   */
  public static FragmentCreateANewUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateANewUserBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Looks the binding up by layout id and narrows it to this abstract type.
    return (FragmentCreateANewUserBinding)bind(component, view, R.layout.fragment_create_a_new_user);
  }
}
