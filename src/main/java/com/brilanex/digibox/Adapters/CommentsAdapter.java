/*
 * Shows a file's comments in a RecyclerView, one data-bound comment_adapter_layout row per
 * FileCommentDataModel. Each bind fills in the name, the text and a formatted time. It then draws
 * either a Picasso-loaded avatar or a letter avatar, and shows the attachment as an image preview
 * or a file-type icon. Tapping the attachment opens image URLs in ViewImageFragement and otherwise
 * downloads the file once storage permission is held.
 */
package com.brilanex.digibox.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Fragement.ViewImageFragement;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.CommentAdapterLayoutBinding;
import com.brilanex.digibox.model.FileCommentDataModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private Context context;
    /**
     * Read by position on every bind; must be non-null, since getItemCount calls size() on it.
     */
    private List<FileCommentDataModel> list;
    public CommentsAdapter(Context context, List<FileCommentDataModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommentAdapterLayoutBinding commentAdapterLayoutBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.comment_adapter_layout, parent, false);
        return new ViewHolder(commentAdapterLayoutBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.commenterName.setText(list.get(position).getUserName());
        holder.binding.commentText.setText(list.get(position).getCommentText());
        // Day, full month name and year, then 12-hour time with an AM/PM marker; the US locale
        // keeps month names and markers in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy | hh:mm aa", Locale.US);
        holder.binding.commentTime.setText(sdf.format(list.get(position).getCommentTime()));
        // Clearing the view and cancelling its pending Picasso request first keeps an earlier
        // row's image from landing on this holder. The literal text "null", in any case, is
        // treated as no image and leaves the view blank.
        if (!TextUtils.isEmpty(list.get(position).getUserImageUrl())) {
            String commenterImage = list.get(position).getUserImageUrl();
            holder.binding.commenterImage.setBackground(null);
            holder.binding.commenterImage.setImageDrawable(null);
            Picasso.with(context).cancelRequest(holder.binding.commenterImage);
            if (!commenterImage.equalsIgnoreCase("null")) {
                Picasso.with(context)
                        .load(commenterImage)
                        .into(holder.binding.commenterImage);
            }
        } else {
            // Fallback avatar: a round background with a bitmap drawn from the first character of
            // the user name, so the name must be non-empty here or substring(0, 1) throws.
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_round_bgn);
            Picasso.with(context).cancelRequest(holder.binding.commenterImage);
            holder.binding.commenterImage.setBackground(drawable);
            holder.binding.commenterImage.setImageBitmap(CommonUtils.textToImage(this.context, list.get(position).getUserName().substring(0, 1)));
        }

        // Captured for the click handler; the listener is attached before the attachment block,
        // whose early returns would otherwise skip it.
        String fileUrl = list.get(position).getAttachImageUrl();
        holder.binding.imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isSharedFile = "";
                if (isSharedFile
                        .equalsIgnoreCase("")) {

                    // A URL containing any image extension as a substring opens in
                    // ViewImageFragement and the tap ends there; anything else falls through to
                    // the download path.
                    for (String type : Constants.IMAGE_EXTENSION_TYPES) {

                        if (fileUrl.contains(type)) {
                            String imgUrl = list.get(position).getAttachImageUrl();
                            CommonUtils.addFragment(CommonUtils.getActFragManger(context),
                                    ViewImageFragement.newInstance(imgUrl, ""), R.id.container);
                            return;
                        }
                    }
                }

                // Otherwise check storage permission when tapping download.
                if (context.getPackageManager().checkPermission(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager
                        .PERMISSION_GRANTED) {
                    CommonUtils.startDownload(context, fileUrl);
                } else {
                    // The cast requires context to be an Activity, and the request uses code 0.
                    // The download does not start when permission is later granted, so the user
                    // must tap again; below API 23 nothing is requested.
                    int PERMISSION_ALL = 0;
                    String[] PERMISSIONS = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((Activity) context).requestPermissions(PERMISSIONS, PERMISSION_ALL);
                    }
                }
            }
        });

        // Each extension group is checked in this order by substring match against the whole URL,
        // and the first hit ends onBindViewHolder. Only images load an actual preview; the other
        // kinds set a fixed background icon, with no_preview_available_thm when nothing matches.
        if (!TextUtils.isEmpty(list.get(position).getAttachImageUrl())) {
            holder.binding.commentImage.setVisibility(View.VISIBLE);
            // Cancels and clears first so a previous row's preview or icon is not left on this
            // holder.
            Picasso.with(context).cancelRequest(holder.binding.commentImage);
            holder.binding.commentImage.setImageDrawable(null);
            holder.binding.commentImage.setBackgroundDrawable(null);
            list.get(position).getAttachImageUrl();
            String imageUrl = list.get(position).getAttachImageUrl();
            for (String type : Constants.IMAGE_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    Picasso.with(context)
                            .load(imageUrl)
                            .into(holder.binding.commentImage);
                    return;
                }
            }
            for (String type : Constants.VIDEO_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.play_button));
                    return;
                }
            }
            for (String type : Constants.EXCEL_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.excel));
                    return;
                }
            }
            for (String type : Constants.PDF_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pdf));
                    return;
                }
            }
            for (String type : Constants.POWER_POINT_EXTENSION_TPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ppt));
                    return;
                }
            }
            for (String type : Constants.ZIP_FILE_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zip_img));
                    return;
                }
            }
            for (String type : Constants.DOC_EXTENSION_TYPES) {
                if (imageUrl.contains(type)) {
                    holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.word_doc));
                    return;
                }
            }

            holder.binding.commentImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_preview_available_thm));
        } else {
            // With no attachment the preview is hidden entirely rather than left empty.
            holder.binding.commentImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Generated binding for comment_adapter_layout, giving direct access to the row's views
         * without findViewById.
         */
        CommentAdapterLayoutBinding binding;

        public ViewHolder(CommentAdapterLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
