/*
 * Shows the comments on one file and posts new ones, with an optional attached file. onCreate
 * reads the file and folder ids from the intent and loads the list through callCommentsApi and
 * FileCommentsResponse. A text-only send goes through setUserLog to UploadCommentResponse. A send
 * with an attachment runs in order: LoadingPageUpload, then ImageUploadResponse, then
 * uploadCommentWithImage, then UploadCommentResponse. The fields uri, attachmentFile,
 * isImageAttached and time are shared across those callbacks, and the one progress dialog is shown
 * before each request and dismissed by a later callback.
 */
package com.brilanex.digibox.Activity;

import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

public class FileComments extends AppCompatActivity implements View.OnClickListener {
    /**
     * The log tag is the runtime class name of this activity.
     */
    private String TAG = getClass().getName();

    /**
     * Both ids come from the "file_id" and "folder_id" intent extras and are sent to the server
     * exactly as received.
     */
    private String fileId, folderId;
    private FragmentFileCommentsBinding binding;
    /**
     * The dialog is not cancelable, so the screen stays blocked until a response, error or failure
     * callback dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * This is the picked content Uri, used to read the bytes and derive the file name. The clear
     * button resets attachmentFile and isImageAttached but leaves this field as it is.
     */
    private Uri uri;
    /**
     * Chooses the send path in onClick. It is set after picking any file type, not only images.
     */
    private boolean isImageAttached = false;
    private Uri attachmentFile;
    /**
     * The millisecond timestamp taken at send time. The same value prefixes the name in the upload
     * path and the name later passed to uploadCommentWithImage, so both names agree.
     */
    long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getApplicationContext().getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);

        binding = FragmentFileCommentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        fileId = intent.getStringExtra("file_id");
        folderId = intent.getStringExtra("folder_id");

        binding.ivSend.setOnClickListener(this);
        binding.ivAttach.setOnClickListener(this);
        binding.ivAttachImageClear.setOnClickListener(this);
        binding.backIcon.setOnClickListener(this);

        // Hide send icon when the comment contains only blanks and line breaks
        binding.etComment.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Strips runs of spaces and newlines before testing for text. For example, "  \n "
                // becomes "" and hides send, while "a \n" becomes "a" and shows it. Tabs are not
                // stripped.
                if (!binding.etComment.getText().toString().replaceAll("[ ]+", "").replace("\n", "").equalsIgnoreCase(""))
                    binding.ivSend.setVisibility(View.VISIBLE);
                else
                    binding.ivSend.setVisibility(View.GONE);
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {

            }
        });
        //image url
        String imageUrl = CommonUtils.fetchPreference(getApplicationContext(), PrefKey.IMAGE_URL);
        String userId = CommonUtils.fetchPreference(getApplicationContext(), PrefKey.ID);
        CommonUtils.decodeUrl(imageUrl);

        // The avatar is drawn as a circle unless the stored preference is the literal text "null".
        if (!imageUrl.equalsIgnoreCase("null")) {
            CommonUtils.displayImageInView(FileComments.this, userId, imageUrl, binding.userImage, ImageCaching.Type.CIRCLE);
        }
        // The dialog shown here is dismissed by FileCommentsResponse on every outcome of the first
        // load.
        dialog.show();
        callCommentsApi();
    }


    /**
     * Sends {"file_id": fileId}. The same call reloads the list after a successful post.
     */
    private void callCommentsApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);
        ApiUtils.getFileCommentsWithImage(getApplicationContext(), jsonObject, new FileCommentsResponse(getApplicationContext()));
    }

    private void callChooseFile() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled or different result is ignored, so any earlier attachment stays in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                attachmentFile = uri = data.getData();
                binding.llAttachImage.setVisibility(View.VISIBLE);
                Bitmap thumbnail = null;
                // The type lists are checked with a leading dot, so an extension "pdf" is looked
                // up as ".pdf". The first list that matches decides the preview.
                String extension = "." + CommonUtils.getExtensionOfFile(FileComments.this, uri);
                if (Constants.IMAGE_EXTENSION_TYPES.contains(extension)) {
                    // Only images are decoded into a full bitmap for the preview. Every other type
                    // gets a fixed icon set as the view background.
                    thumbnail = MediaStore.Images.Media.getBitmap(
                            getApplicationContext().getContentResolver(), uri);
                    binding.ivAttachImage.setImageBitmap(thumbnail);
                } else if (Constants.VIDEO_EXTENSION_TYPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.play_button));

                } else if (Constants.EXCEL_EXTENSION_TYPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.excel));

                } else if (Constants.PDF_EXTENSION_TYPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.pdf));

                } else if (Constants.POWER_POINT_EXTENSION_TPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ppt));
                } else if (Constants.ZIP_FILE_EXTENSION_TYPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.zip_img));

                } else if (Constants.DOC_EXTENSION_TYPES.contains(extension)) {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.word_doc));

                } else {
                    binding.ivAttachImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.no_preview_available_thm));
                }
                // This line runs only when no step above threw. On an exception the catch logs it
                // and the flag keeps its previous value.
                isImageAttached = true;

            } catch (Exception e) {
                Log.e(TAG, "Error on selecting file", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, whichever view was tapped.
        CommonUtils.hideKeyboardFrom(getApplicationContext(), view);
        if (view == binding.ivSend) {
            dialog.show();
            // Only truly empty text is rejected here. Whitespace-only text passes this check even
            // though the watcher hides the send icon for it.
            if (TextUtils.isEmpty(binding.etComment.getText().toString())) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please add some text", Toast.LENGTH_SHORT).show();
                return;
            } else if (!isImageAttached) {
                // A text-only comment is stored as a user log entry of type "comment", with the
                // text under "any_other" and both ids attached.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("file_id", fileId);
                jsonObject.addProperty("any_other", binding.etComment.getText().toString());
                jsonObject.addProperty("log_type", "comment");
                jsonObject.addProperty("folder_id", folderId);
                ApiUtils.setUserLog(getApplicationContext(), jsonObject, new UploadCommentResponse(getApplicationContext()));
            } else {
                // Request an upload URL first; the file bytes are sent once it arrives
                time = System.currentTimeMillis();
                // The timestamp and file name are joined without a separator. With time 123 and
                // name "a.png" the path is "comment_upload_file/123a.png".
                String path = "comment_upload_file" + "/" + time + CommonUtils.getFileName(getApplicationContext(), uri);
                try (InputStream iStream = getApplicationContext().getContentResolver().openInputStream(uri)) {
                    // The whole file is read into memory before any request is made. The body
                    // travels with the callback, so the bytes are sent only once the upload URL
                    // arrives. The stream is closed as soon as reading ends.
                    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), IOUtils.toByteArray(iStream));
                    ApiUtils.landingPageUpload(getApplicationContext(), path, new LoadingPageUpload(getApplicationContext(), requestBody));
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Upload failed", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (view == binding.ivAttach) {
            callChooseFile();
        } else if (view == binding.backIcon) {
            finish();
        } else if (view == binding.ivAttachImageClear) {
            // Clearing hides the preview row and switches the next send back to the text-only
            // path.
            binding.llAttachImage.setVisibility(View.GONE);
            attachmentFile = null;
            isImageAttached = false;
        }
    }

    /**
     * Parses the comment list and binds it to the RecyclerView, dismissing the dialog in each
     * branch.
     */
    private class FileCommentsResponse extends APICallback<JsonObject> {

        public FileCommentsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                // The Gson body is turned back into text and re-parsed with org.json.
                JSONObject responseJsonObject = new JSONObject(response.body().toString());
                // If "data" is missing, jsonArray is null and the loop throws into the catch
                // below, which closes the dialog.
                JSONArray jsonArray = responseJsonObject.optJSONArray("data");
                List<FileCommentDataModel> dataModelList = new ArrayList<>();
                FileCommentDataModel dataModel;
                JSONObject jsonObject;
                // Each entry becomes one FileCommentDataModel. A missing key gives "" because
                // optString is used.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    dataModel = new FileCommentDataModel();
                    dataModel.setUserName(jsonObject.optString("name"));
                    dataModel.setUserImageUrl(jsonObject.optString("image_path"));
                    dataModel.setCommentText(jsonObject.optString("comment"));
                    dataModel.setAttachImageUrl(jsonObject.optString("path_location"));

                    java.util.Date time = CommonUtils.yyyyMmDdDateFormate(jsonObject.optString("comment_date"));
                    dataModel.setCommentTime(time);
                    dataModelList.add(dataModel);

                }

                dialog.dismiss();
                // The list is reversed and then scrolled to its last item. If the server returns
                // [c3, c2, c1], the view holds [c1, c2, c3] and scrolls to c3.
                Collections.reverse(dataModelList);
                CommentsAdapter commentsAdapter = new CommentsAdapter(FileComments.this, dataModelList);
                // Every load builds a new layout manager and adapter, which replace the previous
                // list entirely.
                binding.lvComments.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                binding.lvComments.setAdapter(commentsAdapter);
                binding.lvComments.scrollToPosition(dataModelList.size() - 1);

            } catch (Exception e) {
                dialog.dismiss();
                Log.e(TAG, "Error in comments api", e);
            }

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // The base handling runs first; then the "message" field is shown as a toast. Any
            // parse problem is logged at debug level only.
            super.onErrorResponse(response);
            try {
                dialog.dismiss();
                JSONObject responseJsonObject = new JSONObject(response.body().toString());
                String message = responseJsonObject.optString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d(TAG,e.getMessage(),e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            dialog.dismiss();
            Log.e(TAG, "Failure in comments api", t);
        }
    }

    /**
     * Used by both send paths. On success it resets the attachment and the input and reloads the
     * list. The dialog stays open until that reload's callback dismisses it.
     */
    private class UploadCommentResponse extends APICallback<JsonObject> {

        public UploadCommentResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Only the bitmap is cleared here. Icon backgrounds set with setBackgroundDrawable
            // remain on the view.
            binding.ivAttachImage.setImageBitmap(null);
            try {
                binding.llAttachImage.setVisibility(View.GONE);
                attachmentFile = null;
                isImageAttached = false;
                binding.etComment.setText("");
                // The reload must come after the reset so that the list shows the new comment.
                callCommentsApi();
            } catch (Exception e) {
                Log.e(TAG, "Error in comments upload api", e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure on posting dismisses the dialog but shows no toast.
            dialog.dismiss();
            Log.e(TAG, "Failure in comments upload api", t);
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            try {
                dialog.dismiss();
                JSONObject responseJsonObject = new JSONObject(response.body().toString());
                String message = responseJsonObject.optString("message");
                Toast.makeText(FileComments.this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d(TAG,e.getMessage(),e);
            }
        }

    }

    /**
     * Holds the file bytes until the server returns an upload URL. On success it reads "url" and
     * sends the bytes there, with ImageUploadResponse handling the result.
     */
    private class LoadingPageUpload extends APICallback<JsonObject> {
        RequestBody requestBody;

        public LoadingPageUpload(Context context, RequestBody requestBody) {
            super(context);
            this.requestBody = requestBody;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject responseJsonObject = new JSONObject(response.body().toString());
            String imageUrl = responseJsonObject.optString("url");
            ApiUtils.uploadImageToS3(getApplicationContext(), requestBody, imageUrl, new ImageUploadResponse(getApplicationContext()));
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Failure here ends the flow silently: the dialog closes, with no toast and no log.
            dialog.dismiss();
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            try {
                dialog.dismiss();
                JSONObject responseJsonObject = new JSONObject(response.body().toString());
                String message = responseJsonObject.optString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d(TAG,e.getMessage(),e);
            }
        }
    }

    /**
     * This is an OkHttp callback, so it can run off the main thread. Its UI work therefore goes
     * through runOnUiThread. The context argument is not stored.
     */
    private class ImageUploadResponse implements Callback {
        public ImageUploadResponse(Context context) {
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(FileComments.this, "server error", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
            // The status is read before close, and closing releases the connection. The code is
            // still readable after close, which is why it can be used in the message below.
            boolean stored = response.isSuccessful();
            response.close();
            if (!stored) {
                // A non-2xx status is routed through onFailure, so it gets the same dialog
                // dismissal and "server error" toast.
                onFailure(call, new IOException("Upload failed: " + response.code()));
                return;
            }
            // This final step posts the comment text with the name built as time plus file name.
            // That matches the upload path suffix from onClick because the same time field is
            // used.
            if (uri != null)
                ApiUtils.uploadCommentWithImage(getApplicationContext(), fileId, binding.etComment.getText().toString(),
                        time + CommonUtils.getFileName(getApplicationContext(), uri), attachmentFile, new UploadCommentResponse(getApplicationContext()));

        }
    }
}
