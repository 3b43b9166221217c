package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.R;

/**
 * Typed views of the fragment_file_comments layout. The comments screen, used both by the
 * FileComments activity (through inflate(LayoutInflater)) and by the FileComments fragment.
 * llAttachImage is the preview of a picked attachment.
 */
public abstract class FragmentFileCommentsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final ImageView ivAttach;

  @NonNull
  public final ImageView ivAttachImage;

  @NonNull
  public final ImageView ivAttachImageClear;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final LinearLayout llAttachImage;

  @NonNull
  public final RecyclerView lvComments;

  @NonNull
  public final ImageView userImage;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIcon, EditText etComment, ImageView ivAttach, ImageView ivAttachImage,
      ImageView ivAttachImageClear, ImageView ivSend, LinearLayout llAttachImage,
      RecyclerView lvComments, ImageView userImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIcon = backIcon;
    this.etComment = etComment;
    this.ivAttach = ivAttach;
    this.ivAttachImage = ivAttachImage;
    this.ivAttachImageClear = ivAttachImageClear;
    this.ivSend = ivSend;
    this.llAttachImage = llAttachImage;
    this.lvComments = lvComments;
    this.userImage = userImage;
  }

  @NonNull
  public static FragmentFileCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFileCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFileCommentsBinding>inflateInternal(inflater, R.layout.fragment_file_comments, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, as an activity does before setContentView(binding.getRoot()).
   */
  @NonNull
  public static FragmentFileCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFileCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentFileCommentsBinding>inflateInternal(inflater, R.layout.fragment_file_comments, null, false, component);
  }

  public static FragmentFileCommentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of fragment_file_comments, or the cast to this type fails.
   */
  @Deprecated
  public static FragmentFileCommentsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentFileCommentsBinding)bind(component, view, R.layout.fragment_file_comments);
  }
}
