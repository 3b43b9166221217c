/*
 * Lets the user pick one or more files from the device, set each file's title, description and
 * view or download access in a list, and then uploads them into a folder. Picked files come back
 * through onActivityResult as DataModel entries held in uploadedDataList. The adapter reports
 * edits through the SelectFileClickListener methods, and the bottom sheet sets the access flag of
 * whichever row last opened it. On upload, each file is registered with landingPageUploadRx, which
 * answers with a URL that then receives the raw bytes; separately, each file's metadata is posted
 * as a multipart form through uploadFileRx. When the metadata chain completes, the fragment passed
 * in at construction is refreshed and this one removes itself, while the nested callback classes
 * chain the same register, store and post steps through callbacks.
 */
package com.brilanex.digibox.Fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.UploadArrayAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.Api;
import com.brilanex.digibox.Utils.ApiCall;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the adapter's SelectFileClickListener, so the adapter calls onClick,
 * openDownloadViewOption and updateListAfterChanged on this fragment.
 */
public class UploadFileFragement extends Fragment implements UploadArrayAdapter.SelectFileClickListener {
    private CardView uploadButton;
    private BottomSheetBehavior downloadViewOptionBehavior;
    private TextView userAccess;
    /**
     * Position handed to UploadResponse by ImageUploadResponse; reset to 0 on each upload click.
     */
    private int positionUpdate;
    private ImageView selectedImage;
    private EditText selectedFileName;
    private EditText selectedFileDescription;
    /**
     * Files chosen for upload, in pick order; both upload chains iterate over it, and
     * updateListAfterChanged replaces its content with the adapter's list.
     */
    private List<UploadArrayAdapter.DataModel> uploadedDataList = new LinkedList<>();
    /**
     * Backing list first given to the adapter; seeded with one empty DataModel so the list shows a
     * blank row to pick into, and put back in that state by the close button.
     */
    List<UploadArrayAdapter.DataModel> uploadedImageFileListData = new ArrayList<>();
    /**
     * parentFolderId is sent as folder_session; folderPathLocation prefixes the stored file name
     * unless it equals "0", which leaves the name unprefixed.
     */
    private String parentFolderId, folderPathLocation;
    /**
     * Row currently being edited: set by onClick before the picker opens and by
     * openDownloadViewOption, then filled by onActivityResult or changed by CommonClickListener.
     */
    UploadArrayAdapter.DataModel dataModel;
    UploadArrayAdapter commentListAdapter;
    /**
     * Fragment refreshed once uploads finish; kept across recreation through the fragment manager.
     */
    private Fragment fragment;

    public UploadFileFragement() {
    }

