package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the fragment_file_embed layout. The embed screen: the public/private choice and,
 * for public files, the link with its copy button.
 */
public abstract class FragmentFileEmbedBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout assetEmbedLink;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final TextView privatePublicFileMode;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioPrivate;

  @NonNull
  public final RadioButton radioPublic;

  @NonNull
  public final TextView tvLink;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileEmbedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout assetEmbedLink, ImageView ivBack, ImageView ivCopy,
      TextView privatePublicFileMode, RadioGroup radioGroup, RadioButton radioPrivate,
      RadioButton radioPublic, TextView tvLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetEmbedLink = assetEmbedLink;
    this.ivBack = ivBack;
    this.ivCopy = ivCopy;
    this.privatePublicFileMode = privatePublicFileMode;
    this.radioGroup = radioGroup;
    this.radioPrivate = radioPrivate;
    this.radioPublic = radioPublic;
    this.tvLink = tvLink;
  }
}
