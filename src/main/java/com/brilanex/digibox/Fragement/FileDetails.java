/*
 * Shows the detail page for one file and routes the user to its sub-pages. onViewCreated sends two
 * API requests. The overview callback fills in the name, size, date and resolution, picks a
 * preview from the file extension, sets whether download is enabled and logs a view. The
 * assigned-users callback draws up to four avatars and an add button. Click handlers open the
 * sub-pages, the comments activity, a delete dialog or a download. The state they share is
 * fileUrl, pdfUrl, the request field that the overview fills and the download log reuses, the
 * ExoPlayer that is stopped before each navigation and released with the view, and the static
 * refreshFrag that is refreshed after a delete.
 */
package com.brilanex.digibox.Fragement;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Activity.FileComments;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.databinding.FragmentFileDetailsBinding;
import com.brilanex.digibox.listner.AdapterItemClicks;
import com.brilanex.digibox.model.AssignedUserDataModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileDetails extends Fragment implements View.OnClickListener, AdapterItemClicks {

    /**
     * Created only when the user taps the video placeholder, and replaced on each later tap. Every
     * navigation stops it, and onDestroyView releases it and sets it back to null.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Logcat tag, taken from the runtime class name.
     */
    private String TAG = getClass().getName();
    private FragmentFileDetailsBinding binding;
    /**
     * The overview callback sets fileUrl and pdfUrl from the same path_location value.
     * fileExtension is the server file_type with a leading dot, so "pdf" becomes ".pdf".
     */
    private String fileId, folderId, fileUrl, fileExtension, pdfUrl;
    /**
     * Static, so every instance shares it and the most recent newInstance call decides which
     * fragment is refreshed after a delete.
     */
    static Fragment refreshFrag;
    private String ownerId;
    /**
     * The overview callback fills this with file_id, any_other, log_type and folder_id, and the
     * download click later sends the same object again. Because addProperty replaces an existing
     * member, only log_type changes, to file_downloaded.
     */
    private JsonObject request = new JsonObject();
    /**
     * Rebuilt on every overview entry. The scroll listener and the add-user button both need it,
     * so it must exist before either of them runs.
     */
    private MediaController mediaController;
    /**
     * Dismissed and cleared in the Picasso success callback only if it is non-null at that point.
     */
    private ProgressDialog mProgress;

    /**
     * Packs the three ids into the argument bundle so they survive fragment recreation.
     * refreshFragment goes into the static field instead, because a Fragment cannot be stored in a
     * Bundle.
     */
    public static FileDetails newInstance(String fileId, String folderId, String ownerId, Fragment refreshFrgment) {
        FileDetails fragement = new FileDetails();
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        args.putString("folder_id", folderId);
        args.putString("ownerId", ownerId);
        fragement.setArguments(args);
        refreshFrag = refreshFrgment;
        return fragement;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, all three ids stay null. Later calls such as Integer.parseInt(fileId)
        // would then throw.
        if (getArguments() != null) {
            fileId = getArguments().getString("file_id");
            folderId = getArguments().getString("folder_id");
            ownerId = getArguments().getString("ownerId");
        }
    }

    /**
     * Taken from the overview response and passed to the full-screen image viewer. It stays empty
     * until that response arrives.
     */
    private String fileDescription = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Data binding inflation. The binding field must stay set for as long as the view exists,
        // because the API callbacks write to it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_details, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These listeners are registered before the overview request, so the setClickable(false)
        // that the overview later applies to ivDownload still takes effect. setOnClickListener
        // only makes a view clickable at the moment it is called.
        binding.llOverview.setOnClickListener(this);
        binding.llFileName.setOnClickListener(this);
        binding.llActivityLogs.setOnClickListener(this);
        binding.llComments.setOnClickListener(this);
        binding.llEmbed.setOnClickListener(this);
        binding.ivDelete.setOnClickListener(this);
        binding.ivDownload.setOnClickListener(this);
        binding.ivEdit.setOnClickListener(this);
        binding.back.setOnClickListener(this);

        // Opens the image viewer with the current fileUrl. For zip and unknown types the overview
        // makes this view non-clickable, so the tap does nothing.
        binding.ivDocumentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), ViewImageFragement.newInstance(fileUrl, fileDescription), R.id.container);
            }
        });
        // A local object that shadows the request field. It carries only file_id and is shared by
        // both API calls below.
        JsonObject request = new JsonObject();
        request.addProperty("file_id", fileId);

        // The overview callback closes this dialog on success, error or failure. The
        // assigned-users callback never touches it.
        CommonUtils.openDialog(getActivity());
        ApiUtils.fileOverview(getActivity(), request, new FileOverViewResponse(getActivity()));
        ApiUtils.fileAssignedUsers(getActivity(), request, new FileAssignedUsersResponse(getActivity()));
    }

    @Override
    public void onClick(View v) {
        // Stops playback first on every click, so video does not keep playing behind the fragment
        // that is added on top.
        stopVideo();
        if (v == binding.llOverview) {
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), FileOverview.newInstance(fileId, folderId), R.id.container);
        } else if (v == binding.llEmbed) {
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), FileEmbed.newInstance(fileId, folderId, fileUrl), R.id.container);
        } else if (v == binding.llActivityLogs) {
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), FileActivityLogs.newInstance(fileId, folderId), R.id.container);
        } else if (v == binding.llComments) {
            // Comments open in a separate activity rather than in the fragment container, and
            // receive the same two ids.
            Intent intent = new Intent(getActivity(), FileComments.class);
            intent.putExtra("file_id", fileId);
            intent.putExtra("folder_id", folderId);
            getActivity().startActivity(intent);
        } else if (v == binding.ivEdit) {
            // Passes this fragment to the edit screen, as the assign-user screen also receives it.
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), FileEdit.newInstance(fileId, folderId, this), R.id.container);
        } else if (v == binding.ivDelete) {
            // Deleting is offered only when the stored user id matches ownerId, compared without
            // regard to case. Any other user gets a permission toast instead.
            String userId = CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
            if (userId.equalsIgnoreCase(ownerId)) {
                // Final, so the delete button's anonymous listener can capture it.
                final JsonObject request = new JsonObject();
                request.addProperty("file_id", fileId);
                // custom dialog
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custome_delete_restore_dialog);

                Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);

                Button deleteBtn = (Button) dialog.findViewById(R.id.delete);

                TextView heading = (TextView) dialog.findViewById(R.id.heading);
                TextView message = (TextView) dialog.findViewById(R.id.message);

                heading.setText(getActivity().getResources().getString(R.string.Are_you_sure));

                message.setText(getActivity().getResources().getString(R.string.delete_dialog_messge));

                cancelBtn.setText(getActivity().getResources().getString(R.string.cancel));
                deleteBtn.setText(getActivity().getResources().getString(R.string.delete));

                dialog.show();

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request is sent. DeleteFileResponse handles
                        // the result.
                        dialog.dismiss();
                        ApiUtils.deleteFile(getActivity(), request, new DeleteFileResponse(getActivity()));
                    }
                });
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delete_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (v == binding.back) {
            // Removes only this fragment, which reveals whatever lies beneath it in the container.
            CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), this);
        } else if (v == binding.ivDownload) {
            PackageManager pm = getActivity().getPackageManager();
            // Checks the permission through PackageManager. Below API 23 it is granted at install,
            // so the request branch only runs on newer devices.
            int hasPerm = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.startDownload(getActivity(), fileUrl);
                request.addProperty("log_type", "file_downloaded");
                // Logs the download by reusing the request field, which already holds the file
                // fields if the overview has loaded.
                ApiUtils.setUserLog(getActivity(), request, new UpdateFileDetails(getActivity()));
            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Runtime permission requests exist only from API 23 on. The download does not
                // retry by itself once permission is granted, so the user must tap again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getActivity().requestPermissions(permissions, 0);
                }
            }
        }
    }

    @Override
    public void onClick(int pos) {
        stopVideo();
        CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssignUserFragement(Integer.parseInt(fileId),
                Integer.parseInt(folderId), Constants.FILE,
                this, new ArrayList<>()), R.id.container);
    }

    /**
     * Adapter callback with a payload. It has no effect here.
     */
    @Override
    public void onClick(int pos, Object obj) {

    }

    /**
     * Draws the row of assigned-user avatars in lvAssignUser, followed by a round add button that
     * opens the assign-user screen.
     */
    private class FileAssignedUsersResponse extends APICallback<JsonObject> {

        public FileAssignedUsersResponse(Context con) {
            super(con);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject res = new JSONObject(response.body().toString());
                // If "data" is missing, alls is null and the loop throws. The catch below logs the
                // error and neither avatars nor the add button are drawn.
                JSONArray alls = res.optJSONArray("data");
                List<AssignedUserDataModel> model = new ArrayList<>();
                for (int j = 0; j < alls.length(); j++) {
                    // Only indexes 0 to 3 are drawn, so at most four avatars appear however many
                    // users come back. The total count is still passed to designOverlap.
                    if (j <= 3) {
                        AssignedUserDataModel assignedUserDataModel = new AssignedUserDataModel();
                        assignedUserDataModel.setImageUrl(alls.optJSONObject(j).optString("image_path"));
                        assignedUserDataModel.setName(alls.optJSONObject(j).optString("fname"));
                        assignedUserDataModel.setEmail(alls.optJSONObject(j).optString("email"));
                        model.add(assignedUserDataModel);
                        // The index and the total let CommonUtils place each image in the
                        // overlapping row.
                        CommonUtils.designOverlap(getActivity(), binding.lvAssignUser, alls.optJSONObject(j).optString("image_path"), j, alls.length());
                    }
                }
                // The add button is built in code rather than in the layout, so its left margin
                // can follow the number of avatars.
                CircleImageView circleImageView = new CircleImageView(getActivity());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.width),
                        (int) getActivity().getResources().getDimension(R.dimen.height));
                // Each avatar takes 85 px of offset, and the offset stops at four. Two users give
                // 2 × 85 = 170, while four or more give 340 = 4 × 85.
                if (alls.length() >= 4) {
                    layoutParams.setMargins(340, 0, 0, 0);
                } else {
                    layoutParams.setMargins(alls.length() * 85, 0, 0, 0);
                }
                // Uses the deprecated single-argument getDrawable, which loads with the activity
                // theme.
                Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.add);
                circleImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
                circleImageView.setImageDrawable(myDrawable);
                circleImageView.setPadding(40, 40, 40, 40);
                circleImageView.setLayoutParams(layoutParams);
                circleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blanks the page and pauses the web view, which also pauses JavaScript
                        // timers for every WebView in the process. onResume and onDestroyView
                        // resume them.
                        binding.webView.onPause();
                        binding.webView.loadUrl("about:blank");
                        binding.webView.pauseTimers();
                        stopVideo();
                        if (mediaController != null)
                            mediaController.setVisibility(View.GONE);
                        CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssignUserFragement(Integer.parseInt(fileId), Integer.parseInt(folderId),
                                Constants.FILE,
                                FileDetails.this, new ArrayList<>()), R.id.container);
                    }
                });
                // Appended after the avatars, so it sits at the end of the row.
                binding.lvAssignUser.addView(circleImageView);
            } catch (Exception e) {
                Log.e(TAG, "Error in assigned users api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in assigned users api", t);
        }
    }

    /**
     * Callback for the user-log requests. Both the success and the failure result are discarded.
     */
    private class UpdateFileDetails extends APICallback<JsonObject> {

        public UpdateFileDetails(Context con) {
            super(con);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
        }
    }

    /**
     * On success, closes this page and refreshes the fragment saved by newInstance, so the file
     * list no longer shows the deleted file.
     */
    private class DeleteFileResponse extends APICallback<JsonObject> {

        public DeleteFileResponse(Context con) {
            super(con);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Any exception while updating the UI is caught and logged, so the callback never
            // throws.
            try {
                Toast.makeText(getActivity(), "File Deleted", Toast.LENGTH_SHORT).show();
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), FileDetails.this);
                // Runs after this fragment's removal and uses the static refreshFrag. If
                // newInstance was last called with a different refresh target, that target is the
                // one refreshed.
                CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), refreshFrag);

            } catch (Exception e) {
                Log.e(TAG, "Error in delete file api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG, "Failure in delete file api", t);
        }
    }

    /**
     * Fills the page from the file overview response, chooses a preview from the file extension
     * and sends a file_details log for each entry.
     */
    private class FileOverViewResponse extends APICallback<JsonObject> {

        /**
         * Counts reloads of an empty viewer page. It lives on the callback object, so every
         * WebViewClient that this callback creates shares it.
         */
        int reloadCount = 0;

        public FileOverViewResponse(Context con) {
            super(con);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Closes the loading dialog before parsing, so a parse error does not leave it open.
            CommonUtils.closeDialog(getActivity());

            try {
                JSONObject res = new JSONObject(response.body().toString());
                JSONArray alls = res.optJSONArray("data");
                // Each entry writes to the same views and fields, so when more than one entry
                // arrives the last one wins. Each entry also sends its own log.
                for (int j = 0; j < alls.length(); j++) {
                    binding.tvFileName.setText(alls.optJSONObject(j).optString("file_title"));
                    // Server width and height, for example "1920 x 1080". For images it is later
                    // replaced with the loaded drawable's size.
                    binding.tvFileResolution.setText(alls.optJSONObject(j).optInt("width") + " x " + alls.optJSONObject(j).optInt("height"));

                    // Turns the byte count into a number and unit pair, shown as "size unit".
                    CommonUtils.Storage storage = CommonUtils.getDifferentFileSizeFormat(getActivity(), alls.optJSONObject(j).optLong("size"));
                    binding.tvFileSize.setText(storage.getSize() + " " + storage.getUnit());

                    /**
                     * Date Conversion
                     */
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String dateCreated = alls.optJSONObject(j).optString("modified_datetime");
                    // modified_datetime has a T between the date and the time. Replacing it with a
                    // space lets the pattern parse it, and the result is shown as full month name,
                    // day and year. A value that fails to parse throws ParseException, which the
                    // outer catch logs.
                    Date d = sdf.parse(dateCreated.replace("T", " "));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    String reformattedStr = sdf2.format(d);
                    binding.tvUploadDate.setText(reformattedStr);
                    // Read before the preview is chosen. 0 disables download for anyone but the
                    // creator.
                    int downloadable = alls.getJSONObject(j).optInt("is_downloadable");
                    String createdById = alls.getJSONObject(j).optString("created_by_id");

                    // Hides every preview container first, so only the branch for the matched
                    // extension makes its own view visible.
                    binding.pdfView.setVisibility(View.GONE);
                    binding.ivDocumentView.setVisibility(View.GONE);
                    binding.imageLayout.setVisibility(View.GONE);
                    binding.webView.setVisibility(View.GONE);
                    binding.fileResolutionId.setVisibility(View.GONE);
                    fileUrl = alls.optJSONObject(j).optString("path_location");
                    fileDescription = alls.optJSONObject(j).optString("file_description");
                    pdfUrl = alls.optJSONObject(j).optString("path_location");
                    // The extension sets in Constants are checked with this dotted form, so they
                    // must hold entries such as ".pdf".
                    fileExtension = "." + alls.optJSONObject(j).optString("file_type");
                    // JavaScript and DOM storage are enabled for the embedded document viewer
                    // pages loaded below.
                    binding.webView.getSettings().setJavaScriptEnabled(true);
                    binding.webView.getSettings().setDomStorageEnabled(true);
                    binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


                    // With an empty creator id the download button keeps its current state. The
                    // creator can always download, and other users only when is_downloadable is
                    // non-zero.
                    if (createdById != null && !TextUtils.isEmpty(createdById)) {
                        if (createdById.equalsIgnoreCase(CommonUtils.fetchPreference(getActivity(), PrefKey.ID))) {
                            binding.ivDownload.setClickable(true);
                            binding.ivDownload.setImageDrawable(getActivity().getResources().
                                    getDrawable(R.drawable.download_original));
                        } else {
                            if (downloadable == 0) {
                                binding.ivDownload.setClickable(false);
                                binding.ivDownload.setImageDrawable(getActivity().getResources().
                                        getDrawable(R.drawable.download_gray));

                            } else {
                                binding.ivDownload.setClickable(true);
                                binding.ivDownload.setImageDrawable(getActivity().getResources().
                                        getDrawable(R.drawable.download_original));
                            }
                        }
                    }
                    // Branches are tested in order, and the first set that contains the extension
                    // decides the preview. An extension found in no set falls through to the
                    // no-preview case.
                    if (Constants.IMAGE_EXTENSION_TYPES.contains(fileExtension)) {

                        binding.dottedPregrssbarLayout.setVisibility(View.VISIBLE);
                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.jpg_extension));
                        binding.ivDocumentView.setVisibility(View.VISIBLE);
                        binding.imageLayout.setVisibility(View.VISIBLE);
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.fileResolutionId.setVisibility(View.VISIBLE);
                        // Glide loads the image into the visible view while showing a placeholder.
                        // Returning false from both listener methods lets Glide still set the
                        // result or error drawable itself.
                        Glide.with(getActivity()).load(fileUrl).centerCrop().placeholder(R.drawable.ic_image).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                                if (binding.ivDocumentView.getDrawable() != null) {
                                    int drawableWidth = binding.ivDocumentView.getDrawable().getIntrinsicWidth();
                                    int drawableHeight = binding.ivDocumentView.getDrawable().getIntrinsicHeight();
                                    binding.tvFileResolution.setText(String.valueOf(drawableWidth) + " X " + String.valueOf(drawableHeight));
                                }

                                return false;
                            }
                        }).into(binding.ivDocumentView);

                        // Loads the same URL again into a second view. Its success callback makes
                        // the image layout visible and updates the resolution from
                        // ivDocumentView's drawable.
                        Picasso.with(getContext()).load(fileUrl).into(binding.ivDocumentViewdumy, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Clears the field after dismissing, so a second success cannot
                                // dismiss it twice.
                                if (mProgress != null) {
                                    mProgress.dismiss();
                                    mProgress = null;
                                }
                                binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                                binding.ivDocumentView.setVisibility(View.VISIBLE);
                                binding.imageLayout.setVisibility(View.VISIBLE);
                                binding.imgVideoViewNew.setVisibility(View.GONE);
                                binding.fileResolutionId.setVisibility(View.VISIBLE);

                                if (binding.ivDocumentView.getDrawable() != null) {
                                    int drawableWidth = binding.ivDocumentView.getDrawable().getIntrinsicWidth();
                                    int drawableHeight = binding.ivDocumentView.getDrawable().getIntrinsicHeight();
                                    binding.tvFileResolution.setText(String.valueOf(drawableWidth) + " X " + String.valueOf(drawableHeight));
                                }

                            }

                            @Override
                            public void onError() {

                            }
                        });

                    } else if (Constants.VIDEO_EXTENSION_TYPES.contains(fileExtension)) {

                        // Video shows only a placeholder icon. The player is built when the user
                        // taps it, so nothing streams until then.
                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_video));

                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_video));
                        binding.imageLayout.setVisibility(View.VISIBLE);
                        binding.ivDocumentView.setVisibility(View.GONE);
                        binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                        binding.webView.setVisibility(View.GONE);
                        binding.exoPlayer.setVisibility(View.GONE);
                        binding.imgVideoViewNew.setVisibility(View.VISIBLE);
                        binding.imgVideoViewNew.setImageResource(R.drawable.ic_video);
                        binding.imgVideoViewNew.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Swaps the placeholder for the player view before building the
                                // player, so the view is in place when playback starts.
                                binding.imgVideoViewNew.setVisibility(View.GONE);
                                binding.exoPlayer.setVisibility(View.VISIBLE);
                                try {
                                    // Releases any earlier player before creating a new one, so
                                    // repeated taps do not leave several decoders holding
                                    // resources.
                                    if (exoPlayer != null)
                                        exoPlayer.release();
                                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
                                    exoPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);

                                    // pdfUrl holds the same path_location as fileUrl. It is
                                    // streamed over HTTP with a progressive extractor source, and
                                    // the two null arguments mean there is no event handler or
                                    // listener.
                                    Uri videoURI = Uri.parse(pdfUrl);
                                    String userAgent = "exoplayer_video";
                                    DefaultHttpDataSourceFactory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
                                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(videoURI, mediaDataSourceFactory, extractorsFactory, null, null);
                                    binding.exoPlayer.setPlayer(exoPlayer);
                                    exoPlayer.prepare(mediaSource);
                                    exoPlayer.setPlayWhenReady(true);
                                } catch (Exception e) {

                                }
                            }
                        });

                        binding.tvFileResolution.setVisibility(View.GONE);
                    } else if (Constants.EXCEL_EXTENSION_TYPES.contains(fileExtension)) {
                        binding.dottedPregrssbarLayout.setVisibility(View.VISIBLE);

                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_excel));

                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_excel));
                        binding.imgVideoViewNew.setVisibility(View.GONE);

                        binding.exoPlayer.setVisibility(View.GONE);
                        // Excel and PowerPoint make the web view visible at once. PDF and doc
                        // leave it hidden until onPageFinished sees a page with a title.
                        binding.webView.setVisibility(View.VISIBLE);
                        String url = pdfUrl;
                        url = CommonUtils.decodeUrl(url);
                        // Wraps the file URL in the Google Docs gview embed URL, so the web view
                        // renders the document without a native viewer.
                        binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        binding.tvFileResolution.setVisibility(View.GONE);

                    } else if (Constants.PDF_EXTENSION_TYPES.contains(fileExtension)) {
                        binding.dottedPregrssbarLayout.setVisibility(View.VISIBLE);

                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_pdf));

                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_pdf));
                        binding.imageLayout.setVisibility(View.GONE);
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.exoPlayer.setVisibility(View.GONE);
                        // Hidden here even though the document loads. The onPageFinished handler
                        // below reveals it once the page has a title.
                        binding.webView.setVisibility(View.GONE);
                        String url = pdfUrl;
                        url = CommonUtils.decodeUrl(url);
                        binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        binding.tvFileResolution.setVisibility(View.GONE);
                    } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(fileExtension)) {

                        binding.dottedPregrssbarLayout.setVisibility(View.VISIBLE);
                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_ppt));
                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_ppt));
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.exoPlayer.setVisibility(View.GONE);
                        binding.webView.setVisibility(View.VISIBLE);
                        String url = pdfUrl;
                        url = CommonUtils.decodeUrl(url);
                        binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        binding.tvFileResolution.setVisibility(View.GONE);

                    } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(fileExtension)) {
                        // Zip files get a static icon with no progress layout. The icon is made
                        // non-clickable, so tapping it does not open the image viewer.
                        binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                        binding.webView.setVisibility(View.GONE);
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.ivDocumentView.setVisibility(View.VISIBLE);
                        binding.imageLayout.setVisibility(View.VISIBLE);
                        binding.ivDocumentView.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_zip));
                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_zip));
                        binding.ivDocumentView.setClickable(false);
                    } else if (Constants.DOC_EXTENSION_TYPES.contains(fileExtension)) {
                        // Unlike the other web branches, doc leaves webView in the GONE state set
                        // above, so only onPageFinished can make it visible.
                        binding.dottedPregrssbarLayout.setVisibility(View.VISIBLE);
                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_doc));
                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_doc));
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.exoPlayer.setVisibility(View.GONE);
                        String url = pdfUrl;
                        url = CommonUtils.decodeUrl(url);
                        binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                        binding.tvFileResolution.setVisibility(View.GONE);

                    } else {
                        // Fallback for any extension not found in a set. It shows a non-clickable
                        // no-preview icon and hides the resolution row.
                        binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                        binding.fileType.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_no_preview));
                        binding.fileImage.setImageDrawable(getActivity().getResources().
                                getDrawable(R.drawable.ic_no_preview));
                        binding.ivDocumentView.setVisibility(View.VISIBLE);
                        binding.imageLayout.setVisibility(View.VISIBLE);
                        binding.imgVideoViewNew.setVisibility(View.GONE);
                        binding.fileResolutionId.setVisibility(View.GONE);
                        binding.ivDocumentView.setClickable(false);
                        binding.ivDocumentView.setImageResource(R.drawable.ic_no_preview);

                    }

                    // show is overridden so that every call, whatever timeout it asks for, keeps
                    // the controller up for only 1000 ms.
                    mediaController = new MediaController(getActivity(), false) {
                        @Override
                        public void show(int timeout) {
                            super.show(1000);
                        }
                    };
                    if (mediaController != null)
                        mediaController.setVisibility(View.VISIBLE);

                    // Hides the controller on every scroll of the page. A new listener is added
                    // for each response entry.
                    binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            mediaController.hide();
                        }
                    });
                    // A new client is created for each entry, but all of them share reloadCount
                    // from the enclosing callback.
                    binding.webView.setWebViewClient(new WebViewClient() {

                        // Logs each navigation and keeps the default handling.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.e("load url", url);
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            System.out.println(error);
                            super.onReceivedError(view, request, error);
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Traced through the code: the first seven empty-title finishes raise
                            // reloadCount from 1 to 7 and reload each time. The eighth empty
                            // finish finds 7, shows the no-preview icon and resets the count. Any
                            // page with a title resets the count and shows the web view.
                            Log.e("PageLoading finished  ", url);
                            // The viewer sometimes loads an empty page; retry a few times before showing no preview
                            if (reloadCount >= 7) {
                                binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                                binding.webView.setVisibility(View.GONE);
                                binding.imgVideoViewNew.setVisibility(View.GONE);
                                binding.ivDocumentView.setVisibility(View.VISIBLE);
                                binding.imageLayout.setVisibility(View.VISIBLE);
                                binding.ivDocumentView.setImageDrawable(getActivity().getResources().
                                        getDrawable(R.drawable.ic_no_preview));
                                reloadCount = 0;
                            } else {
                                // An empty title is taken to mean the viewer returned a blank
                                // page. getTitle can return null, which would throw here.
                                if (view.getTitle().equals("")) {
                                    reloadCount++;
                                    view.reload();

                                } else {
                                    reloadCount = 0;
                                    binding.dottedPregrssbarLayout.setVisibility(View.GONE);
                                    binding.webView.setVisibility(View.VISIBLE);
                                }
                            }
                            // The super call runs after the retry logic on every path.
                            super.onPageFinished(view, url);
                        }

                    });
                    binding.webView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Stops parent views such as the ScrollView from taking the gesture,
                            // so the document scrolls inside the web view. Returning false still
                            // lets the web view handle the event.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    // Only logs load progress and the final URL at 100 percent.
                    binding.webView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            Log.e("Progress changed::", "" + progress);
                            if (progress == 100) {
                                Log.e("Progress Done 100%::", "" + progress);
                                Log.e("Original Url", view.getUrl());
                            }
                        }
                    });
                    // Writes into the shared request field, which the download click also sends.
                    // any_other carries the file title.
                    request.addProperty("file_id", fileId);
                    request.addProperty("any_other", alls.optJSONObject(j).optString("file_title"));
                    request.addProperty("log_type", "file_details");
                    request.addProperty("folder_id", folderId);
                    ApiUtils.setUserLog(getActivity(), request, new UpdateFileDetails(getActivity()));

                }
            } catch (Exception e) {
                Log.e(TAG, "Error in overview api", e);
            }
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
            // Reads the message from the error body and shows it as a toast, after closing the
            // loading dialog.
            JSONObject res = new JSONObject(response.body().toString());
            Toast.makeText(getActivity(), res.optString("message"), Toast.LENGTH_SHORT).show();


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // On a network failure the dialog is closed and the failure is only logged, so the
            // page stays empty.
            CommonUtils.closeDialog(getActivity());
            Log.e(TAG, "Failure in overview api", t);
        }
    }

    /**
     * Pauses playback and then stops it, keeping the player so it can be prepared again.
     * Exceptions are printed and not passed on, so callers never need a try block.
     */
    void stopVideo() {
        if (exoPlayer != null) {
            try {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same stop sequence as stopVideo, so nothing plays while the fragment is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            try {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a bitmap on a background thread, scales it with a matrix whose factors are half
     * the pixel width and height, and posts the result to ivDocumentView on the UI thread.
     */
    private void showImage(final String URL) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(URL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Bitmap bmp = null;
                try {
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the URL was malformed or the stream failed, bmp is null and this line throws
                // on the worker thread.
                int width = bmp.getWidth();
                int height = bmp.getHeight();

                float scaleWidth = width / 2.0F;
                float scaleHeight = height / 2.0F;
// make resize the bitmap
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
// create scale bitmap
                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
                        matrix, false);

                final Bitmap finalBmp = resizedBitmap;

                // Views may only be touched on the UI thread, so the bitmap is handed back through
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivDocumentView.setImageBitmap(finalBmp);

                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Undoes the pause that the add-user button puts on the web view and its JavaScript timers.
     */
    @Override
    public void onResume() {
        super.onResume();
        binding.webView.onResume();
        binding.webView.resumeTimers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resumes the WebView timers, which are global to the process, so a pause from this page
        // does not stall other web views. The player is released here, and set to null so a later
        // stop does nothing.
        binding.webView.resumeTimers();
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }


    /**
     * Pairs each constant with its lowercase extension text in key.
     */
    private enum FileType {
        PNG("png"),
        JPG("jpg"),
        JPEG("jpeg"),
        PDF("pdf");

        String key;

        FileType(String key) {
            this.key = key;
        }
    }


}
