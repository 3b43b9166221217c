package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Typed views of the fragment_file_edit layout. The edit-file form. tagRecycleview is a
 * FlexboxLayout despite its name: the tag chips are added to it as views.
 */
public abstract class FragmentFileEditBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etFileName;

  @NonNull
  public final TextView etUserCan;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivTagAdd;

  @NonNull
  public final FlexboxLayout tagRecycleview;

  @NonNull
  public final EditText tagsFiled;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, EditText etDescription, EditText etFileName, TextView etUserCan,
      ImageView ivDone, ImageView ivTagAdd, FlexboxLayout tagRecycleview, EditText tagsFiled) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.etDescription = etDescription;
    this.etFileName = etFileName;
    this.etUserCan = etUserCan;
    this.ivDone = ivDone;
    this.ivTagAdd = ivTagAdd;
    this.tagRecycleview = tagRecycleview;
    this.tagsFiled = tagsFiled;
  }
}