    /**
     * Used when opening the screen; the framework recreates fragments through the no-argument
     * constructor, so onCreate restores these three values from the saved bundle.
     */
    public UploadFileFragement(String parentFolderId, String folderPathLocation, Fragment fragment) {
        this.parentFolderId = parentFolderId;
        this.folderPathLocation = folderPathLocation;
        this.fragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values replace constructor values; getString's default keeps the current field
        // when a key is absent.
        if (savedInstanceState != null) {
            parentFolderId = savedInstanceState.getString("parentFolderId", parentFolderId);
            folderPathLocation = savedInstanceState.getString("folderPathLocation", folderPathLocation);
            fragment = getParentFragmentManager().getFragment(savedInstanceState, "fragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("parentFolderId", parentFolderId);
        outState.putString("folderPathLocation", folderPathLocation);
        // putFragment requires a fragment that is currently in the manager, so the target is saved
        // only while added; otherwise it is not restored after recreation.
        if (fragment != null && fragment.isAdded()) {
            getParentFragmentManager().putFragment(outState, "fragment", fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_file_fragement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Seed one blank row before the adapter is built at the end of this method.
        uploadedImageFileListData.add(new UploadArrayAdapter.DataModel());
        NestedScrollView downloadViewOption = view.findViewById(R.id.download_view_bottom_sheet_layout);
        downloadViewOptionBehavior = BottomSheetBehavior.from(downloadViewOption);
        ListView fileListView = view.findViewById(R.id.upload_file_list_recycleview);
        LinearLayout downloadFileLayout = view.findViewById(R.id.download_file_layout);
        LinearLayout viewFileLayout = view.findViewById(R.id.view_file_layout);
        uploadButton = view.findViewById(R.id.new_file_upload_button);
        CardView closeButton = view.findViewById(R.id.close_button);
        downloadFileLayout.setOnClickListener(new CommonClickListener());
        viewFileLayout.setOnClickListener(new CommonClickListener());

        // Pan instead of resize so the focused edit field stays visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Returning false keeps normal list scrolling and row touches working after the keyboard
        // is hidden.
        fileListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboardFrom(getActivity(), v);
                return false;
            }
        });
        // Removes the screen and resets the adapter list to one blank row; uploadedDataList itself
        // is left as is.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), UploadFileFragement.this);
                CommonUtils.hideKeyboardFrom(getActivity(),getView());
                uploadedImageFileListData.clear();
                uploadedImageFileListData.add(new UploadArrayAdapter.DataModel());
                commentListAdapter.notifyDataSetChanged();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset the per-upload counters before the two chains start.
                positionUpdate = 0;
                count = 0;
                // With no picked files nothing is sent and the click has no effect.
                if (uploadedDataList.size() > 0) {
                    Api service = ApiCall.getClient().create(Api.class);
                    // First chain: for each file, read its bytes, register a name with the server,
                    // then send the bytes to the URL it returns. flatMap runs files concurrently,
                    // so results can arrive in a different order from the list.
                    Observable.fromIterable(uploadedDataList).flatMap(dataModel -> {
                        byte[] fileBytes;
                        // The whole file is loaded into memory; a failed open or read throws here
                        // and ends the chain through the error handler.
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(dataModel.getFileUrl())) {
                            fileBytes = IOUtils.toByteArray(inputStream);
                        }
                        final RequestBody requestBody = RequestBody.Companion.create(fileBytes,
                                MediaType.parse("application/octet-stream"));

                        String filename;
                        // The stored name is the six-digit random prefix, an underscore and
                        // CommonUtils.getFileName's result, e.g. 000042_notes.txt, or
                        // docs/000042_notes.txt when folderPathLocation is docs.
                        if (folderPathLocation.equalsIgnoreCase("0")) {
                            filename = dataModel.getRandomNumber() + "_" + CommonUtils.getFileName(getActivity(), dataModel.getFileUrl());

                        } else {
                            filename = folderPathLocation + "/" + dataModel.getRandomNumber() + "_" +
                                    CommonUtils.getFileName(getActivity(), dataModel.getFileUrl());
                        }
                        RequestBody requestBody1 = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file_title", filename)
                                .addFormDataPart("email", CommonUtils.
                                        fetchPreference(getActivity(), PrefKey.EMAIL)).
                                        addFormDataPart("organization_id", CommonUtils.
                                                fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID))
                                .build();
                        // combineLatest with just(requestBody) pairs each registration response
                        // with this file's bytes, so the next step has both the target URL and the
                        // body.
                        return Observable.combineLatest(service.landingPageUploadRx(requestBody1).subscribeOn(Schedulers.io()), Observable.just(requestBody),
                                (responses, reqBody) -> new Pair<>(responses, reqBody));
                    }).flatMap(uploadresponse -> {
                        // A response without a url field makes get return null, and getAsString
                        // then throws, ending the chain.
                        String url = uploadresponse.first.get("url").getAsString();
                        return ApiUtils.uploadImageToS3Rx(uploadresponse.second, url).subscribeOn(Schedulers.io());
                    }).subscribeOn(Schedulers.io()).delay(3, java.util.concurrent.TimeUnit.SECONDS).doOnSubscribe(disposable -> {
                        // Runs on subscription. The progress dialog opened here is closed by each
                        // result, by an error or by completion, and delay holds results and
                        // completion back by 3 seconds while errors pass through at once.
                        CommonUtils.hideKeyboardFrom(getActivity(), getView());
                        CommonUtils.openDialog(getActivity());
                    }).doOnError(throwable -> {
                        CommonUtils.closeDialog(getActivity());
                    }).doOnComplete(() -> {
                        CommonUtils.closeDialog(getActivity());
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(successfullResponse -> {
                        CommonUtils.closeDialog(getActivity());
                    }, throwable -> {
                        // An error for any file ends the whole chain; results for files still in
                        // flight are not delivered.
                        Log.e("TAG", String.valueOf(throwable.getMessage()), throwable);
                        CommonUtils.closeDialog(getActivity());
                    });

                    // Second chain, subscribed right after the first without waiting for it: for
                    // each file, post its title, description, tags, size and access flag as a
                    // multipart form.
                    Api service1 = ApiCall.getClient().create(Api.class);
                    Observable.fromIterable(uploadedDataList).flatMap(datamodel -> {
                        Map<String, Object> userAccessMap = new HashMap<>();
                        Map<String, String> fileMap1 = new HashMap<>();
                        Map<String, String> fileMap2 = new HashMap<>();
                        Map<String, String> fileMap3 = new HashMap<>();
                        Map<String, String> fileMap4 = new HashMap<>();
                        Map<String, String> fileMap5 = new HashMap<>();
                        Map<String, String> fileMap6 = new HashMap<>();

                        // Defaults used when the row has no title: an empty tag list, empty file
                        // fields and size 0.
                        userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "1", String.valueOf(new JsonArray()));
                        fileMap1.put(Constants.CHOOSEFILE + "1", "");
                        fileMap2.put(Constants.FILE + "_" + Constants.TITLE + "1", "");
                        fileMap3.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", "");
                        fileMap5.put(Constants.FILE_SIZE + "1", "0");
                        fileMap6.put(Constants.FOLDER_COLOR, "");

                        MultipartBody.Builder builder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);

                        JsonArray jsonArray = new JsonArray();
                        // Rows with a blank title keep the defaults above; a null title would
                        // throw here.
                        if (!datamodel.getFileName().equalsIgnoreCase("")) {

                            Set<String> tagsSet = datamodel.returnTags();
                            JsonArray jsonArray1 = new JsonArray();
                            for (Iterator<String> iterator = tagsSet.iterator(); iterator.hasNext(); ) {
                                jsonArray1.add(iterator.next());
                            }
                            String fileName = CommonUtils.getFileName(getActivity(), datamodel.getFileUrl());
                            // Built the same way as the stored name in the first chain, random
                            // prefix included, but without the folder prefix.
                            fileMap1.put(Constants.CHOOSEFILE + "1", datamodel.getRandomNumber() + "_" + fileName);
                            // Slots 2 to 5 are sent empty, so each form carries exactly one file.
                            fileMap1.put(Constants.CHOOSEFILE + "2", "");
                            fileMap1.put(Constants.CHOOSEFILE + "3", "");
                            fileMap1.put(Constants.CHOOSEFILE + "4", "");
                            fileMap1.put(Constants.CHOOSEFILE + "5", "");
                            fileMap2.put(Constants.FILE + "_" + Constants.TITLE + "1", datamodel.getFileName());
                            fileMap3.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", datamodel.getDescription());

                            // Access flag 0 adds an empty array string as the entry; any other
                            // value adds an object keyed by FILE, "1_" and DOWNLOADABLE holding
                            // the flag as text, e.g. "1".
                            if (datamodel.getIsDownlable() == 0) {
                                jsonArray.add(String.valueOf(new JsonArray()));
                            } else {
                                JsonObject object = new JsonObject();
                                object.addProperty(Constants.FILE + "1_" + Constants.DOWNLOADABLE, String.valueOf(datamodel.getIsDownlable()));
                                jsonArray.add(object);
                            }
                            fileMap4.put("downloadable_array", String.valueOf(datamodel.getIsDownlable()));
                            // Tag slot 1 holds the row's tags, which include the extension added
                            // at pick time; slots 2 to 5 are empty arrays.
                            userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "1", jsonArray1);
                            userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "2", String.valueOf(new JsonArray()));
                            userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "3", String.valueOf(new JsonArray()));
                            userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "4", String.valueOf(new JsonArray()));
                            userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "5", String.valueOf(new JsonArray()));
                            // Size comes from CommonUtils.getRealSizeFromUri as a string.
                            fileMap5.put(Constants.FILE_SIZE + "1", CommonUtils.getRealSizeFromUri(getActivity(), datamodel.getFileUrl()));
                        }
                        // HashMap iteration gives no fixed order for the parts within each group.
                        for (Map.Entry<String, Object> entry : userAccessMap.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));

                        }
                        for (Map.Entry<String, String> entry : fileMap1.entrySet()) {

                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));

                        }

                        for (Map.Entry<String, String> entry : fileMap3.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                        }

                        for (Map.Entry<String, String> entry : fileMap2.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                        }

                        for (Map.Entry<String, String> entry : fileMap5.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        for (Map.Entry<String, String> entry : fileMap6.entrySet()) {
                            builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                        }

                        // Fixed fields: no resources, no user details, no new folder, target
                        // folder from parentFolderId, and the access array built above.
                        builder.addFormDataPart("resource_array", String.valueOf(new JsonArray()));
                        builder.addFormDataPart("user_details", String.valueOf(new JsonObject()));
                        builder.addFormDataPart("new_folder_name", "");
                        builder.addFormDataPart("folder_session", parentFolderId);
                        builder.addFormDataPart("downloadable_array", String.valueOf(jsonArray));
                        builder.addFormDataPart("email", CommonUtils.
                                fetchPreference(getActivity(), PrefKey.EMAIL)).
                                addFormDataPart("organization_id", CommonUtils.
                                        fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));

                        // One request per file; flatMap lets them run together.
                        return service1.uploadFileRx(builder.build()).subscribeOn(Schedulers.io());
                    }).subscribeOn(Schedulers.io()).delay(3, java.util.concurrent.TimeUnit.SECONDS).doOnSubscribe(disposable -> {
                        CommonUtils.hideKeyboardFrom(getActivity(), getView());
                        CommonUtils.openDialog(getActivity());
                    }).doOnError(throwable -> {
                        CommonUtils.closeDialog(getActivity());
                    }).doOnComplete(() -> {
                        CommonUtils.closeDialog(getActivity());
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(generic -> {
                        CommonUtils.closeDialog(getActivity());
                    }, throwable -> {
                        Log.e("TAG", String.valueOf(throwable.getMessage()), throwable);
                        CommonUtils.closeDialog(getActivity());
                    }, () -> {
                        // Runs only after every form has been posted; an error in any of them
                        // skips this, so the screen stays open.
                        CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), fragment);
                        CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), UploadFileFragement.this);
                    });
                }
            }
        });
        // The adapter reports edits back through this fragment's listener methods.
        commentListAdapter = new UploadArrayAdapter(getActivity(), this, uploadedImageFileListData);
        fileListView.setAdapter(commentListAdapter);
    }

    /**
     * Remembers the tapped row, then opens a picker for any type that allows several files;
     * request code 1 routes the result to onActivityResult.
     */
    @Override
    public void onClick(int position, UploadArrayAdapter.DataModel datamodel) {
        CommonUtils.hideKeyboardFrom(getActivity(), getView());
        dataModel = new UploadArrayAdapter.DataModel();
        dataModel = datamodel;
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent intent = Intent.createChooser(chooseFile, "Choose a file");
        startActivityForResult(intent, 1);
    }

    /**
     * Toggles the access sheet between half-expanded and collapsed, and remembers the row's label
     * and model so CommonClickListener knows what to change.
     */
    @Override
    public void openDownloadViewOption(TextView userAccess, UploadArrayAdapter.DataModel datamodel) {
        if (downloadViewOptionBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED) {
            downloadViewOptionBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        } else {
            downloadViewOptionBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        this.userAccess = userAccess;
        dataModel = datamodel;
    }

    /**
     * Mirrors the adapter's list into uploadedDataList. The button turns blue only when the first
     * row has a title, and stays gray for an empty list or a blank first title.
     */
    @Override
    public void updateListAfterChanged(List<UploadArrayAdapter.DataModel> uploadedData) {
        uploadedDataList.clear();
        uploadedDataList.addAll(uploadedData);
        if (uploadedDataList.size() > 0) {
            if (TextUtils.isEmpty(uploadedDataList.get(0).getFileName())) {
                uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_button_backgrounud));
            } else {
                uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
            }
        } else {
            uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_button_backgrounud));

        }
    }


    /**
     * Turns picked files into models. A single pick arrives as getData and fills the row chosen in
     * onClick; several picks arrive as clip data, and each becomes a new model appended after the
     * existing ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    // The title is the last segment of the URI path, and the description appends
                    // the extension, e.g. a path ending in /notes with extension txt gives notes
                    // and notes.txt.
                    File fileMedia = new File(uri.getPath());
                    String fileEx = CommonUtils.getExtensionOfFile(getActivity(), uri);
                    dataModel.setFileName(fileMedia.getName());
                    dataModel.setDescription(fileMedia.getName() + "." + fileEx);
                    // Random prefix later joined to the stored file name in both upload chains.
                    dataModel.setRandomNumber(getRandomNumberString());
                    dataModel.setFileUrl(uri);
                    dataModel.setIsDownlable(1);
                    // The extension is also kept as a tag, sent later in the tag details.
                    dataModel.addTag(fileEx);
                    dataModel.setFileExtension(fileEx);

                    if (TextUtils.isEmpty(dataModel.getFileName())) {
                        uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_button_backgrounud));
                    } else {
                        uploadButton.setVisibility(View.VISIBLE);
                        uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
                    }
                    // Re-picking into a row already in the list updates that model instead of
                    // adding it twice; contains relies on DataModel's equals.
                    if (!uploadedDataList.contains(dataModel)) {
                        uploadedDataList.add(dataModel);
                    }
                    commentListAdapter.notifyDataSetChanged();
                } else if (data.getClipData() != null) {
                    // Each clip item gets its own new model, so the row chosen in onClick is not
                    // filled in this branch.
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                        Uri uri = data.getClipData().getItemAt(index).getUri();
                        File fileMedia = new File(uri.getPath());
                        String fileEx = CommonUtils.getExtensionOfFile(getActivity(), uri);
                        UploadArrayAdapter.DataModel dataModel = new UploadArrayAdapter.DataModel();
                        dataModel.setFileName(fileMedia.getName());
                        dataModel.setDescription(fileMedia.getName() + "." + fileEx);
                        dataModel.setFileUrl(uri);
                        dataModel.setIsDownlable(1);
                        dataModel.addTag(fileEx);
                        dataModel.setRandomNumber(getRandomNumberString());
                        dataModel.setFileExtension(fileEx);

                        if (TextUtils.isEmpty(dataModel.getFileName())) {
                            uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_button_backgrounud));
                        } else {
                            uploadButton.setVisibility(View.VISIBLE);
                            uploadButton.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
                        }
                        uploadedDataList.add(dataModel);
                    }
                    // Hands the adapter uploadedDataList in place of the seeded list.
                    commentListAdapter.setData(uploadedDataList);
                    commentListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e("TAG", "Could not add the selected file", e);
                Toast.makeText(getActivity(), "Could not add the selected file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the two options in the access sheet for the row last stored by
     * openDownloadViewOption. Its fields read views through getView(), so it can only be created
     * once the view exists.
     */
    class CommonClickListener implements View.OnClickListener {
        TextView downloadFileText = getView().findViewById(R.id.douload_file_text);
        TextView viewFileText = getView().findViewById(R.id.view_file_text);

        @Override
        public void onClick(View view) {
            // Both labels are reset to black, then the chosen one turns blue; download sets the
            // flag to 1 and rewrites the row label, and view sets it to 0.
            downloadViewOptionBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            downloadFileText.setTextColor(getActivity().getResources().getColor(R.color.black));
            viewFileText.setTextColor(getActivity().getResources().getColor(R.color.black));
            switch (view.getId()) {
                case R.id.download_file_layout:
                    userAccess.setText(Constants.DOWNLOAD);
                    downloadFileText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    dataModel.setIsDownlable(1);
                    break;
                case R.id.view_file_layout:
                    viewFileText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    dataModel.setIsDownlable(0);
                    break;
            }
            // Redraw the list so the row shows its new state.
            commentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Content URIs get the extension from the resolver's MIME type, and other URIs get it from the
     * path text. The result is null when neither yields one, and a URI without a scheme throws on
     * equals.
     */
    public static String getExtensionOfFile(Context context, final Uri uri) {
        String ext;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return ext;
    }

    public static String getRandomNumberString() {
        // Random number from 0 to 999998
        Random rnd = new Random();
        // e.g. 42 is formatted as 000042.
        int number = rnd.nextInt(999999);
        // zero-padded to 6 digits
        return String.format("%06d", number);
    }

    /**
     * Callback form of the first chain's steps: reads url from the registration response, sends
     * requestBody there, and hands position on to ImageUploadResponse.
     */
    class LoadingPageUpload extends APICallback<JsonObject> {
        RequestBody requestBody;
        int position;

        public LoadingPageUpload(Context context, RequestBody requestBody, int position) {
            super(context);
            this.requestBody = requestBody;
            this.position = position;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response.body().toString());
            String url = jsonObject.optString("url");

            ApiUtils.uploadImageToS3(getActivity(), requestBody
                    , url, new ImageUploadResponse(position));
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> rxResponse) throws JSONException {
            super.onErrorResponse(rxResponse);
            // Closes the progress dialog and toasts the message field parsed from the response
            // body.
            CommonUtils.closeDialog(getActivity());
            JSONObject jsonObject = new JSONObject(rxResponse.body().toString());
            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e("Response", t.toString());
        }
    }

    /**
     * After the bytes are stored, posts the same kind of metadata form as the second chain for the
     * row at position, then hands the result to UploadResponse.
     */
    class ImageUploadResponse implements Callback {
        int position;

        ImageUploadResponse(int position) {
            this.position = position;
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            Log.e("Response", e.toString());
        }

        @Override
        public void onResponse(okhttp3.Call call, Response response) throws IOException {
            try {

                Map<String, Object> userAccessMap = new HashMap<>();
                Map<String, String> fileMap1 = new HashMap<>();
                Map<String, String> fileMap2 = new HashMap<>();
                Map<String, String> fileMap3 = new HashMap<>();
                Map<String, String> fileMap5 = new HashMap<>();
                Map<String, String> fileMap6 = new HashMap<>();

                userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "1", String.valueOf(new JsonArray()));
                fileMap1.put(Constants.CHOOSEFILE + "1", "");
                fileMap2.put(Constants.FILE + "_" + Constants.TITLE + "1", "");
                fileMap3.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", "");
                fileMap5.put(Constants.FILE_SIZE + "1", "0");
                fileMap6.put(Constants.FOLDER_COLOR, "");

                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);


                JsonArray jsonArray = new JsonArray();
                UploadArrayAdapter.DataModel datamodel = uploadedDataList.get(position);
                if (!datamodel.getFileName().equalsIgnoreCase("")) {

                    Set<String> tagsSet = datamodel.returnTags();
                    JsonArray jsonArray1 = new JsonArray();
                    for (Iterator<String> iterator = tagsSet.iterator(); iterator.hasNext(); ) {
                        jsonArray1.add(iterator.next());
                    }
                    String fileName = CommonUtils.getFileName(getActivity(), datamodel.getFileUrl());
                    // Here the file field holds the bare name, with no random prefix.
                    fileMap1.put(Constants.CHOOSEFILE + "1", fileName);
                    fileMap1.put(Constants.CHOOSEFILE + "2", "");
                    fileMap1.put(Constants.CHOOSEFILE + "3", "");
                    fileMap1.put(Constants.CHOOSEFILE + "4", "");
                    fileMap1.put(Constants.CHOOSEFILE + "5", "");
                    fileMap2.put(Constants.FILE + "_" + Constants.TITLE + "1", datamodel.getFileName());
                    fileMap3.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", datamodel.getDescription());
                    // The access object is built for every titled row, whatever its flag.
                    JsonObject object = new JsonObject();
                    object.addProperty(Constants.FILE + "1_" + Constants.DOWNLOADABLE, String.valueOf(datamodel.getIsDownlable()));
                    jsonArray.add(object);
                    userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "1", jsonArray1);
                    userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "2", String.valueOf(new JsonArray()));
                    userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "3", String.valueOf(new JsonArray()));
                    userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "4", String.valueOf(new JsonArray()));
                    userAccessMap.put(Constants.TAG + "_" + Constants.DETAILS + "5", String.valueOf(new JsonArray()));
                    fileMap5.put(Constants.FILE_SIZE + "1", CommonUtils.getRealSizeFromUri(getActivity(), datamodel.getFileUrl()));
                }
                for (Map.Entry<String, Object> entry : userAccessMap.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));

                }
                for (Map.Entry<String, String> entry : fileMap1.entrySet()) {

                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));

                }

                for (Map.Entry<String, String> entry : fileMap3.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }

                for (Map.Entry<String, String> entry : fileMap2.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }

                for (Map.Entry<String, String> entry : fileMap5.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
                for (Map.Entry<String, String> entry : fileMap6.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }

                builder.addFormDataPart("resource_array", String.valueOf(new JsonArray()));
                builder.addFormDataPart("user_details", String.valueOf(new JsonObject()));
                builder.addFormDataPart("new_folder_name", "");
                builder.addFormDataPart("folder_session", parentFolderId);
                // The downloadable_array part sent here is always an empty array.
                builder.addFormDataPart("downloadable_array", String.valueOf(new JsonArray()));
                builder.addFormDataPart("email", CommonUtils.
                        fetchPreference(getActivity(), PrefKey.EMAIL)).
                        addFormDataPart("organization_id", CommonUtils.
                                fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                MultipartBody body = builder.build();
                Log.d("", "" + positionUpdate);
                // UploadResponse receives positionUpdate rather than this callback's position.
                ApiUtils.uploadFile(getActivity(), body, new UploadResponse(getActivity(), positionUpdate));

            } catch (Exception e) {
                // Any failure while building or sending the form is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Storage check callback: a success response is ignored, and an error shows a blocking dialog
     * with the allowed amount from the response's data field.
     */
    class CheckTotalStorage extends APICallback<JsonObject> {

        public CheckTotalStorage(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {

        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);

            JSONObject jsonObject = new JSONObject(response.body().toString());
            String data = jsonObject.optString("data");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog_fragement);

            TextView heading = dialog.findViewById(R.id.heading);
            TextView message = dialog.findViewById(R.id.message);
            Button tryButton = dialog.findViewById(R.id.try_button);
            // The message is the R.string.You_can_upload_upto text, a space, then the data value.
            message.setText(getActivity().getResources().getString(R.string.You_can_upload_upto) + " " + data);
            tryButton.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();
            // The dialog is not cancelable, so this button is the only way to close it.
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * Reset to 0 when an upload starts.
     */
    private int count;

    /**
     * Last step of the callback flow: after the form post, the screen closes only when position
     * equals the list size, e.g. position 3 with three files.
     */
    class UploadResponse extends APICallback<JsonObject> {
        int position;

        public UploadResponse(Context context, int position) {
            super(context);
            this.position = position;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            if (position == uploadedDataList.size()) {
                CommonUtils.closeDialog(getActivity());
                CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), fragment);
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), UploadFileFragement.this);
            }
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> rxResponse) throws JSONException {
            super.onErrorResponse(rxResponse);
            // Closes the dialog and toasts the message field of the response body.
            CommonUtils.closeDialog(getActivity());
            JSONObject jsonObject = new JSONObject(rxResponse.body().toString());
            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure only closes the dialog; the screen stays open.
            CommonUtils.closeDialog(getActivity());
        }
    }
}
