package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the comment_adapter_layout layout. One comment: the commenter, the time, the text
 * and an optional attachment inside imageCard.
 */
public abstract class CommentAdapterLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView commentImage;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView commentTime;

  @NonNull
  public final ImageView commenterImage;

  @NonNull
  public final TextView commenterName;

  @NonNull
  public final CardView imageCard;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected CommentAdapterLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView commentImage, TextView commentText, TextView commentTime, ImageView commenterImage,
      TextView commenterName, CardView imageCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentImage = commentImage;
    this.commentText = commentText;
    this.commentTime = commentTime;
    this.commenterImage = commenterImage;
    this.commenterName = commenterName;
    this.imageCard = imageCard;
  }
}
