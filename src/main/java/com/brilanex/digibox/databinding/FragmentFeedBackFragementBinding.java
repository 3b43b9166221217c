/*
 * Holds the views of the fragment_feed_back_fragement layout: three EditTexts, two images, three
 * LinearLayouts and a button. The static inflate overloads create the layout through
 * ViewDataBinding, and the bind overloads wrap an existing view. Each overload falls back to
 * DataBindingUtil's default component when none is given. A subclass locates the views and passes
 * them to the protected constructor, which stores them in public final fields.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

/**
 * Abstract because the view lookup belongs to a subclass. Each field is set exactly once.
 */
public abstract class FragmentFeedBackFragementBinding extends ViewDataBinding {
  @NonNull
  public final EditText categorytext;

  @NonNull
  public final EditText feed;

  @NonNull
  public final ImageView imview;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout linearlayout;

  @NonNull
  public final LinearLayout llEmbedAssets;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout optionBar;

  @NonNull
  public final EditText spaceName;

  /**
   * Parameters are ordered by field name (categorytext, feed, imview, ...). Callers must follow
   * this order, because categorytext, feed and spaceName share the EditText type and a swap would
   * still compile.
   */
  protected FragmentFeedBackFragementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText categorytext, EditText feed, ImageView imview,
      ImageView ivBack, LinearLayout linearlayout, LinearLayout llEmbedAssets, Button loginButton,
      LinearLayout optionBar, EditText spaceName) {
    // Sets up the base binding before the view references are saved.
    super(_bindingComponent, _root, _localFieldCount);
    this.categorytext = categorytext;
    this.feed = feed;
    this.imview = imview;
    this.ivBack = ivBack;
    this.linearlayout = linearlayout;
    this.llEmbedAssets = llEmbedAssets;
    this.loginButton = loginButton;
    this.optionBar = optionBar;
    this.spaceName = spaceName;
  }

  @NonNull
  public static FragmentFeedBackFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFeedBackFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_feed_back_fragement. The result is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<FragmentFeedBackFragementBinding>inflateInternal(inflater, R.layout.fragment_feed_back_fragement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFeedBackFragementBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a tree with no parent, which the caller must attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFeedBackFragementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null parent and attachToRoot false.
    return ViewDataBinding.<FragmentFeedBackFragementBinding>inflateInternal(inflater, R.layout.fragment_feed_back_fragement, null, false, component);
  }

  public static FragmentFeedBackFragementBinding bind(@NonNull View view) {
    // view is expected to be the root of an inflated fragment_feed_back_fragement tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFeedBackFragementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds the binding through the layout id and narrows it to this abstract type.
    return (FragmentFeedBackFragementBinding)bind(component, view, R.layout.fragment_feed_back_fragement);
  }
}
