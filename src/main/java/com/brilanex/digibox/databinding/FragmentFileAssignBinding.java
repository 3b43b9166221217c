package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed views of the fragment_file_assign layout. The assign-file screen: the user search field,
 * the confirm button and the list of users.
 */
public abstract class FragmentFileAssignBinding extends ViewDataBinding {
  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView ivAssignDone;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileAssignBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etEmail, ImageView ivAssignDone, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etEmail = etEmail;
    this.ivAssignDone = ivAssignDone;
    this.recyclerView = recyclerView;
  }
}
