/*
 * Exposes final, non-null references to the ten id-bearing views of the activity log layout, so
 * screen code can reach them without findViewById. Each field is assigned once, in the protected
 * constructor, from views that FragmentFileActivityLogsBindingImpl casts out of its bindings
 * array. The final modifier keeps each reference fixed for the binding's life. The views form
 * three matching groups (viewed, downloaded and comments), each with a people-count TextView, a
 * time TextView and a RelativeLayout, plus the back icon.
 */
package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the fragment_file_activity_logs layout. The activity log of one file: viewed,
 * downloaded and commented sections. The lv* RelativeLayouts receive the overlapping avatars from
 * CommonUtils.designOverlap.
 */
public abstract class FragmentFileActivityLogsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  /**
   * This field is a RelativeLayout, while FragmentFileCommentsBinding has a RecyclerView field
   * with the same name; each binding casts the view found in its own layout.
   */
  @NonNull
  public final RelativeLayout lvComments;

  @NonNull
  public final RelativeLayout lvFileDownloaded;

  @NonNull
  public final RelativeLayout lvFileViewed;

  @NonNull
  public final TextView tvCommentsPeopleCount;

  @NonNull
  public final TextView tvCommentsTime;

  @NonNull
  public final TextView tvFileDownloadedPeopleCount;

  @NonNull
  public final TextView tvFileDownloadedTime;

  @NonNull
  public final TextView tvFileViewedPeopleCount;

  @NonNull
  public final TextView tvFileViewedTime;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileActivityLogsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivBack, RelativeLayout lvComments,
      RelativeLayout lvFileDownloaded, RelativeLayout lvFileViewed, TextView tvCommentsPeopleCount,
      TextView tvCommentsTime, TextView tvFileDownloadedPeopleCount, TextView tvFileDownloadedTime,
      TextView tvFileViewedPeopleCount, TextView tvFileViewedTime) {
    // The base class is set up before any view field is assigned. The Impl passes 0 as the local
    // field count, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.lvComments = lvComments;
    this.lvFileDownloaded = lvFileDownloaded;
    this.lvFileViewed = lvFileViewed;
    this.tvCommentsPeopleCount = tvCommentsPeopleCount;
    this.tvCommentsTime = tvCommentsTime;
    this.tvFileDownloadedPeopleCount = tvFileDownloadedPeopleCount;
    this.tvFileDownloadedTime = tvFileDownloadedTime;
    this.tvFileViewedPeopleCount = tvFileViewedPeopleCount;
    this.tvFileViewedTime = tvFileViewedTime;
  }
}
