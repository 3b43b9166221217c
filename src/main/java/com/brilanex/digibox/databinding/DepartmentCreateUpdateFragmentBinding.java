package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the department_create_update_fragment layout. The add/edit department form. exist
 * is the "already exists" message, hidden until the server reports it.
 */
public abstract class DepartmentCreateUpdateFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button cancel;

  @NonNull
  public final EditText departmentName;

  @NonNull
  public final TextView exist;

  @NonNull
  public final TextView headName;

  @NonNull
  public final Button submit;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected DepartmentCreateUpdateFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button cancel, EditText departmentName, TextView exist,
      TextView headName, Button submit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.departmentName = departmentName;
    this.exist = exist;
    this.headName = headName;
    this.submit = submit;
  }
}
