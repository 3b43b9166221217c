/*
 * Shows the comments on one file and lets the user post a new one, either as text alone or with an
 * attached file. onCreate reads the file and folder ids from the arguments, and onViewCreated
 * wires the click and text listeners, shows the user's avatar and loads the list through
 * commentsApiCall and FileCommentsResponse. A text-only send goes straight to ApiUtils.setUserLog,
 * while a send with an attachment runs a chain of callbacks: landingPageUpload returns a url,
 * LoadingPageUpload sends the bytes there, and ImageUploadResponse then posts the comment. Both
 * paths end in UploadCommentResponse, which clears the input and reloads the list. The fields uri,
 * attachmentFile, isImageAttached and time are set in onActivityResult and onClick and read later
 * by those callbacks, so they must stay in step.
 */
package com.brilanex.digibox.Fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.CommentsAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.databinding.FragmentFileCommentsBinding;
import com.brilanex.digibox.model.FileCommentDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Use the {@link FileComments#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FileComments extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used by every listener and callback below, so none of them may run
     * before the view is created.
     */
    private FragmentFileCommentsBinding binding;
    private String TAG = this.getClass().getName();

    /**
     * Both ids come only from the arguments bundle; if the fragment is built without newInstance
     * they stay null and are sent as null in the requests.
     */
    private String fileId;
    private String folderId;

    public FileComments() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given file.
     *
     * @param fileId   id of the file whose comments are shown.
     * @param folderId id of the folder containing the file.
     * @return A new instance of fragment FileComments.
     */
    public static FileComments newInstance(String fileId, String folderId) {
        // The ids go into the arguments Bundle rather than fields, because Android restores
        // arguments when it recreates the fragment through the empty constructor.
        FileComments fragment = new FileComments();
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        args.putString("folder_id", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileId = getArguments().getString("file_id");
            folderId = getArguments().getString("folder_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_comments, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four views share this fragment as their listener, and onClick tells them apart by
        // comparing the clicked view with each binding field.
        binding.ivSend.setOnClickListener(this);
        binding.ivAttach.setOnClickListener(this);
        binding.ivAttachImageClear.setOnClickListener(this);
        binding.backIcon.setOnClickListener(this);


        binding.etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces and newlines are stripped before the check, so the send button shows only
                // when some other character remains; "  \n " becomes "" and hides it, while " a "
                // becomes "a" and shows it. Tabs are not stripped, so "\t" alone still shows it.
                if (!binding.etComment.getText().toString().replaceAll("[ ]+", "").replace("\n", "").equalsIgnoreCase(""))
                    binding.ivSend.setVisibility(View.VISIBLE);
                else
                    binding.ivSend.setVisibility(View.GONE);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String url = CommonUtils.fetchPreference(getActivity(), PrefKey.IMAGE_URL);
        String folder_id = CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
        CommonUtils.decodeUrl(url);
        // The avatar loads only when the stored preference is not the literal text "null"; the
        // PrefKey.ID value is passed along with the url to displayImageInView.
        if (!url.equalsIgnoreCase("null")) {
            CommonUtils.displayImageInView(getActivity(), folder_id, url, binding.userImage, ImageCaching.Type.CIRCLE);
        }

        // The dialog opened here is closed by FileCommentsResponse, whether the load succeeds,
        // fails to parse or fails outright.
        CommonUtils.openDialog(getActivity());
        commentsApiCall();

    }

    /**
     * Sends only file_id. It is also called after each successful post, which refreshes the list.
     */
    private void commentsApiCall() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);
        ApiUtils.getFileCommentsWithImage(getActivity(), jsonObject, new FileCommentsResponse(getActivity()));
    }

    /**
     * Any MIME type can be picked. Request code 1 is the only code that onActivityResult handles.
     */
    private void chooseFileAction() {
        Intent intent_upload = new Intent();
        intent_upload.setType("*/*");
        intent_upload.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent_upload, "Select File"), 1);
    }

    private Uri uri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result changes nothing, so any earlier attachment and its
        // preview stay as they were.
        if (requestCode == 1) {


            if (resultCode == Activity.RESULT_OK) {
                try {
                    uri = data.getData();
                    attachmentFile = uri;
                    binding.llAttachImage.setVisibility(View.VISIBLE);
                    // A "." is prefixed so the value can be looked up in the Constants extension
                    // sets; for example "jpg" becomes ".jpg".
                    String extension = "." + CommonUtils.getExtensionOfFile(getActivity(), uri);
                    // Only images are decoded into a full bitmap preview. Every other type gets a
                    // fixed drawable as background, and an unknown extension falls back to the
                    // no-preview drawable.
                    if (Constants.IMAGE_EXTENSION_TYPES.contains(extension)) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        binding.ivAttachImage.setImageBitmap(bitmap);
                    } else if (Constants.VIDEO_EXTENSION_TYPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.play_button));
                    } else if (Constants.EXCEL_EXTENSION_TYPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.excel));
                    } else if (Constants.PDF_EXTENSION_TYPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pdf));
                    } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ppt));
                    } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.zip_img));
                    } else if (Constants.DOC_EXTENSION_TYPES.contains(extension)) {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.word_doc));
                    } else {
                        binding.ivAttachImage.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.no_preview_available_thm));
                    }
                    // The flag is set last, so if any earlier step in this block throws,
                    // isImageAttached keeps its previous value.
                    isImageAttached = true;

                } catch (Exception e) {
                    Log.e(TAG, "Error on selecting file", e);

                }
            }
        }
    }

    private Uri attachmentFile;
    private boolean isImageAttached = false;
    /**
     * The upload timestamp. It is saved here so that ImageUploadResponse can rebuild the same name
     * suffix after the upload.
     */
    long time;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, whichever view was tapped.
        CommonUtils.hideKeyboardFrom(getActivity(), v);
        if (v == binding.ivSend) {
            CommonUtils.openDialog(getActivity());
            // Only a completely empty text is rejected here; whitespace-only text is kept off this
            // path by hiding the send button. The dialog opened just above is closed before
            // returning.
            if (TextUtils.isEmpty(binding.etComment.getText().toString())) {
                CommonUtils.closeDialog(getActivity());
                Toast.makeText(getActivity(), "Please add some text", Toast.LENGTH_SHORT).show();
                return;
            }
            // Without an attachment the comment is stored as a log entry with log_type "comment";
            // with one, it goes through the upload chain in the else branch.
            if (!isImageAttached) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("file_id", fileId);
                jsonObject.addProperty("any_other", binding.etComment.getText().toString());
                jsonObject.addProperty("log_type", "comment");
                jsonObject.addProperty("folder_id", folderId);
                ApiUtils.setUserLog(getActivity(), jsonObject, new UploadCommentResponse(getActivity()));
            } else {

                time = System.currentTimeMillis();
                // For example, time 1234 and file name a.png give "comment_upload_file/1234a.png".
                String imageName = "comment_upload_file/" + time + CommonUtils.getFileName(getActivity(), uri);
                // The whole file is read into memory as one byte array, and try-with-resources
                // closes the stream. Any read or open error closes the dialog and shows a toast,
                // and no request is sent.
                try (InputStream iStream = getActivity().getContentResolver().openInputStream(uri)) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), IOUtils.toByteArray(iStream));
                    // This first call only obtains an upload url for imageName; the bytes wait
                    // inside LoadingPageUpload until that url arrives.
                    ApiUtils.landingPageUpload(getActivity(), imageName, new LoadingPageUpload(getActivity(), requestBody));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.closeDialog(getActivity());
                    Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
                }


            }


        } else if (v == binding.ivAttach) {
            chooseFileAction();
        } else if (v == binding.backIcon) {

            CommonUtils.setBack(getActivity(), binding.backIcon, this,null,R.id.container);
        } else if (v == binding.ivAttachImageClear) {
            // Clears the attachment flag and attachmentFile, but uri keeps the last picked value
            // until a new file is chosen.
            binding.llAttachImage.setVisibility(View.GONE);
            attachmentFile = null;
            isImageAttached = false;
        }
    }

    /**
     * Success handler shared by both send paths. It leaves the dialog open because commentsApiCall
     * reloads the list, and that load closes the dialog.
     */
    private class UploadCommentResponse extends APICallback<JsonObject> {

        public UploadCommentResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            binding.ivAttachImage.setImageBitmap(null);
            try {

                binding.llAttachImage.setVisibility(View.GONE);
                attachmentFile = null;
                isImageAttached = false;
                binding.etComment.setText("");
                commentsApiCall();
            } catch (Exception e) {
                Log.e(TAG, "Error in comments upload api", e);

            }
        }

        /**
         * Closes the dialog and logs the error; no toast is shown, and the typed text and
         * attachment stay in place.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getContext());
            Log.e(TAG, "Failure in comments upload api", t);
        }
    }

    private class FileCommentsResponse extends APICallback<JsonObject> {

        public FileCommentsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            try {
                // The Gson body is turned back into text and parsed again with org.json. A null
                // body throws here and is handled by the catch below.
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // If "data" is absent, dataArray is null and the loop throws into the catch below,
                // which closes the dialog and leaves the list as it was.
                JSONArray dataArray = jsonObject.optJSONArray("data");
                List<FileCommentDataModel> modelList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject dataObj = dataArray.optJSONObject(i);
                    FileCommentDataModel dataModel = new FileCommentDataModel();
                    dataModel.setUserName(dataObj.optString("name"));
                    dataModel.setUserImageUrl(dataObj.optString("image_path"));
                    dataModel.setCommentText(dataObj.optString("comment"));
                    dataModel.setAttachImageUrl(dataObj.optString("path_location"));
                    // The raw comment_date string is reformatted through CommonUtils before it is
                    // shown.
                    dataModel.setCommentTime(CommonUtils.yyyyMmDdDateFormate(dataObj.optString("comment_date")));
                    modelList.add(dataModel);
                }
                CommonUtils.closeDialog(getActivity());
                // The server's order is reversed, and the view then scrolls to the last row, which
                // is the first item the server sent; for example, a response [c3, c2, c1] is shown
                // as c1, c2, c3 with c1 at the top and the view scrolled to c3.
                Collections.reverse(modelList);
                CommentsAdapter commentPage = new CommentsAdapter(getActivity(), modelList);
                // A new layout manager and adapter are set on every load, so each refresh replaces
                // the whole list instead of updating it.
                binding.lvComments.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.lvComments.setAdapter(commentPage);
                binding.lvComments.scrollToPosition(modelList.size() - 1);
            } catch (Exception e) {
                CommonUtils.closeDialog(getActivity());
                Log.e(TAG, "Error in comments api", e);

            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not load comments", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Failure in comments api", t);
        }
    }

    /**
     * Final step of the attachment chain: an OkHttp callback for the raw byte upload. The Context
     * argument is ignored.
     */
    private class ImageUploadResponse implements Callback {
        public ImageUploadResponse(Context context) {

        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
            boolean stored = response.isSuccessful();
            // The response is closed before the branch, but its status code is still readable
            // afterwards.
            response.close();
            if (!stored) {
                // A non-success status takes the same path as a network error, which closes the
                // dialog and shows a toast.
                onFailure(call, new IOException("Upload failed: " + response.code()));
                return;
            }
            // This runs only after the raw bytes have been stored at the returned url. It builds
            // the name from the saved time and the file name without the folder prefix, and passes
            // attachmentFile rather than uri.
            ApiUtils.uploadCommentWithImage(getActivity(), fileId, binding.etComment.getText().toString(), time + CommonUtils.getFileName(getActivity(), uri), attachmentFile, new UploadCommentResponse(getActivity()));
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // If the fragment is no longer attached, getActivity is null and the failure is
            // dropped without any message.
            final Activity activity = getActivity();
            if (activity != null) {
                // The dialog and toast are posted to the UI thread with runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.closeDialog(activity);
                        Toast.makeText(activity, "Upload failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Second step of the attachment chain. It holds the file bytes read in onClick until the url
     * request succeeds.
     */
    private class LoadingPageUpload extends APICallback<JsonObject> {
        RequestBody requestBody;

        public LoadingPageUpload(Context context, RequestBody requestBody) {
            super(context);
            this.requestBody = requestBody;

        }


        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // The upload target comes from the "url" field of the response. optString returns an
            // empty string when that field is missing, and the upload is still attempted.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            String url = jsonObject.optString("url");
            ApiUtils.uploadImageToS3(getActivity(), requestBody, url, new ImageUploadResponse(getActivity()));
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Ends the chain: the dialog closes and a toast is shown, while the typed text and
            // attachment stay in place so the user can send again.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }
}
