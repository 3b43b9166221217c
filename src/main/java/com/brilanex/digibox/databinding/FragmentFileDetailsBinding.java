/*
 * Holds final, non-null references to the 26 id-bearing views of the file details layout. These
 * cover the toolbar icons (back, edit, download, delete), several alternative preview views, the
 * file facts and the menu rows. Every field is set once, in the protected constructor, from the
 * casts that FragmentFileDetailsBindingImpl makes on its bindings array. The parameter order here
 * fixes the order those casts must follow. Every field is marked non-null, so each of the 26 ids
 * must be present in the layout.
 */
package com.brilanex.digibox.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Typed views of the fragment_file_details layout. The file details screen: the preview area
 * (image, video player, web view), the file facts, the assigned users and the menu rows.
 */
public abstract class FragmentFileDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout dottedPregrssbarLayout;

  /**
   * A PlayerView from the ExoPlayer UI library. It only displays playback, so a player must be
   * attached to it before any video appears.
   */
  @NonNull
  public final PlayerView exoPlayer;

  @NonNull
  public final ImageView fileImage;

  @NonNull
  public final LinearLayout fileResolutionId;

  @NonNull
  public final ImageView fileType;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final ImageView imgVideoViewNew;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDocumentView;

  @NonNull
  public final ImageView ivDocumentViewdumy;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final LinearLayout llActivityLogs;

  @NonNull
  public final LinearLayout llComments;

  @NonNull
  public final LinearLayout llEmbed;

  @NonNull
  public final LinearLayout llFileName;

  @NonNull
  public final LinearLayout llOverview;

  @NonNull
  public final RelativeLayout lvAssignUser;

  /**
   * Despite its name, this is typed as a plain FrameLayout. Callers get only container methods
   * from this field, and no document API.
   */
  @NonNull
  public final FrameLayout pdfView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileResolution;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvUploadDate;

  @NonNull
  public final WebView webView;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected FragmentFileDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, LinearLayout dottedPregrssbarLayout, PlayerView exoPlayer,
      ImageView fileImage, LinearLayout fileResolutionId, ImageView fileType,
      RelativeLayout imageLayout, ImageView imgVideoViewNew, ImageView ivDelete,
      ImageView ivDocumentView, ImageView ivDocumentViewdumy, ImageView ivDownload,
      ImageView ivEdit, LinearLayout llActivityLogs, LinearLayout llComments, LinearLayout llEmbed,
      LinearLayout llFileName, LinearLayout llOverview, RelativeLayout lvAssignUser,
      FrameLayout pdfView, ScrollView scrollView, TextView tvFileName, TextView tvFileResolution,
      TextView tvFileSize, TextView tvUploadDate, WebView webView) {
    // The view fields are assigned only after this base constructor returns, so code running
    // inside ViewDataBinding's constructor cannot see them.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.dottedPregrssbarLayout = dottedPregrssbarLayout;
    this.exoPlayer = exoPlayer;
    this.fileImage = fileImage;
    this.fileResolutionId = fileResolutionId;
    this.fileType = fileType;
    this.imageLayout = imageLayout;
    this.imgVideoViewNew = imgVideoViewNew;
    this.ivDelete = ivDelete;
    this.ivDocumentView = ivDocumentView;
    this.ivDocumentViewdumy = ivDocumentViewdumy;
    this.ivDownload = ivDownload;
    this.ivEdit = ivEdit;
    this.llActivityLogs = llActivityLogs;
    this.llComments = llComments;
    this.llEmbed = llEmbed;
    this.llFileName = llFileName;
    this.llOverview = llOverview;
    this.lvAssignUser = lvAssignUser;
    this.pdfView = pdfView;
    this.scrollView = scrollView;
    this.tvFileName = tvFileName;
    this.tvFileResolution = tvFileResolution;
    this.tvFileSize = tvFileSize;
    this.tvUploadDate = tvUploadDate;
    this.webView = webView;
  }
}
