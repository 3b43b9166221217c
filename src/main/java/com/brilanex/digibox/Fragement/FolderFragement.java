/*
 * Lists the user's files and folders for the current viewType and hosts the actions taken on them.
 * Items are fetched through ApiUtils and drawn as either a two-column card grid or a vertical
 * list. Every list query reports to FileFolderResponse, which rebuilds three parallel lists (raw
 * JSON rows, type_id strings and Gson-parsed FileFolder objects) and passes them to
 * setAdapterData. Item taps go through onClickFunctionality, which builds option sheets whose rows
 * share FileFolderOptionClickListener; the API callbacks close dialogs, then re-query the list,
 * refresh refreshFragement, or both. Filters, the chosen category and the card/list choice are
 * kept in fields and used again on every reload. Picked files go from onActivityResult into two
 * RxJava pipelines: one sends the bytes to an upload URL and the other registers each file with
 * the server.
 */
package com.brilanex.digibox.Fragement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.CardViewAdapter;
import com.brilanex.digibox.Adapters.FolderColorAdapter;
import com.brilanex.digibox.Adapters.ListViewAdapter;
import com.brilanex.digibox.CheckConnection.CheckInternetConnection;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.Api;
import com.brilanex.digibox.Utils.ApiCall;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.model.DataModelFile;
import com.brilanex.digibox.model.FileDataModel;
import com.brilanex.digibox.model.MyBoxxData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the card and list adapters' click callbacks, the filter screen's result callback and
 * the color picker's callback, so each of those components writes straight into this fragment's
 * fields and starts its reloads.
 */
public class FolderFragement extends Fragment implements CardViewAdapter.OnItemClickListener, ListViewAdapter.ListOnItemClickListener, FilterFragement.FilterFragementInterface, FolderColorAdapter.FolderColorListener {
    /**
     * Header title view, assigned in checkSelectedCardOption. Its text is compared to the
     * Recycle_bin string to decide whether the bulk icons offer restore and permanent delete, or
     * delete and assign.
     */
    TextView title;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Raw rows of file_folder_list in server order. Index i here matches index i in
     * fileFolderIdList and in fileFolderArrayList, and the adapters receive all three lists.
     */
    private List<JSONObject> fileFolderDetailsList;
    /**
     * The type_id of each row as a string, kept in the same order as fileFolderDetailsList.
     */
    private List fileFolderIdList;
    /**
     * Selected tag and type filters. These same list objects are handed to CommonClickListener,
     * which clears them in place when a category is chosen.
     */
    private List tagFilter, typeFilter;
    private TextView viewNotification, tvAnnouncement12;
    /**
     * Bulk-action icons. They are shown only while at least one item is selected. imgUpload
     * switches to the active upload icon while files are sent and goes back to gray when a file
     * finishes.
     */
    ImageView imgpermanentdeleteAll, imgRestoreAll, imgUpload;
    /**
     * Name and size filters sent with filterHomeFileFolder; an empty string means that filter is
     * not applied.
     */
    private String filterByName, filterBySize;
    private ArrayList<FileDataModel> uploadedImageFileListData = new ArrayList<>();

    /**
     * Bottom sheets are rebuilt each time they open, and the newest instance replaces the field.
     * The API callbacks cancel whatever instance each field holds at the moment they run.
     */
    private BottomSheetDialog categoryBottomSheet, folderOptionBottomSheet, fileOptionLayoutBottomsheet, recyclebinOptionBottomSheet, folderFileOptons;
    Animation slide_down_anim, getSlide_up_anim, fade_in, fade_out;
    private BottomSheetDialog createFolderDialog;
    private Button createButton, btnChangeColor;
    private EditText createFolder;
    /**
     * True after the select-all row has marked every item. Any reload through setAdapterData, or a
     * category change, sets it back to false.
     */
    Boolean selectAll = false;
    private ImageView imgSelection, imgDeleteAll, imgAssignAll;
    private ShapeableImageView profileImage;
    /**
     * Only the adapter that matches selectedViewType is recreated on each load. The other one
     * keeps its last instance, so both can be non-null and both are notified where selection
     * changes.
     */
    private CardViewAdapter mCardListAdapter = null;
    private ListViewAdapter mListAdapter = null;
    /**
     * Either CARD_VIEW_TYPE or LIST_VIEW_TYPE. The card_view button toggles it and setAdapterData
     * reads it.
     */
    private String selectedViewType;
    /**
     * Parsed rows that carry the per-item selection flag. The field is null until the first list
     * response arrives, so the bulk handlers that loop over it rely on a load having finished.
     */
    private ArrayList<MyBoxxData.FileFolder> fileFolderArrayList = null;
    /**
     * Color label in the change-color dialog. onSelectFolderColor writes the picked name here, and
     * its trimmed, lower-cased text is sent to updateFolderColor.
     */
    private TextView tvSelectFolderColor;
    BottomSheetDialog folderColorDialog;
    /**
     * Color label in the create-folder dialog. It is filled the same way and sent with
     * createFolderWithColor.
     */
    private TextView tvSelectFolderColorFolder;
    /**
     * Whether any item is selected. The checkbox callbacks recompute it before showing or hiding
     * the bulk icons.
     */
    private Boolean found = false;

    /**
     * The latest FolderFragement among the activity's screens (the home screen below the caller),
     * whose option sheets need its activity; a new one of viewType when there is none.
     */
    public static FolderFragement homeScreen(List<Fragment> screens, String viewType) {
        // A fresh fragment is built before the scan so there is always a result. Any
        // FolderFragement found replaces it, and the loop keeps the last one; for example, screens
        // [A, search, B], where A and B are FolderFragements, return B.
        FolderFragement home = new FolderFragement(viewType);
        for (Fragment f : screens) {
            if (f instanceof FolderFragement) {
                home = (FolderFragement) f;
            }
        }
        return home;
    }

    public FolderFragement() {
        // The framework recreates fragments through this no-argument constructor. A restored
        // instance therefore starts in CREATED_BY and gets its real viewType back from the saved
        // state in onCreate.
        this(Constants.CREATED_BY);
    }

    public FolderFragement(String viewType) {
        // Starts in card layout with no filters; onViewCreated clears the filters again each time
        // the view is built.
        selectedViewType = Constants.CARD_VIEW_TYPE;
        filterBySize = "";
        tagFilter = new ArrayList<>();
        typeFilter = new ArrayList<>();
        filterByName = "";
        this.viewType = viewType;
    }

    /**
     * Category key sent with every list query. It is saved in onSaveInstanceState and changed by
     * the category sheet, the folder icon and CreateFolderResponse. Field initializers run before
     * the constructor body, so the value set by the constructor stands.
     */
    private String viewType;
    /**
     * Fragment passed to onClickFunctionality. allResponseCallBack and RestoreResponseCallBack
     * refresh this one, which may be another screen that reuses these option sheets.
     */
    private Fragment refreshFragement;
    private int count = 0;
    /**
     * Model for a single picked file. It is created when the upload row is tapped and filled in
     * onActivityResult when the picker returns one Uri.
     */
    DataModelFile dataModelFile;
    /**
     * Files from the latest chooser result. The list is cleared at the start of each result and
     * read by both upload pipelines.
     */
    private List<DataModelFile> uploadedDataList = new LinkedList<>();
    /**
     * Upload path prefix. "0" means no prefix, so file titles are just the random number and the
     * file name.
     */
    private String folderPathLocation = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the constructor value when no key was saved.
            viewType = savedInstanceState.getString("viewType", viewType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only viewType survives recreation; filters, the layout choice and the selection are
        // rebuilt from defaults.
        outState.putString("viewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout only; all view lookups and listeners are wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_folder_fragement, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadedImageFileListData.add(new FileDataModel());
        tagFilter = new ArrayList<>();
        typeFilter = new ArrayList<>();
        filterByName = "";
        filterBySize = "";
        // The category sheet must exist with its content view before checkSelectedCardOption runs
        // further down, because that method looks up its highlight views inside this sheet.
        categoryBottomSheet = new BottomSheetDialog(getActivity());
        this.tvAnnouncement12 = view.findViewById(R.id.tvAnnouncement12);
        categoryBottomSheet.setContentView(R.layout.category_bottom_sheet);
        ImageView folderFileIcon = view.findViewById(R.id.folder_file_icon);
        profileImage = view.findViewById(R.id.profile_image);


        slide_down_anim = AnimationUtils.loadAnimation(getContext(),
                R.anim.slidedown);
        // The announcement text slides in on every view creation; AnnouncementResponse later fills
        // it and makes it visible when there is an announcement.
        tvAnnouncement12.startAnimation(slide_down_anim);
        final CardView filterCard = view.findViewById(R.id.filter_id);
        final CardView cardView = view.findViewById(R.id.card_view);
        // Local that shadows the profileImage field. Both point at the same profile_image view, so
        // the click listener below and FileFolderResponse act on one widget.
        ShapeableImageView profileImage = view.findViewById(R.id.profile_image);
        ImageView notification = view.findViewById(R.id.notification);
        CardView announcement = view.findViewById(R.id.announcement);
        ImageView search = view.findViewById(R.id.search_id);
        viewNotification = view.findViewById(R.id.badge);
        String profileImageURL = CommonUtils.fetchPreference(getActivity(), PrefKey.IMAGE_URL);
        CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
        // A blank URL, or the literal text "null" from preferences, means there is no profile
        // picture, so the layout's default image and shape remain.
        if (!profileImageURL.isEmpty() && !profileImageURL.equalsIgnoreCase("null")) {
            profileImage.setShapeAppearanceModel(profileImage.getShapeAppearanceModel()
                    .toBuilder()
                    .setBottomRightCorner(CornerFamily.ROUNDED, 10)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, 10)
                    .setTopLeftCorner(CornerFamily.ROUNDED, 10)
                    .setTopRightCorner(CornerFamily.ROUNDED, 10)
                    .build());
            Glide.with(getActivity()).load(profileImageURL).centerCrop().placeholder(R.drawable.ic_assigned).into(profileImage);

        }
        // Three requests start together and report to separate callbacks: the file list for
        // viewType, the notification badge with action "view", and the announcement ticker. They
        // may arrive in any order.
        ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));
        ApiUtils.NotificationSet(getActivity(), "view", new NotificationResponse(getActivity()));
        ApiUtils.AnnouncementSet(getActivity(),new AnnouncementResponse(getActivity()));

        CardView menuIcon = view.findViewById(R.id.menuIcon);
        CardView buttonIcon = view.findViewById(R.id.button_icon);
        CardView addFileOption = view.findViewById(R.id.add_file_option);
        imgDeleteAll = view.findViewById(R.id.iv_delete);
        imgAssignAll = view.findViewById(R.id.imgAssignAll);
        LinearLayout linearLayoutselctAll = view.findViewById(R.id.llSelectAll);
        imgSelection = view.findViewById(R.id.imgSelection);
        imgRestoreAll = view.findViewById(R.id.iv_retoreall);
        imgUpload = view.findViewById(R.id.imgUpload);
        imgpermanentdeleteAll = view.findViewById(R.id.permanentdeleteall);
        // Tapping the ticker hides it with the slide-up animation and opens AnnouncementFragment
        // over the container, passing this fragment.
        tvAnnouncement12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlide_up_anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.slideup);
                tvAnnouncement12.setVisibility(View.GONE);
                tvAnnouncement12.startAnimation(getSlide_up_anim);
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AnnouncementFragment(FolderFragement.this), R.id.container);
            }
        });
        // A single-line TextView scrolls its marquee only while it is selected, so
        // setSelected(true) is what starts the scrolling.
        this.tvAnnouncement12.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.tvAnnouncement12.setSelected(true);
        // Bulk assign passes ids 0 and 0, the type "all", this fragment and the current parsed
        // list, whose items carry the selection flags.
        imgAssignAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssignUserFragement(0, 0, "all", FolderFragement.this, fileFolderArrayList), R.id.container);
            }
        });
        // Bulk delete asks for confirmation, then sends every selected item in one request.
        // setCancelable(false) means back presses and outside taps do not close the dialog; only
        // its buttons do.
        imgDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                createFolderDialog = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                // Keeps the soft keyboard hidden while the confirmation dialog is shown.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custome_delete_restore_dialog);
                Button cancel = dialog.findViewById(R.id.cancel);
                Button delete = dialog.findViewById(R.id.delete);
                TextView heading = dialog.findViewById(R.id.heading);
                TextView message = dialog.findViewById(R.id.message);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The texts are set from resources each time because the same layout serves
                // delete, restore and permanent delete.
                heading.setText(getActivity().getResources().getString(R.string.Are_you_sure));
                delete.setText(getActivity().getResources().getString(R.string.delete));
                cancel.setText(getActivity().getResources().getString(R.string.cancel));
                message.setText(getActivity().getResources().getString(R.string.delete_dialog_messge));
                dialog.show();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // deleteResponseCallBack closes the progress dialog opened here, on
                        // success or failure.
                        CommonUtils.openDialog(getActivity());
                        JSONArray folderArray = new JSONArray();
                        JSONArray fileArray = new JSONArray();

                        // Items whose flag is null were never toggled and are skipped. Type
                        // "folder" goes to folderArray and every other type goes to fileArray. For
                        // example, a selected folder 7 and a selected file 12 give folder_array
                        // [{"folder":"7"}] and file_array [{"file":"12"}].
                        for (int i = 0; i < fileFolderArrayList.size(); i++) {
                            if (fileFolderArrayList.get(i).getSelectAll() != null && fileFolderArrayList.get(i).getSelectAll() == true) {
                                JSONObject object = new JSONObject();
                                JSONObject fileObject = new JSONObject();
                                if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                    try {
                                        object.put("folder", fileFolderArrayList.get(i).getTypeId().toString());
                                        folderArray.put(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        fileObject.put("file", fileFolderArrayList.get(i).getTypeId().toString());
                                        fileArray.put(fileObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        JSONObject folderArrayObject = new JSONObject();
                        JSONObject fileArrayObject = new JSONObject();
                        try {
                            folderArrayObject.put("folder_array", folderArray);
                            fileArrayObject.put("file_array", fileArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // setType returns the same builder, so multpartbody and requestBody are
                        // one object, and organization_id added through the first name is part of
                        // the same form.
                        MultipartBody.Builder multpartbody = new MultipartBody.Builder();
                        MultipartBody.Builder requestBody = multpartbody.setType(MultipartBody.FORM);
                        // Both arrays are sent as JSON text. With nothing selected they are "[]",
                        // and the request still goes out.
                        requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                        requestBody.addFormDataPart("file_array", String.valueOf(fileArray));
                        // user_array is always sent as the empty JSON array "[]" for this delete.
                        JsonArray jsonArray = new JsonArray();
                        requestBody.addFormDataPart("user_array", String.valueOf(jsonArray));
                        requestBody.addFormDataPart("action", "delete");
                        requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        multpartbody.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                        // On success the callback re-queries viewType, which rebuilds the adapters
                        // and clears the selection.
                        ApiUtils.deleteFileFolder(requestBody.build(), new deleteResponseCallBack(getActivity()));

                    }
                });
            }
        });
        // Permanent delete of the selected items; its icon is shown only when the title is the
        // recycle bin text. It builds the same arrays as bulk delete, adds username (set to the
        // stored email) and posts to permanentdeleteFileFolder.
        imgpermanentdeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                createFolderDialog = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custome_delete_restore_dialog);
                Button cancel = dialog.findViewById(R.id.cancel);
                Button delete = dialog.findViewById(R.id.delete);
                TextView heading = dialog.findViewById(R.id.heading);
                TextView message = dialog.findViewById(R.id.message);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                heading.setText(getActivity().getResources().getString(R.string.Are_you_sure));
                delete.setText(getActivity().getResources().getString(R.string.delete));
                cancel.setText(getActivity().getResources().getString(R.string.cancel));
                message.setText(getActivity().getResources().getString(R.string.delete_dialog_messge));
                dialog.show();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        CommonUtils.openDialog(getActivity());
                        JSONArray folderArray = new JSONArray();
                        JSONArray fileArray = new JSONArray();

                        for (int i = 0; i < fileFolderArrayList.size(); i++) {
                            if (fileFolderArrayList.get(i).getSelectAll() != null && fileFolderArrayList.get(i).getSelectAll() == true) {
                                JSONObject object = new JSONObject();
                                JSONObject fileObject = new JSONObject();
                                if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                    try {
                                        object.put("folder", fileFolderArrayList.get(i).getTypeId().toString());
                                        folderArray.put(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        fileObject.put("file", fileFolderArrayList.get(i).getTypeId().toString());
                                        fileArray.put(fileObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        JSONObject folderArrayObject = new JSONObject();
                        JSONObject fileArrayObject = new JSONObject();
                        try {
                            folderArrayObject.put("folder_array", folderArray);
                            fileArrayObject.put("file_array", fileArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MultipartBody.Builder multpartbody = new MultipartBody.Builder();
                        MultipartBody.Builder requestBody = multpartbody.setType(MultipartBody.FORM);
                        requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                        requestBody.addFormDataPart("file_array", String.valueOf(fileArray));
                        requestBody.addFormDataPart("action", "delete");
                        requestBody.addFormDataPart("username", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        multpartbody.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                        ApiUtils.permanentdeleteFileFolder(requestBody.build(), new deleteResponseCallBack(getActivity()));

                    }
                });
            }
        });
        // Bulk restore from the recycle bin uses the same arrays with action "restore".
        // RestoreResponseCallBack both refreshes refreshFragement and re-queries the list.
        imgRestoreAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                createFolderDialog = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custome_delete_restore_dialog);
                Button cancel = dialog.findViewById(R.id.cancel);
                // The dialog's delete button is reused as the restore button and only relabelled.
                Button restore = dialog.findViewById(R.id.delete);
                TextView heading = dialog.findViewById(R.id.heading);
                TextView message = dialog.findViewById(R.id.message);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                heading.setText(getActivity().getResources().getString(R.string.Are_you_sure));
                restore.setText(getActivity().getResources().getString(R.string.restore));
                cancel.setText(getActivity().getResources().getString(R.string.cancel));
                message.setText(getActivity().getResources().getString(R.string.resotre_message2));
                dialog.show();
                restore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        CommonUtils.openDialog(getActivity());
                        JSONArray folderArray = new JSONArray();
                        JSONArray fileArray = new JSONArray();

                        for (int i = 0; i < fileFolderArrayList.size(); i++) {
                            if (fileFolderArrayList.get(i).getSelectAll() != null && fileFolderArrayList.get(i).getSelectAll() == true) {
                                JSONObject object = new JSONObject();
                                JSONObject fileObject = new JSONObject();
                                if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                    try {
                                        object.put("folder", fileFolderArrayList.get(i).getTypeId().toString());
                                        folderArray.put(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        fileObject.put("file", fileFolderArrayList.get(i).getTypeId().toString());
                                        fileArray.put(fileObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        JSONObject folderArrayObject = new JSONObject();
                        JSONObject fileArrayObject = new JSONObject();
                        try {
                            folderArrayObject.put("folder_array", folderArray);
                            fileArrayObject.put("file_array", fileArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MultipartBody.Builder multpartbody = new MultipartBody.Builder();
                        MultipartBody.Builder requestBody = multpartbody.setType(MultipartBody.FORM);
                        requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                        requestBody.addFormDataPart("file_array", String.valueOf(fileArray));
                        requestBody.addFormDataPart("action", "restore");
                        requestBody.addFormDataPart("username", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        multpartbody.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                        ApiUtils.RestoreFileFolder(requestBody.build(), new RestoreResponseCallBack(getActivity()));

                    }
                });
            }
        });
        // Toggles every item's flag together. Turning the selection on shows restore and permanent
        // delete when the title is the recycle bin text, and delete and assign otherwise; turning
        // it off hides all four. Both adapters are notified because either one may be attached.
        linearLayoutselctAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAll) {
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    for (int i = 0; i < fileFolderArrayList.size(); i++) {
                        fileFolderArrayList.get(i).setSelectAll(false);
                    }

                } else {
                    selectAll = true;
                    imgSelection.setImageResource(R.mipmap.check_box);
                    if (title.getText().toString().equals(getActivity().getResources().getString(R.string.Recycle_bin))) {
                        imgRestoreAll.setVisibility(View.VISIBLE);
                        imgpermanentdeleteAll.setVisibility(View.VISIBLE);
                    } else {
                        imgDeleteAll.setVisibility(View.VISIBLE);
                        imgAssignAll.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < fileFolderArrayList.size(); i++) {
                        fileFolderArrayList.get(i).setSelectAll(true);
                    }
                }
                if (mCardListAdapter != null)
                    mCardListAdapter.notifyDataSetChanged();

                if (mListAdapter != null)
                    mListAdapter.notifyDataSetChanged();

            }
        });

        // add_file_option and menuIcon share BottomSheetBehaviorClickListener, which tells them
        // apart by view id.
        addFileOption.setOnClickListener(new BottomSheetBehaviorClickListener());
        // Highlights the current category in the sheet and sets the title and subtitle. This call
        // also assigns the title field that the select-all handler and the list response compare
        // against.
        checkSelectedCardOption(viewType);
        // A white background means no filter is active; blue means at least one of name, type or
        // tag is set. A size filter alone does not turn it blue.
        if (TextUtils.isEmpty(filterByName) && typeFilter.size() <= 0 && tagFilter.size() <= 0) {
            filterCard.setBackground(getActivity().getResources().getDrawable(R.drawable.round_white_background));
        } else {
            filterCard.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
        }

        menuIcon.setOnClickListener(new BottomSheetBehaviorClickListener());

        // Passes the current filters to FilterFragement as an ordered map; the result comes back
        // through onClick(List, List, String, String).
        filterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(getActivity(), view);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("filterByName", filterByName);
                data.put("filterBysize", filterBySize);
                data.put("filterByTag", tagFilter);
                data.put("filterByType", typeFilter);
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new FilterFragement(getActivity(), FolderFragement.this, data), R.id.container);

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is opened for the current viewType.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new SearchFragement(getActivity(), viewType), R.id.container);

            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new NotificationFragment(FolderFragement.this), R.id.container);

            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ProfileFragement(FolderFragement.this), R.id.container);
            }
        });
        announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AnnouncementFragment(FolderFragement.this), R.id.container);


            }
        });
        // The folder icon goes back to the CREATED_BY view. When checkConnectionroot returns true,
        // only the snackbar routine runs and nothing is reloaded.
        folderFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getContext(),recyclerView);
                if (checkInternetConnection.checkConnectionroot()){

                    checkInternetConnection.checkConnectionSnackbarloop();

                }else {
                    viewType = Constants.CREATED_BY;
                    checkSelectedCardOption(viewType);
                    CommonUtils.openDialog(getActivity());

                    ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));

                }


            }
        });

        // Assigned after the click listeners, which read the field only when clicked;
        // setAdapterData needs it set before the first list response is drawn.
        recyclerView = view.findViewById(R.id.recycleview);

        // Switches between card and list layout and reloads from the server, because
        // setAdapterData builds the new adapter type only when a response arrives.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getContext(),recyclerView);
                if (checkInternetConnection.checkConnectionroot()){

                    checkInternetConnection.checkConnectionSnackbarloop();

                }else {

                    // For example, CARD_VIEW_TYPE becomes LIST_VIEW_TYPE and the next load uses a
                    // LinearLayoutManager; any other value goes back to card.
                    if (selectedViewType.equalsIgnoreCase(Constants.CARD_VIEW_TYPE)) {
                        selectedViewType = Constants.LIST_VIEW_TYPE;
                    } else {
                        selectedViewType = Constants.CARD_VIEW_TYPE;
                    }

                    // FileFolderResponse closes this progress dialog when the reload answers.
                    CommonUtils.openDialog(getActivity());
                    CommonUtils.hideKeyboardFrom(getActivity(), v);
                    ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));

                }


            }
        });

    }

    /**
     * Shared callback for every list query: category change, filter, reload, and the follow-ups
     * after create, delete, restore and star. It closes the progress dialog, fills the three
     * parallel lists and shows either the list or the empty layout.
     */
    private class FileFolderResponse extends APICallback<JsonObject> {
        public FileFolderResponse(Context context) {
            super(context);

        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {


            // The progress dialog is closed first, even when the view check below ends the method
            // early.
            CommonUtils.closeDialog(getActivity());
            // The add-file sheet can still be open after a folder was created, so it is closed on
            // each successful load.
            if (folderFileOptons != null)
                folderFileOptons.cancel();
            // The response can arrive after the view has been destroyed, and everything below
            // needs getView().
            if (getView() == null)
                return;
            CommonUtils.hideKeyboardFrom(getActivity(), getView());


            String profileImageURL = CommonUtils.fetchPreference(getActivity(), PrefKey.IMAGE_URL);
            CommonUtils.fetchPreference(getActivity(), PrefKey.ID);
            // Unlike onViewCreated, only the literal "null" is excluded here, and the image load
            // below runs in both cases.
            if (!profileImageURL.equalsIgnoreCase("null")) {
                profileImage.setShapeAppearanceModel(profileImage.getShapeAppearanceModel()
                        .toBuilder()
                        .setBottomRightCorner(CornerFamily.ROUNDED, 10)
                        .setBottomLeftCorner(CornerFamily.ROUNDED, 10)
                        .setTopLeftCorner(CornerFamily.ROUNDED, 10)
                        .setTopRightCorner(CornerFamily.ROUNDED, 10)
                        .build());
            }

            Glide.with(getActivity()).load(profileImageURL).centerCrop().placeholder(R.drawable.ic_assigned).into(profileImage);

            // Data parsing
            JSONObject jsonObject = new JSONObject(response.body().toString());
            // getJSONArray throws JSONException when file_folder_list is absent.
            // onSuccessfullResponse declares that exception, so APICallback decides what happens
            // then.
            JSONArray fileFolderList = jsonObject.getJSONArray("file_folder_list");

            // For a non-empty list, fresh lists replace the old ones, so the new adapter never
            // shares rows with the previous one.
            if (fileFolderList.length() > 0) {
                fileFolderIdList = new LinkedList();
                fileFolderDetailsList = new LinkedList<JSONObject>();
                fileFolderArrayList = new ArrayList<>();
                ((LinearLayout) getView().findViewById(R.id.error_layout)).setVisibility(View.GONE);
                ((LinearLayout) getView().findViewById(R.id.recycleview_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) getView().findViewById(R.id.list_icon)).setVisibility(View.VISIBLE);
                MyBoxxData myBoxxData = new MyBoxxData();
                // Gson parses the same body into FileFolder objects. getFileFolderList is expected
                // in the same order as file_folder_list, so index i refers to one item in all
                // three lists.
                myBoxxData = new Gson().fromJson(jsonObject.toString(), MyBoxxData.class);
                for (int i = 0; i < fileFolderList.length(); i++) {
                    JSONObject fileFolderDetails = fileFolderList.optJSONObject(i);
                    // optString returns "" for a row without type_id, so every row still adds one
                    // entry and the lists stay aligned.
                    fileFolderIdList.add(fileFolderDetails.optString("type_id"));
                    fileFolderDetailsList.add(fileFolderList.optJSONObject(i));


                }
                fileFolderArrayList.addAll(myBoxxData.getFileFolderList());
                setAdapterData(fileFolderDetailsList, fileFolderIdList, fileFolderArrayList);
                count++;
            } else {
                // For an empty result, empty lists are still passed to setAdapterData so that the
                // old rows and any selection disappear; then the empty-state layout replaces the
                // list.
                fileFolderIdList = new LinkedList();
                fileFolderDetailsList = new LinkedList<JSONObject>();
                fileFolderArrayList = new ArrayList<>();
                setAdapterData(fileFolderDetailsList, fileFolderIdList, fileFolderArrayList);
                if (mCardListAdapter != null)
                    mCardListAdapter.notifyDataSetChanged();

                if (mListAdapter != null)
                    mListAdapter.notifyDataSetChanged();


                ((LinearLayout) getView().findViewById(R.id.error_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) getView().findViewById(R.id.recycleview_layout)).setVisibility(View.GONE);
                ((RelativeLayout) getView().findViewById(R.id.list_icon)).setVisibility(View.GONE);
                // In the recycle bin view the empty message is fixed text; the other views use
                // string resources.
                if (title.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Recycle_bin))) {
                    ((TextView) getView().findViewById(R.id.tvEmptyTitle)).setText("Hooray!!!");
                    ((TextView) getView().findViewById(R.id.tvEmptyDesc)).setText("You've got no files/folders in the bin");
                } else {
                    ((TextView) getView().findViewById(R.id.tvEmptyTitle)).setText(getActivity().getResources().getString(R.string.emplty));
                    ((TextView) getView().findViewById(R.id.tvEmptyDesc)).setText(getActivity().getResources().getString(R.string.Empty_here_folder_message));

                }


            }
        }

        /**
         * A network failure only closes the dialog and shows a toast; the rows from the previous
         * load stay on screen.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not load files", Toast.LENGTH_SHORT).show();
            Log.e("fail", t.getMessage());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            if (getView() == null)
                return;
            // After APICallback's default handling, an error response empties the displayed list
            // and resets the selection UI.
            fileFolderDetailsList = new LinkedList<JSONObject>();
            fileFolderIdList = new LinkedList();
            fileFolderArrayList = new ArrayList<>();
            setAdapterData(fileFolderDetailsList, fileFolderIdList, fileFolderArrayList);
        }


    }

    /**
     * Card taps and list taps both open the option sheets for that row, with this fragment as the
     * one to refresh and 0 as the parent folder id.
     */
    @Override
    public void onClick(int position, JSONObject fileFolderDetails) {
        onClickFunctionality(getActivity(), fileFolderDetails, getView(), this, 0, getView());

    }

    @Override
    public void onCheckCheckBoxList(int position, boolean ischeck) {
        // position indexes fileFolderArrayList, the list the adapter was built from. The scan
        // stops at the first selected item; for example, flags [false, true, false] set found to
        // true at j = 1. With nothing selected, found ends as false.
        fileFolderArrayList.get(position).setSelectAll(ischeck);
        for (int j = 0; j < fileFolderArrayList.size(); j++) {

            if (j < fileFolderArrayList.size() && fileFolderArrayList.get(j).getSelectAll() != null && fileFolderArrayList.get(j).getSelectAll() == true) {
                found = true;
                break;
            } else {
                found = false;
            }
        }
        // In the recycle bin only restore and permanent delete appear; elsewhere delete and
        // assign. With no selection all four are hidden.
        if (found) {
            if (title.getText().toString().equals(getActivity().getResources().getString(R.string.Recycle_bin))) {
                imgRestoreAll.setVisibility(View.VISIBLE);
                imgpermanentdeleteAll.setVisibility(View.VISIBLE);
            } else {
                imgDeleteAll.setVisibility(View.VISIBLE);
                imgAssignAll.setVisibility(View.VISIBLE);
            }
        } else {
            imgDeleteAll.setVisibility(View.GONE);
            imgAssignAll.setVisibility(View.GONE);
            imgRestoreAll.setVisibility(View.GONE);
            imgpermanentdeleteAll.setVisibility(View.GONE);
        }
        // Only the list adapter is notified, since this callback comes from ListViewAdapter.
        mListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCheckCheckBox(int position, boolean ischeck) {
        // Same selection rule as onCheckCheckBoxList, for the card grid; only mCardListAdapter is
        // notified.
        fileFolderArrayList.get(position).setSelectAll(ischeck);
        for (int j = 0; j < fileFolderArrayList.size(); j++) {

            if (j < fileFolderArrayList.size() && fileFolderArrayList.get(j).getSelectAll() != null && fileFolderArrayList.get(j).getSelectAll() == true) {
                found = true;
                break;
            } else {
                found = false;
            }
        }
        if (found) {
            if (title.getText().toString().equals(getActivity().getResources().getString(R.string.Recycle_bin))) {
                imgRestoreAll.setVisibility(View.VISIBLE);
                imgpermanentdeleteAll.setVisibility(View.VISIBLE);
            } else {
                imgDeleteAll.setVisibility(View.VISIBLE);
                imgAssignAll.setVisibility(View.VISIBLE);
            }
        } else {
            imgDeleteAll.setVisibility(View.GONE);
            imgAssignAll.setVisibility(View.GONE);
            imgRestoreAll.setVisibility(View.GONE);
            imgpermanentdeleteAll.setVisibility(View.GONE);
        }
        mCardListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClickStar(int position, int folderFileId, int favouriteValue, String type) {
        /*
        favourite_value = 1 <- Add to star
        favourite_value = 0 <- Remove from star
         */
        CommonUtils.openDialog(getActivity());
        // allStarResponseCallBack re-queries the list on success, so the star state shown
        // afterwards comes from the server.
        ApiUtils.addOrRemoveToStar(getActivity(), folderFileId, favouriteValue, type, new allStarResponseCallBack(getActivity()));

    }

    /**
     * Builds all three option sheets fresh on each call and shows one of them: the recycle bin
     * sheet when is_recycle_bin is non-zero, otherwise the folder sheet for type FOLDER and the
     * file sheet for any other type. It is public so another screen can pass its own context and
     * fragment; that fragment becomes refreshFragement, and parentFolderId flows into the option
     * listeners. view is not read.
     */
    public void onClickFunctionality(Context context, JSONObject fileFolderDetails, View view, Fragment fragment, int parentFolderId, final View oldView) {
        refreshFragement = fragment;
        folderOptionBottomSheet = new BottomSheetDialog(context);
        folderOptionBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        folderOptionBottomSheet.setContentView(R.layout.folder_option_layout);
        folderOptionBottomSheet.setCancelable(true);
        // Each sheet opens expanded with rounded top corners. The callback snaps it back to
        // expanded whenever it reaches the collapsed state, so dragging down can only hide it.
        folderOptionBottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackground(context.getResources().getDrawable(R.drawable.top_corner_white_background));
                BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });

            }
        });


        fileOptionLayoutBottomsheet = new BottomSheetDialog(context);
        fileOptionLayoutBottomsheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fileOptionLayoutBottomsheet.setContentView(R.layout.file_option_layout);
        fileOptionLayoutBottomsheet.setCancelable(true);
        fileOptionLayoutBottomsheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackground(context.getResources().getDrawable(R.drawable.top_corner_white_background));
                BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });

            }
        });


        recyclebinOptionBottomSheet = new BottomSheetDialog(context);
        recyclebinOptionBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recyclebinOptionBottomSheet.setContentView(R.layout.recycle_bin_layout);
        recyclebinOptionBottomSheet.setCancelable(true);
        recyclebinOptionBottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackground(context.getResources().getDrawable(R.drawable.top_corner_white_background));
                BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {

                    }
                });

            }
        });

        // optString and optInt never throw: a missing key gives "" or 0. A missing is_recycle_bin
        // therefore counts as not in the bin, and a missing is_downloadable counts as not
        // downloadable.
        String fileCreatedBy = fileFolderDetails.optString("type");
        String createdBy = fileFolderDetails.optString("created_by");
        int isRecycleBin = fileFolderDetails.optInt("is_recycle_bin");
        int isDownloadable = fileFolderDetails.optInt("is_downloadable");
        fileFolderDetails.optInt("type_id");
        String star_file = fileFolderDetails.optString("star_file");
        LinearLayout starredLayoutFile = fileOptionLayoutBottomsheet.findViewById(R.id.starred_layout);
        LinearLayout starredLayoutFolder = folderOptionBottomSheet.findViewById(R.id.folder_starred_layout);
        LinearLayout resourceLayout = fileOptionLayoutBottomsheet.findViewById(R.id.resource_layout);
        LinearLayout resourceLayoutFolder = folderOptionBottomSheet.findViewById(R.id.folder_resource_layout);
        LinearLayout deleteLayoutFolder = folderOptionBottomSheet.findViewById(R.id.folder_delete_layout);
        LinearLayout deleteLayoutFile = fileOptionLayoutBottomsheet.findViewById(R.id.delete_layout);
        LinearLayout restoreLayout = recyclebinOptionBottomSheet.findViewById(R.id.restore_layout);
        LinearLayout deletePermenantlyLayout = recyclebinOptionBottomSheet.findViewById(R.id.delete_permenantly_layout);
        LinearLayout assignUserFileFolderLayout = fileOptionLayoutBottomsheet.findViewById(R.id.file_assign_user_Layout);
        LinearLayout assignUserLayoutFolder = folderOptionBottomSheet.findViewById(R.id.folder_assign_user_Layout);
        LinearLayout previewFileLayout = fileOptionLayoutBottomsheet.findViewById(R.id.preview_file_layout);
        LinearLayout moveToAnotherFileLayout = fileOptionLayoutBottomsheet.findViewById(R.id.file_move_to_another_layout);
        LinearLayout moveToAnotherFolderLayout = folderOptionBottomSheet.findViewById(R.id.folder_move_to_another_layout);
        LinearLayout downlodLayout = fileOptionLayoutBottomsheet.findViewById(R.id.download_layout);
        ImageView imageView = fileOptionLayoutBottomsheet.findViewById(R.id.imgDownloadOriginal);
        LinearLayout renameFolderLayout = folderOptionBottomSheet.findViewById(R.id.rename_folder_layout);
        LinearLayout colorLayout = folderOptionBottomSheet.findViewById(R.id.folder_color_Layout);
        View viewFolderResource = folderOptionBottomSheet.findViewById(R.id.folder_resource_view);
        View viewFileResource = fileOptionLayoutBottomsheet.findViewById(R.id.resource_layout_view);


        // Each option row gets its own listener that carries this row's JSON, parentFolderId and
        // oldView; the listener tells rows apart by view id.
        folderOptionBottomSheet.findViewById(R.id.folder_starred_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.starred_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.resource_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.folder_resource_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.folder_delete_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.delete_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        recyclebinOptionBottomSheet.findViewById(R.id.restore_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        recyclebinOptionBottomSheet.findViewById(R.id.delete_permenantly_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.file_assign_user_Layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.folder_assign_user_Layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.preview_file_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.file_move_to_another_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.folder_move_to_another_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        fileOptionLayoutBottomsheet.findViewById(R.id.download_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.rename_folder_layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        folderOptionBottomSheet.findViewById(R.id.folder_color_Layout).setOnClickListener(new FileFolderOptionClickListener(context, fileFolderDetails, parentFolderId, oldView));
        // Resource rows and their dividers appear only when the stored package type equals
        // SMBS_PACKAGE_TYPE_ID.
        if (CommonUtils.fetchPreference(context, PrefKey.PACKAGE_TYPE_ID).equalsIgnoreCase(Constants.SMBS_PACKAGE_TYPE_ID)) {
            resourceLayoutFolder.setVisibility(View.VISIBLE);
            resourceLayout.setVisibility(View.VISIBLE);
            viewFolderResource.setVisibility(View.VISIBLE);
            viewFileResource.setVisibility(View.VISIBLE);
        } else {
            resourceLayout.setVisibility(View.GONE);
            resourceLayoutFolder.setVisibility(View.GONE);
            viewFolderResource.setVisibility(View.GONE);
            viewFileResource.setVisibility(View.GONE);
        }
        // Download is always enabled for the item's creator; for anyone else, is_downloadable 0
        // grays it out. For example, created_by "15" with stored ID "15" is enabled, while stored
        // ID "9" with is_downloadable 0 is gray. With no created_by, the layout's defaults stand.
        if (createdBy != null && !TextUtils.isEmpty(createdBy)) {
            if (createdBy.equalsIgnoreCase(CommonUtils.fetchPreference(context, PrefKey.ID))) {
                downlodLayout.setClickable(true);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.download_original));
            } else if (isDownloadable == 0) {
                downlodLayout.setClickable(false);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.download_gray));
            } else {
                downlodLayout.setClickable(true);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.download_original));

            }
        }

        // An empty star_file means the item is not starred, so the row offers adding; any other
        // value offers removal. The listener derives the star value from the same field.
        if (star_file.equalsIgnoreCase("")) {
            if (fileCreatedBy.equalsIgnoreCase(Constants.FOLDER)) {
                TextView textView = (TextView) folderOptionBottomSheet.findViewById(R.id.add_starred_folder_text);
                textView.setText(context.getResources().getString(R.string.add_to_starred));
            } else {
                TextView textView = (TextView) fileOptionLayoutBottomsheet.findViewById(R.id.add_starred_file_text);
                textView.setText(context.getResources().getString(R.string.add_to_starred));
            }
        } else {
            if (fileCreatedBy.equalsIgnoreCase(Constants.FOLDER)) {
                TextView textView = (TextView) folderOptionBottomSheet.findViewById(R.id.add_starred_folder_text);
                textView.setText(context.getResources().getString(R.string.Remove_from_starred));
            } else {
                TextView textView = (TextView) fileOptionLayoutBottomsheet.findViewById(R.id.add_starred_file_text);
                textView.setText(context.getResources().getString(R.string.Remove_from_starred));
            }
        }
        // In the resources view these labels read "remove from resource".
        // FileFolderOptionClickListener compares the label text to choose between
        // removeFromResource and moveToResource, so the text is part of the logic.
        if (viewType.equalsIgnoreCase(Constants.RESOURCES)) {
            TextView textView = (TextView) fileOptionLayoutBottomsheet.findViewById(R.id.resource_text);
            textView.setText(context.getResources().getString(R.string.remove_from_resource));
            TextView textView1 = (TextView) folderOptionBottomSheet.findViewById(R.id.folder_resounce_text);
            textView1.setText(context.getResources().getString(R.string.remove_from_resource));
        } else {
            TextView textView = (TextView) fileOptionLayoutBottomsheet.findViewById(R.id.resource_text);
            textView.setText(context.getResources().getString(R.string.add_to_resources));
            TextView textView1 = (TextView) folderOptionBottomSheet.findViewById(R.id.folder_resounce_text);
            textView1.setText(context.getResources().getString(R.string.add_to_resources));
        }
        if (isRecycleBin == 0) {

            if (fileCreatedBy.equalsIgnoreCase(Constants.FOLDER)) {
                folderOptionBottomSheet.show();

            } else {
                fileOptionLayoutBottomsheet.show();
            }

        } else {
            recyclebinOptionBottomSheet.show();
        }
    }

    @Override
    public void listOnClick(int position, JSONObject fileFolderDetails) {
        // Same entry point as card taps.
        onClickFunctionality(getActivity(), fileFolderDetails, getView(), this, 0, getView());

    }

    /**
     * Result from FilterFragement. It stores the filters, recolors the filter card and queries
     * filterHomeFileFolder for the current viewType; the response goes through FileFolderResponse
     * like any other load.
     */
    @Override
    public void onClick(List selectedTagFilter, List selectedTypeFilter, String filterName, String filterSize) {
        tagFilter = selectedTagFilter;
        typeFilter = selectedTypeFilter;
        filterBySize = filterSize;
        filterByName = filterName;
        if (TextUtils.isEmpty(filterName) && typeFilter.size() <= 0 && tagFilter.size() <= 0) {
            ((CardView) getView().findViewById(R.id.filter_id)).setBackground(getActivity().getResources().getDrawable(R.drawable.round_white_background));
        } else {
            ((CardView) getView().findViewById(R.id.filter_id)).setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
        }
        CommonUtils.openDialog(getActivity());
        JsonArray tagFilterArray = new JsonArray();
        JsonArray typeFilterArray = new JsonArray();
        // Every filter value is sent as a string; for example, tag ids 3 and 5 become ["3","5"].
        for (int i = 0; i < selectedTagFilter.size(); i++) {
            tagFilterArray.add(String.valueOf(selectedTagFilter.get(i)));
        }
        for (int i = 0; i < selectedTypeFilter.size(); i++) {
            typeFilterArray.add(String.valueOf(selectedTypeFilter.get(i)));
        }


        ApiUtils.filterHomeFileFolder(getActivity(), viewType, tagFilterArray, typeFilterArray, filterByName, filterBySize, new FileFolderResponse(getActivity()));

    }


    /**
     * One listener for the menu icon, the add-file button and the add-new-folder row. The view id
     * picks the sheet to open, and ids not listed do nothing.
     */
    class BottomSheetBehaviorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menuIcon:
                    // A new category sheet replaces the field each time, so any highlight from an
                    // earlier visit is gone; checkSelectedCardOption below marks the current
                    // viewType on this sheet.
                    categoryBottomSheet = new BottomSheetDialog(getActivity());
                    categoryBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    categoryBottomSheet.setContentView(R.layout.category_bottom_sheet);
                    categoryBottomSheet.setCancelable(true);
                    categoryBottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View view, int i) {
                                    if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                                    }
                                }

                                @Override
                                public void onSlide(@NonNull View view, float v) {

                                }
                            });

                        }
                    });
                    // The rows are looked up after show(), on the sheet whose content view was set
                    // above.
                    categoryBottomSheet.show();
                    LinearLayout quickAccessLayout = categoryBottomSheet.findViewById(R.id.quick_access);
                    LinearLayout myBoxLayout = categoryBottomSheet.findViewById(R.id.myBox);
                    LinearLayout assignLayout = categoryBottomSheet.findViewById(R.id.assignLayout);
                    LinearLayout resourceLayout = categoryBottomSheet.findViewById(R.id.resource);
                    LinearLayout starredLayout = categoryBottomSheet.findViewById(R.id.starred);
                    LinearLayout recyclebinLayout = categoryBottomSheet.findViewById(R.id.recyclebin);
                    View viewResourceBorder = categoryBottomSheet.findViewById(R.id.resource_view);

                    if (CommonUtils.fetchPreference(getActivity(), PrefKey.PACKAGE_TYPE_ID).equalsIgnoreCase(Constants.SMBS_PACKAGE_TYPE_ID)) {
                        resourceLayout.setVisibility(View.VISIBLE);
                        viewResourceBorder.setVisibility(View.VISIBLE);
                    } else {
                        resourceLayout.setVisibility(View.GONE);
                        viewResourceBorder.setVisibility(View.GONE);
                    }

                    // The listeners are created after the new sheet is assigned, because
                    // CommonClickListener looks up its views in categoryBottomSheet while it is
                    // being constructed. They receive the fragment's filter lists themselves, not
                    // copies.
                    quickAccessLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    myBoxLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    assignLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    resourceLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    starredLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    recyclebinLayout.setOnClickListener(new CommonClickListener(tagFilter, typeFilter, filterByName, filterBySize));
                    checkSelectedCardOption(viewType);

                    break;
                case R.id.add_new_filder_layout:
                    // Create-folder sheet; the keyboard is shown and the name field takes focus.
                    createFolderDialog = new BottomSheetDialog(getActivity());

                    createFolderDialog = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                    View actionView = getLayoutInflater().inflate(R.layout.create_new_folder, null);
                    Objects.requireNonNull(createFolderDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    createFolderDialog.setContentView(actionView);
                    createFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                    createFolderDialog.show();
                    LinearLayout llCreateFolderColor = createFolderDialog.findViewById(R.id.llCreateFolderColor);
                    tvSelectFolderColorFolder = createFolderDialog.findViewById(R.id.tvCreateFolderColor);
                    createButton = createFolderDialog.findViewById(R.id.create_button);
                    createFolder = createFolderDialog.findViewById(R.id.create_folder_name);
                    createFolder.requestFocus();
                    createFolder.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Only spaces are stripped for the blank test, so a name made only of
                            // spaces keeps the button gray.
                            if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                createButton.setBackgroundResource(R.drawable.button_background);
                            } else {
                                createButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    createFolder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Keyboard Done creates the folder only when a color was picked;
                            // otherwise it shows a toast. Runs of spaces collapse to one (for
                            // example "My   docs" becomes "My docs"), and the color name is
                            // lower-cased. isResource is 1 only in the resources view. Returning
                            // true consumes the action.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                int isResource = 0;
                                if (viewType.equalsIgnoreCase(Constants.RESOURCES)) {
                                    isResource = 1;
                                }
                                if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                    if (!TextUtils.isEmpty(tvSelectFolderColorFolder.getText().toString().trim())) {
                                        CommonUtils.openDialog(getActivity());
                                        ApiUtils.createFolderWithColor(getActivity(), isResource, 0, createFolder.getText().toString().replaceAll("[ ]+", " "), tvSelectFolderColorFolder.getText().toString().trim().toLowerCase(), new CreateFolderResponse(getActivity()));
                                    } else {
                                        Toast.makeText(getActivity(), "Please select folder color", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            return true;
                        }
                    });
                    // The button does not require a color; without one it sends "none".
                    createButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int isResource = 0;
                            if (viewType.equalsIgnoreCase(Constants.RESOURCES)) {
                                isResource = 1;
                            }
                            if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                if (!TextUtils.isEmpty(tvSelectFolderColorFolder.getText().toString().trim())) {
                                    CommonUtils.openDialog(getActivity());
                                    ApiUtils.createFolderWithColor(getActivity(), isResource, 0, createFolder.getText().toString().replaceAll("[ ]+", " "), tvSelectFolderColorFolder.getText().toString().trim().toLowerCase(), new CreateFolderResponse(getActivity()));
                                } else {
                                    CommonUtils.openDialog(getActivity());
                                    ApiUtils.createFolderWithColor(getActivity(), isResource, 0, createFolder.getText().toString().replaceAll("[ ]+", " "), "none", new CreateFolderResponse(getActivity()));
                                }

                            }
                        }
                    });
                    // Opens the color picker. FolderColorAdapter reports the choice to
                    // onSelectFolderColor, which writes it into tvSelectFolderColorFolder and
                    // dismisses the picker.
                    llCreateFolderColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            folderColorDialog = new BottomSheetDialog(getActivity());

                            folderColorDialog = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                            View action = getLayoutInflater().inflate(R.layout.dialog_select_color, null);
                            Objects.requireNonNull(folderColorDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                            folderColorDialog.setContentView(action);
                            folderColorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            });
                            folderColorDialog.show();

                            ImageView imgClose = folderColorDialog.findViewById(R.id.imgClose);
                            RecyclerView rvSelectColor = folderColorDialog.findViewById(R.id.rvSelectColor);
                            // The adapter gets this fragment as its listener and the fixed
                            // Constants.FOLDER_COLOR_LIST.
                            rvSelectColor.setAdapter(new FolderColorAdapter(getActivity(), FolderFragement.this, Constants.FOLDER_COLOR_LIST));

                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    folderColorDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                case R.id.add_file_option:
                    // Sheet that offers a new folder or an upload; FileFolderResponse cancels it
                    // after the next successful list load.
                    folderFileOptons = new BottomSheetDialog(getActivity());

                    folderFileOptons = new BottomSheetDialog(getActivity(), R.style.DialogStyle);
                    View view = getLayoutInflater().inflate(R.layout.newfolder_uploadfile_option_sheet, null);
                    folderFileOptons.setContentView(view);
                    folderFileOptons.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View view, int i) {
                                    if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                                    }
                                }

                                @Override
                                public void onSlide(@NonNull View view, float v) {

                                }
                            });

                        }
                    });
                    folderFileOptons.show();
                    LinearLayout addNewFolderLayout = (LinearLayout) folderFileOptons.findViewById(R.id.add_new_filder_layout);
                    LinearLayout uploadNewFileOptionButton = (LinearLayout) folderFileOptons.findViewById(R.id.upload_new_file_option_button);
                    uploadNewFileOptionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new DataModelFile is prepared before the chooser opens, because
                            // onActivityResult fills this field when a single file comes back. Any
                            // MIME type is accepted and multiple selection is allowed.
                            folderFileOptons.cancel();
                            dataModelFile = new DataModelFile();
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            Intent chooser = Intent.createChooser(intent, "Choose a file");
                            // Request code 1 is the code onActivityResult checks. Calling
                            // startActivityForResult on the fragment routes the result to this
                            // fragment.
                            startActivityForResult(chooser, 1);
                        }
                    });
                    // The add-new-folder row reuses this listener class and reaches the
                    // add_new_filder_layout case through its id.
                    addNewFolderLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
                    break;

            }
        }
    }

    /**
     * Builds a new adapter of the chosen layout from the given lists and clears all selection UI.
     * The icon shows the other layout as the next choice. It needs getView() and recyclerView to
     * be set.
     */
    public void setAdapterData(List<JSONObject> fileFolderDetailsList, List fileFolderIdList, ArrayList<MyBoxxData.FileFolder> fileFolderArrayList) {
        if (selectedViewType.equalsIgnoreCase(Constants.LIST_VIEW_TYPE)) {
            ((ImageView) getView().findViewById(R.id.card_list_view_icon)).setImageResource(R.drawable.ic_grid_view);
            mListAdapter = new ListViewAdapter(getActivity(), this, fileFolderDetailsList, fileFolderArrayList, fileFolderIdList, viewType, 0, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mListAdapter);
            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();

        } else {
            ((ImageView) getView().findViewById(R.id.card_list_view_icon)).setImageResource(R.drawable.ic_list_view);
            mCardListAdapter = new CardViewAdapter(getActivity(), this, fileFolderDetailsList, fileFolderArrayList, fileFolderIdList, viewType, 0, this);
            // The card layout uses a grid with two columns.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mCardListAdapter);
            if (mCardListAdapter != null)
                mCardListAdapter.notifyDataSetChanged();

        }
        // Each reload starts with nothing selected; item flags now come from the newly parsed
        // objects.
        selectAll = false;
        imgSelection.setImageResource(R.mipmap.check_box_empty);
        imgDeleteAll.setVisibility(View.GONE);
        imgAssignAll.setVisibility(View.GONE);
        imgRestoreAll.setVisibility(View.GONE);
        imgpermanentdeleteAll.setVisibility(View.GONE);
    }

    /**
     * Sets the header title and subtitle for viewType and marks its entry in categoryBottomSheet.
     * It only adds a highlight and never resets the other entries. It must run after the sheet has
     * its content view and the fragment has a view.
     */
    public void checkSelectedCardOption(String viewType) {
        TextView quickAccessText = categoryBottomSheet.findViewById(R.id.quick_access_text);
        TextView resourceText = categoryBottomSheet.findViewById(R.id.file_resource_text);
        TextView assignText = categoryBottomSheet.findViewById(R.id.assign_text);
        TextView starredText = categoryBottomSheet.findViewById(R.id.starred_text);
        TextView myBoxText = categoryBottomSheet.findViewById(R.id.myBox_text);
        TextView recycleBinText = categoryBottomSheet.findViewById(R.id.recyclebin_text);
        CardView quickAccess = categoryBottomSheet.findViewById(R.id.quick_access_cardView);
        CardView assign = categoryBottomSheet.findViewById(R.id.assign_cardView);
        CardView starred = categoryBottomSheet.findViewById(R.id.starred_cardView);
        CardView myBox = categoryBottomSheet.findViewById(R.id.myBox_cardView);
        CardView recycleBin = categoryBottomSheet.findViewById(R.id.recyclebin_cardView);
        CardView resource = categoryBottomSheet.findViewById(R.id.resource_cardView);
        // The first call assigns the title field that other handlers read.
        title = getView().findViewById(R.id.folder_title);
        TextView subTitle = getView().findViewById(R.id.subTitle);
        ImageView quickAccessImage = categoryBottomSheet.findViewById(R.id.imgQuickAccess);
        ImageView assignImage = categoryBottomSheet.findViewById(R.id.imgAssign);
        ImageView myBoxxImage = categoryBottomSheet.findViewById(R.id.imgMyBoxx);
        ImageView startedImage = categoryBottomSheet.findViewById(R.id.imgStarted);
        ImageView recycleBinImage = categoryBottomSheet.findViewById(R.id.imgRecycleBin);
        // viewType is compared to these literal strings; any other value falls to default and
        // leaves the header and the sheet as they were.
        switch (viewType) {
            // The resources entry has no white icon set here, so only its text and card colors
            // change.
            case "resources":
                title.setText(getActivity().getResources().getString(R.string.Resources));
                subTitle.setText(getActivity().getResources().getString(R.string.resources_subtitle));
                resourceText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                resource.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                break;
            case "quick_access":
                title.setText(getActivity().getResources().getString(R.string.Quick_access));
                subTitle.setText(getActivity().getResources().getString(R.string.quick_access_subtitle));
                quickAccessText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                quickAccess.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                quickAccessImage.setImageResource(R.drawable.ic_qiock_access_white);
                break;

            case "created_by":
                subTitle.setText(getActivity().getResources().getString(R.string.mybox_subtitle));
                title.setText(getActivity().getResources().getString(R.string.Myboxx));
                myBoxText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                myBox.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                myBoxxImage.setImageResource(R.drawable.myboxx_white);
                break;
            case "assigned_to":
                title.setText(getActivity().getResources().getString(R.string.Assigned));
                subTitle.setText(getActivity().getResources().getString(R.string.assign_subtitle));
                assignText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                assign.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                assignImage.setImageResource(R.drawable.ic_assigned_white);

                break;
            case "star":
                title.setText(getActivity().getResources().getString(R.string.Starred));
                subTitle.setText(getActivity().getResources().getString(R.string.starred_subtitle));
                starredText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                starred.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                startedImage.setImageResource(R.drawable.ic_starred_white);
                break;
            case "recycle-bin":
                subTitle.setText(getActivity().getResources().getString(R.string.recycle_bin_subtitle));
                title.setText(getActivity().getResources().getString(R.string.Recycle_bin));
                recycleBinText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                recycleBin.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                recycleBinImage.setImageResource(R.drawable.ic_recycle_bin_white);
                break;
            default:
                break;
        }

    }

    /**
     * Click handler for every category row. Its field initializers run at construction and capture
     * the rows of the categoryBottomSheet current at that moment, plus the fragment's header
     * views.
     */
    class CommonClickListener implements View.OnClickListener {
        /**
         * These are the fragment's own list objects, so clear() below also empties the fragment's
         * tagFilter and typeFilter. The two strings are separate copies, and resetting them here
         * does not change the fragment's fields.
         */
        List tagFilter, typeFilter;
        String filterByName = "", filterBySize = "";
        TextView quickAccessText = categoryBottomSheet.findViewById(R.id.quick_access_text);
        TextView resourceText = categoryBottomSheet.findViewById(R.id.file_resource_text);
        TextView assignText = categoryBottomSheet.findViewById(R.id.assign_text);
        TextView starredText = categoryBottomSheet.findViewById(R.id.starred_text);
        TextView myBoxText = categoryBottomSheet.findViewById(R.id.myBox_text);
        TextView recyclebinText = categoryBottomSheet.findViewById(R.id.recyclebin_text);
        CardView quickCardView = categoryBottomSheet.findViewById(R.id.quick_access_cardView);
        CardView assignCardView = categoryBottomSheet.findViewById(R.id.assign_cardView);
        CardView starredCardView = categoryBottomSheet.findViewById(R.id.starred_cardView);
        CardView myBoxCardView = categoryBottomSheet.findViewById(R.id.myBox_cardView);
        CardView recyclebinCardView = categoryBottomSheet.findViewById(R.id.recyclebin_cardView);
        CardView resourceCardView = categoryBottomSheet.findViewById(R.id.resource_cardView);
        /**
         * Shadows the fragment's title field inside this class.
         */
        TextView title = getView().findViewById(R.id.folder_title);
        TextView subTitle = getView().findViewById(R.id.subTitle);
        ImageView imgQuickAccess = categoryBottomSheet.findViewById(R.id.imgQuickAccess);
        ImageView imgAssign = categoryBottomSheet.findViewById(R.id.imgAssign);
        ImageView imgMyBoxx = categoryBottomSheet.findViewById(R.id.imgMyBoxx);
        ImageView imgStarted = categoryBottomSheet.findViewById(R.id.imgStarted);
        ImageView imgRecycleBin = categoryBottomSheet.findViewById(R.id.imgRecycleBin);

        CommonClickListener(List tagFilter, List typeFilter, String filterByName1, String filterBySize1) {
            this.tagFilter = tagFilter;
            this.typeFilter = typeFilter;
            this.filterByName = filterByName1;
            this.filterBySize = filterBySize1;
        }


        @Override
        public void onClick(View v) {
            // With the filters just cleared, the condition below holds, so the filter card turns
            // white.
            filterBySize = "";
            filterByName = "";
            typeFilter.clear();
            tagFilter.clear();
            if (TextUtils.isEmpty(filterByName) && typeFilter.size() <= 0 && tagFilter.size() <= 0) {
                ((CardView) getView().findViewById(R.id.filter_id)).setBackground(getActivity().getResources().getDrawable(R.drawable.round_white_background));
            } else {
                ((CardView) getView().findViewById(R.id.filter_id)).setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
            }
            // Every row is reset to black text on light blue; then the switch highlights the
            // chosen row and sets viewType.
            categoryBottomSheet.cancel();
            quickAccessText.setTextColor(getActivity().getResources().getColor(R.color.black));
            resourceText.setTextColor(getActivity().getResources().getColor(R.color.black));
            assignText.setTextColor(getActivity().getResources().getColor(R.color.black));
            starredText.setTextColor(getActivity().getResources().getColor(R.color.black));
            myBoxText.setTextColor(getActivity().getResources().getColor(R.color.black));
            recyclebinText.setTextColor(getActivity().getResources().getColor(R.color.black));
            quickCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            starredCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            myBoxCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            recyclebinCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            resourceCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            assignCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));

            switch (v.getId()) {
                case R.id.assignLayout:
                    viewType = Constants.ASSIGNED_TO;
                    title.setText(getActivity().getResources().getString(R.string.Assigned));
                    subTitle.setText(getActivity().getResources().getString(R.string.assign_subtitle));
                    assignText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    assignCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    imgAssign.setImageResource(R.drawable.ic_assigned_white);
                    // A category change clears the selection and hides all bulk icons before the
                    // new list loads.
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;

                case R.id.myBox:
                    viewType = Constants.CREATED_BY;
                    subTitle.setText(getActivity().getResources().getString(R.string.mybox_subtitle));
                    title.setText(getActivity().getResources().getString(R.string.Myboxx));
                    myBoxText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    myBoxCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    imgMyBoxx.setImageResource(R.drawable.myboxx_white);
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;
                case R.id.quick_access:
                    viewType = Constants.QUICK_ACCESS;
                    title.setText(getActivity().getResources().getString(R.string.Quick_access));
                    subTitle.setText(getActivity().getResources().getString(R.string.quick_access_subtitle));
                    // Quick access also resets the starred row's label text.
                    starredText.setText(getActivity().getResources().getString(R.string.Starred));
                    quickAccessText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    quickCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    imgQuickAccess.setImageResource(R.drawable.ic_qiock_access_white);
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;
                case R.id.recyclebin:
                    viewType = Constants.RECYCLE_BIN;
                    subTitle.setText(getActivity().getResources().getString(R.string.recycle_bin_subtitle));
                    title.setText(getActivity().getResources().getString(R.string.Recycle_bin));
                    recyclebinText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    recyclebinCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    imgRecycleBin.setImageResource(R.drawable.ic_recycle_bin_white);
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;
                case R.id.resource:
                    viewType = Constants.RESOURCES;
                    title.setText(getActivity().getResources().getString(R.string.Resources));
                    subTitle.setText(getActivity().getResources().getString(R.string.resources_subtitle));
                    resourceText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    resourceCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;
                case R.id.starred:
                    viewType = Constants.STAR;
                    title.setText(getActivity().getResources().getString(R.string.Starred));
                    subTitle.setText(getActivity().getResources().getString(R.string.starred_subtitle));
                    starredText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    starredCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    imgStarted.setImageResource(R.drawable.ic_starred_white);
                    selectAll = false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    imgRestoreAll.setVisibility(View.GONE);
                    imgpermanentdeleteAll.setVisibility(View.GONE);

                    break;

            }

            // Reloads for the new viewType; an id the switch does not match reloads the unchanged
            // category.
            CommonUtils.openDialog(getActivity());
            ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));
        }
    }

    /**
     * Result of the chooser opened with request code 1. It collects the picked Uris into
     * uploadedDataList, then starts two pipelines: one sends each file's bytes to an upload URL
     * and the other registers each file with the server. Any exception thrown in this block is
     * swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            try {
                if (uploadedDataList.size() > 0) {
                    uploadedDataList.clear();
                }
                // getData is set for a single pick and getClipData for several. A single pick
                // reuses the dataModelFile field, while each clip item gets a new model.
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    // The name is the one the provider shows, as in the upload title.
                    File file = new File(CommonUtils.getFileName(getActivity(), uri));
                    // The description is the file name, a dot and the extension. The extension is
                    // also the only tag, and every pick starts as downloadable (1).
                    String extention = CommonUtils.getExtensionOfFile(getActivity(), uri);
                    this.dataModelFile.setFileName(file.getName());
                    this.dataModelFile.setDescription(file.getName() + "." + extention);
                    // The six-digit prefix is stored on the model so both pipelines build the same
                    // name from it.
                    this.dataModelFile.setRandomNumber(getRandomNumberString());
                    this.dataModelFile.setFileUrl(uri);
                    this.dataModelFile.setIsDownlable(1);
                    this.dataModelFile.addTag(extention);
                    this.dataModelFile.setFileExtension(extention);
                    this.uploadedDataList.add(dataModelFile);
                } else {
                    if (data.getClipData() != null) {
                        // One model per clip item, each with its own random prefix.
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            File file = new File(CommonUtils.getFileName(getActivity(), uri));
                            String extention = CommonUtils.getExtensionOfFile(getActivity(), uri);
                            DataModelFile dataModelFile = new DataModelFile();
                            dataModelFile.setFileName(file.getName());
                            dataModelFile.setDescription(file.getName() + "." + extention);
                            dataModelFile.setFileUrl(uri);
                            dataModelFile.setIsDownlable(1);
                            dataModelFile.addTag(extention);
                            dataModelFile.setRandomNumber(getRandomNumberString());
                            dataModelFile.setFileExtension(extention);
                            uploadedDataList.add(dataModelFile);
                        }
                    }
                }
                if (uploadedDataList.size() > 0) {
                    // Fetch an upload URL for each file, then push its bytes there.
                    Api api = ApiCall.getClient().create(Api.class);

                    // Each picked file becomes its own upload chain. flatMap runs them
                    // concurrently, so files can finish in any order.
                    Observable<DataModelFile> observableData = Observable.fromIterable(uploadedDataList);
                    observableData.flatMap(new Function<DataModelFile, Observable<Pair<JsonObject, RequestBody>>>() {
                        @Override
                        public Observable<Pair<JsonObject, RequestBody>> apply(DataModelFile data) throws Exception {
                            // apply runs on an io thread, so the icon change is posted to the
                            // view's UI thread.
                            imgUpload.post(() -> imgUpload.setImageResource(R.drawable.ic_upload));

                            // Get the input stream from the URI
                            byte[] fileBytes;
                            // The whole file is read into memory; try-with-resources closes the
                            // stream even when reading fails.
                            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getFileUrl())) {
                                fileBytes = IOUtils.toByteArray(inputStream);
                            }

                            // Create a RequestBody from the input stream
                            RequestBody requestBody = RequestBody.create(
                                    fileBytes,
                                    MediaType.parse("application/octet-stream")
                            );

                            String fileTitle;
                            // For example, prefix 004271 and name report.pdf give
                            // "004271_report.pdf" when the location is "0", or
                            // "docs/004271_report.pdf" for the location "docs".
                            if (folderPathLocation.equalsIgnoreCase("0")) {
                                fileTitle = data.getRandomNumber() + "_" + CommonUtils.getFileName(getActivity(), data.getFileUrl());
                            } else {
                                fileTitle = folderPathLocation + "/" + data.getRandomNumber() + "_" + CommonUtils.getFileName(getActivity(), data.getFileUrl());
                            }
                            // Asks the server for an upload URL for fileTitle, on an io thread.
                            Observable<JsonObject> url = api.landingPageUploadRx(
                                    new MultipartBody.Builder()
                                            .setType(MultipartBody.FORM)
                                            .addFormDataPart("file_title", fileTitle)
                                            .addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL))
                                            .addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID))
                                            .build()).subscribeOn(Schedulers.io());

                            Observable<RequestBody> body = Observable.just(requestBody);

                            // combineLatest emits once here because each source emits a single
                            // item; it pairs the URL response with the file body.
                            return Observable.combineLatest(url, body, Pair::new);
                        }
                    }).flatMap(new Function<Pair<JsonObject, RequestBody>, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Pair<JsonObject, RequestBody> myClass) throws Exception {
                            // The first response must carry "url". When the key is missing, get()
                            // returns null, getAsString throws, and the chain ends in the error
                            // consumer.
                            String filr = myClass.first.get("url").getAsString();
                            return ApiUtils.uploadImageToS3Rx(myClass.second, filr).subscribeOn(Schedulers.io());
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Hides the keyboard when the chain starts.
                            CommonUtils.hideKeyboardFrom(getActivity(), getView());

                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    }).doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Results reach the main thread after a 3-second delay. Completion,
                            // reached only after every file's upload has emitted, closes the
                            // progress dialog and resets the icon.
                            CommonUtils.closeDialog(getActivity());
                            imgUpload.setImageResource(R.drawable.ic_upload_gray);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object object) throws Exception {
                            // Each finished upload resets the icon to gray, and the next file's
                            // apply may set it active again.
                            imgUpload.setImageResource(R.drawable.ic_upload_gray);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are only logged; this chain does not close the dialog when it
                            // fails.
                            Log.e("TAG", String.valueOf(throwable.getMessage()), throwable);
                        }
                    });
                    // Register each uploaded file with its title, tags, size and download flag.
                    Api api1 = ApiCall.getClient().create(Api.class);

                    // Subscribed right after the first pipeline rather than after it completes, so
                    // the registration requests run alongside the byte uploads; one request goes
                    // out per file.
                    Observable<DataModelFile> observableData1 = Observable.fromIterable(uploadedDataList);
                    observableData1.flatMap(new Function<DataModelFile, Observable<Response<JsonObject>>>() {
                        @Override
                        public Observable<Response<JsonObject>> apply(DataModelFile data) throws Exception {
                            // Each request describes one file in slot 1 and sends empty slots 2 to
                            // 5. The maps start with slot-1 defaults, which the block below
                            // overwrites when the model has a name.
                            Map<String, Object> tags = new HashMap();
                            Map<String, String> fileName = new HashMap();
                            Map<String, String> fileActualName = new HashMap();
                            Map<String, String> fileDescription = new HashMap();
                            Map<String, String> fileSize = new HashMap();
                            Map<String, String> folderColor = new HashMap();
                            Map<String, String> downloadableArray = new HashMap<>();
                            tags.put(Constants.TAG + "_" + Constants.DETAILS + "1", String.valueOf(new JsonArray()));
                            fileName.put(Constants.CHOOSEFILE + "1", String.valueOf(""));
                            fileActualName.put(Constants.FILE + "_" + Constants.TITLE + "1", "");
                            fileDescription.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", "");
                            fileSize.put(Constants.FILE_SIZE + "1", "0");
                            // The folder color field is always sent empty for files.
                            folderColor.put(Constants.FOLDER_COLOR,"");
                            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM);
                            JsonArray jsonArray = new JsonArray();
                            int i2 = 0;
                            // For example, with prefix 004271, name report.pdf and tag pdf, the
                            // slot-1 file key holds "004271_report.pdf" and the slot-1 tag key
                            // holds ["pdf"]; slots 2 to 5 get "" and "[]". The keys are built from
                            // the Constants names plus the slot number.
                            if (!data.getFileName().equalsIgnoreCase("")) {
                                // Copies the model's tag set into a JSON array; the set's
                                // iteration order decides the array order.
                                Set<String> actualset = data.returnTags();
                                JsonArray arrayList = new JsonArray();
                                Iterator<String> iterator = actualset.iterator();
                                while (iterator.hasNext()) {
                                    String e = iterator.hasNext() ? iterator.next() : null;
                                    arrayList.add(e);
                                }
                                String file_name = CommonUtils.getFileName(getActivity(), data.getFileUrl());
                                fileName.put(Constants.CHOOSEFILE + (i2 + 1), data.getRandomNumber() + "_" + file_name);
                                fileName.put(Constants.CHOOSEFILE + 2, "");
                                fileName.put(Constants.CHOOSEFILE + 3, "");
                                fileName.put(Constants.CHOOSEFILE + 4, "");
                                fileName.put(Constants.CHOOSEFILE + 5, "");
                                fileActualName.put(Constants.FILE + "_" + Constants.TITLE + "1", data.getFileName());
                                fileDescription.put(Constants.FILE + "_" + Constants.DESCRIPTION + "1", data.getDescription());
                                // Downloadable 0 adds the string "[]" as the array entry.
                                // Otherwise it adds an object keyed FILE, 1, "_" and DOWNLOADABLE
                                // with the value "1".
                                if (data.getIsDownlable() == 0) {
                                    jsonArray.add(String.valueOf(new JsonArray()));
                                } else {
                                    JsonObject isDownload = new JsonObject();
                                    isDownload.addProperty(Constants.FILE + (i2 + 1) + "_" + Constants.DOWNLOADABLE, String.valueOf(data.getIsDownlable()));
                                    jsonArray.add(isDownload);
                                }
                                downloadableArray.put("downloadable_array", String.valueOf(data.getIsDownlable()));
                                tags.put(Constants.TAG + "_" + Constants.DETAILS + (i2 + 1), arrayList);
                                tags.put(Constants.TAG + "_" + Constants.DETAILS + 2, String.valueOf(new JsonArray()));
                                tags.put(Constants.TAG + "_" + Constants.DETAILS + 3, String.valueOf(new JsonArray()));
                                tags.put(Constants.TAG + "_" + Constants.DETAILS + 4, String.valueOf(new JsonArray()));
                                tags.put(Constants.TAG + "_" + Constants.DETAILS + 5, String.valueOf(new JsonArray()));
                                // The size comes from the content Uri and replaces the "0"
                                // default.
                                fileSize.put(Constants.FILE_SIZE + 1, CommonUtils.getRealSizeFromUri(getActivity(), data.getFileUrl()));
                            }
                            // Each map is written into the form and emptied as it goes. HashMap
                            // order means the order of the parts can vary between requests.
                            Iterator it = tags.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> pair = (Map.Entry) it.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it.remove();
                            }
                            Iterator it1 = fileName.entrySet().iterator();
                            while (it1.hasNext()) {
                                Map.Entry<String, String> pair = (Map.Entry) it1.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it1.remove();
                            }
                            Iterator it2 = fileDescription.entrySet().iterator();
                            while (it2.hasNext()) {
                                Map.Entry<String, String> pair = (Map.Entry) it2.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it2.remove();
                            }
                            Iterator it3 = fileActualName.entrySet().iterator();
                            while (it3.hasNext()) {
                                Map.Entry<String, String> pair = (Map.Entry) it3.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it3.remove();
                            }
                            Iterator it4 = fileSize.entrySet().iterator();
                            while (it4.hasNext()) {
                                Map.Entry<String, String> pair = (Map.Entry) it4.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it4.remove();
                            }
                            Iterator it5 = folderColor.entrySet().iterator();
                            while (it5.hasNext()){
                                Map.Entry<String, String> pair = (Map.Entry) it5.next();
                                requestBody.addFormDataPart(pair.getKey(), String.valueOf(pair.getValue()));
                                it5.remove();
                            }
                            // Fixed fields: no resources, no user assignments, no new folder name,
                            // and folder_session "0".
                            requestBody.addFormDataPart("resource_array", String.valueOf(new JsonArray()));
                            requestBody.addFormDataPart("user_details", String.valueOf(new JsonObject()));
                            requestBody.addFormDataPart("new_folder_name", "");
                            requestBody.addFormDataPart("folder_session", "0");
                            requestBody.addFormDataPart("downloadable_array", String.valueOf(jsonArray));
                            requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                            requestBody.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                            // Posts the metadata form on an io thread.
                            return api1.uploadFileRx(requestBody.build()).subscribeOn(Schedulers.io());
                        }

                    }).subscribeOn(Schedulers.io()).delay(3, TimeUnit.SECONDS).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            CommonUtils.hideKeyboardFrom(getActivity(), getView());

                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failure closes the progress dialog here and again in the error
                            // consumer.
                            CommonUtils.closeDialog(getActivity());

                        }
                    }).doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // delay without a scheduler runs on RxJava's computation scheduler,
                            // and results switch to the main thread afterwards. This closes the
                            // dialog once every file is registered.
                            CommonUtils.closeDialog(getActivity());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<JsonObject>>() {
                        @Override
                        public void accept(Response<JsonObject> jsonArray) throws Exception {
                            // Refreshes this fragment once per registered file; for example, three
                            // picked files trigger three refreshes.
                            CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), FolderFragement.this);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Logs and closes the dialog; files already registered stay
                            // registered.
                            Log.e("TAG", String.valueOf(throwable.getMessage()), throwable);
                            CommonUtils.closeDialog(getActivity());

                        }
                    });

                }
            } catch (Exception e) {

            }
        }
    }

    public static String getRandomNumberString() {
        // Zero-padded six-digit number, from 000000 to 999998.
        Random rnd = new Random();
        // nextInt's bound is exclusive, which is why the top value is 999998.
        int number = rnd.nextInt(999999);

        // For example, 4271 formats as "004271".
        return String.format("%06d", number);
    }

    /**
     * FolderColorAdapter callback. Whichever color label currently exists receives the name; once
     * both the create dialog and the change-color dialog have been opened, both fields are set and
     * both are updated.
     */
    @Override
    public void onSelectFolderColor(String colorNmae) {
        this.folderColorDialog.dismiss();
        if (this.tvSelectFolderColor != null) {
            this.tvSelectFolderColor.setText(colorNmae);
            // Turns the change-color button blue once a color is chosen.
            btnChangeColor.setBackgroundResource(R.drawable.button_background);
        }
        if (this.tvSelectFolderColorFolder != null) {
            this.tvSelectFolderColorFolder.setText(colorNmae);
        }
    }


    /**
     * Callback for single-item actions from the option sheets. Success closes the progress dialog,
     * cancels any open sheets and refreshes refreshFragement, so the screen that opened the sheets
     * reloads.
     */
    class allResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public allResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(context);

            // The null checks cover sheets that have not been built yet.
            if (createFolderDialog != null)
                createFolderDialog.cancel();
            if (folderOptionBottomSheet != null)
                folderOptionBottomSheet.cancel();
            if (fileOptionLayoutBottomsheet != null)
                fileOptionLayoutBottomsheet.cancel();
            if (recyclebinOptionBottomSheet != null)
                recyclebinOptionBottomSheet.cancel();
            CommonUtils.refreshFragment(CommonUtils.getActFragManger(context), refreshFragement);

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A failure only closes the progress dialog; the sheets were already cancelled when
            // the row was tapped.
            CommonUtils.closeDialog(context);

        }
    }

    /**
     * Callback for bulk restore. It works like allResponseCallBack and also re-queries this
     * fragment's list.
     */
    class RestoreResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public RestoreResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(context);
            if (createFolderDialog != null)
                createFolderDialog.cancel();
            if (folderOptionBottomSheet != null)
                folderOptionBottomSheet.cancel();
            if (fileOptionLayoutBottomsheet != null)
                fileOptionLayoutBottomsheet.cancel();
            if (recyclebinOptionBottomSheet != null)
                recyclebinOptionBottomSheet.cancel();
            CommonUtils.refreshFragment(CommonUtils.getActFragManger(context), refreshFragement);
            // Refreshes refreshFragement and also reloads this fragment's list for viewType.
            ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(context);

        }
    }

    /**
     * Callback for bulk delete and permanent delete. It re-queries the list for viewType instead
     * of refreshing a fragment.
     */
    class deleteResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public deleteResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(context);
            if (createFolderDialog != null)
                createFolderDialog.cancel();
            if (folderOptionBottomSheet != null)
                folderOptionBottomSheet.cancel();
            if (fileOptionLayoutBottomsheet != null)
                fileOptionLayoutBottomsheet.cancel();
            if (recyclebinOptionBottomSheet != null)
                recyclebinOptionBottomSheet.cancel();
            ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(context);

        }
    }

    /**
     * Callback for star toggles from the adapters. The re-query is started before the sheets are
     * cancelled.
     */
    class allStarResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public allStarResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));

            if (createFolderDialog != null)
                createFolderDialog.cancel();
            if (folderOptionBottomSheet != null)
                folderOptionBottomSheet.cancel();
            if (fileOptionLayoutBottomsheet != null)
                fileOptionLayoutBottomsheet.cancel();
            if (recyclebinOptionBottomSheet != null)
                recyclebinOptionBottomSheet.cancel();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(context);

        }
    }

    /**
     * Result of the download log request; both outcomes are ignored.
     */
    private class UpdateFileDetails extends APICallback<JsonObject> {
        public UpdateFileDetails(Context context) {
            super(context);

        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }


    }


    /**
     * Receives file details for a download. For each entry in "data", it starts a download of
     * path_location when the storage write permission is held and logs a file_downloaded event.
     * Without the permission it only requests it; this callback does not retry the download.
     */
    private class FileOverViewResponse extends APICallback<JsonObject> {
        String fileId, folderId;

        public FileOverViewResponse(Context context, String fileId, String folderId) {
            super(context);
            this.fileId = fileId;
            this.folderId = folderId;

        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {

            try {
                CommonUtils.closeDialog(getActivity());

                // optJSONArray gives null when "data" is missing; the exception that follows is
                // caught below and nothing happens.
                JSONArray fileFolderQuery = new JSONObject(response.body().toString()).optJSONArray("data");

                for (int j = 0; j < fileFolderQuery.length(); j++) {
                    String pathLocation = fileFolderQuery.optJSONObject(j).optString("path_location");

                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    int res = getActivity().getPackageManager().checkPermission(permission, getActivity().getPackageName());
                    if (res == PackageManager.PERMISSION_GRANTED) {

                        CommonUtils.startDownload(getActivity(), pathLocation);
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("file_id", fileId);
                        // any_other carries the file title, and folder_id carries the parent
                        // folder id passed in.
                        jsonObject.addProperty("any_other", fileFolderQuery.optJSONObject(j).optString("file_title"));
                        jsonObject.addProperty("log_type", "file_downloaded");
                        jsonObject.addProperty("folder_id", folderId);
                        ApiUtils.setUserLog(getActivity(), jsonObject, new UpdateFileDetails(getActivity()));

                    } else {
                        String[] PERMISSIONS = {permission};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // requestPermissions exists only from API 23, hence the version check;
                            // the request code is 0.
                            getActivity().requestPermissions(PERMISSIONS, 0);

                        }
                    }
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }


    }

    /**
     * Shows the badge if any notification has view_status 0. The loop stops at the first unread
     * entry. When all are read the badge is hidden, and an empty or missing list leaves it as it
     * was.
     */
    private class NotificationResponse extends APICallback<JsonObject> {
        public NotificationResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {

            // Data parsing
            JSONObject notificationObject = null;
            try {
                notificationObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray notificationList = notificationObject.optJSONArray("data");

            List notificationDetailsListNew = new ArrayList();
            if (notificationList != null) {
                for (int i = 0; i < notificationList.length(); i++) {
                    if (notificationList.getJSONObject(i).getInt("view_status") == 0) {
                        viewNotification.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        viewNotification.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * Puts the first announcement's text into the scrolling ticker and shows it; with no
     * announcements the ticker keeps its current visibility.
     */
    private class AnnouncementResponse extends APICallback<JsonObject> {
        public AnnouncementResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {
            CommonUtils.closeDialog(getActivity());
            try {
                // Data parsing
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // optJSONArray gives null when announcement_data is missing, which leaves the
                // ticker unchanged.
                JSONArray announcementArray = jsonObject.optJSONArray("announcement_data");
                List fileFolderDetailsList = new ArrayList();
                if (announcementArray != null) {
                    for (int i = 0; i < announcementArray.length(); i++) {
                        fileFolderDetailsList.add(announcementArray.getJSONObject(i));
                    }
                    if (fileFolderDetailsList.size() > 0) {
                        tvAnnouncement12.setVisibility(View.VISIBLE);
                        tvAnnouncement12.setText(((JSONObject) fileFolderDetailsList.get(0)).optString("announcement"));

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            // Error and failure both just close the progress dialog.
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());

        }
    }

    /**
     * Result of folder creation. It closes dialogs, clears the name field and reloads the list.
     */
    class CreateFolderResponse extends APICallback<JsonObject> {
        public CreateFolderResponse(Context context) {
            super(context);

        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response)
                throws JSONException {

            CommonUtils.closeDialog(getActivity());
            CommonUtils.hideKeyboardFrom(getActivity(), getView());

            // The dialog is cancelled before the view check, so it closes even when the fragment's
            // view is gone.
            createFolderDialog.cancel();
            createFolder = createFolderDialog.findViewById(R.id.create_folder_name);
            createFolder.getText().clear();
            if (getView() == null) {
                return;
            }
            // For example, a folder created from the starred view switches viewType to CREATED_BY
            // and the header to MYBOXX_TITLE before reloading; from the resources view it stays in
            // resources.
            if (!viewType.equalsIgnoreCase(Constants.RESOURCES)) {
                viewType = Constants.CREATED_BY;
                ((TextView) getView().findViewById(R.id.folder_title)).setText(Constants.MYBOXX_TITLE);
                ((TextView) getView().findViewById(R.id.subTitle)).setText(getActivity().getResources().getString(R.string.mybox_subtitle));
            }
            ApiUtils.userFileFolderQuery(getContext(), viewType, new FileFolderResponse(getActivity()));

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not create folder", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Handles every row of the three option sheets for one item. It first closes all sheets, then
     * prepares a confirmation dialog that several cases relabel and show. It also replaces
     * createFolderDialog with a fresh sheet that the rename and color cases fill.
     */
    class FileFolderOptionClickListener implements View.OnClickListener {
        Context context;
        int parentFolderId;
        JSONObject fileFolderDetails;
        View oldView;

        FileFolderOptionClickListener(Context context, JSONObject fileFolderDetails, int parentFolderId, View oldView) {
            this.context = context;
            this.parentFolderId = parentFolderId;
            this.fileFolderDetails = fileFolderDetails;
            this.oldView = oldView;

        }

        @Override
        public void onClick(View v) {
            // All three sheets are closed, whichever one held the tapped row.
            folderOptionBottomSheet.cancel();
            fileOptionLayoutBottomsheet.cancel();
            recyclebinOptionBottomSheet.cancel();
            final Dialog dialog = new Dialog(context);
            // createFolderDialog is replaced here; the rename and color cases below set its
            // content and show it.
            createFolderDialog = new BottomSheetDialog(context, R.style.DialogStyle);
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custome_delete_restore_dialog);
            final Button cancel = dialog.findViewById(R.id.cancel);
            final Button delete = dialog.findViewById(R.id.delete);
            final TextView heading = dialog.findViewById(R.id.heading);
            final TextView message = dialog.findViewById(R.id.message);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            String userId = CommonUtils.fetchPreference(context, PrefKey.ID);
            final String fileCreatedBy = fileFolderDetails.optString("type");
            final int folderFileId = fileFolderDetails.optInt("type_id");
            // created_by is read as a number here and compared as text, for example 42 against the
            // stored ID "42"; a missing value becomes 0.
            int createdBy = fileFolderDetails.optInt("created_by");
            String star_file = fileFolderDetails.optString("star_file");
            String folderName = fileFolderDetails.optString("type_name");

            // 1 adds to starred and 0 removes, matching the label chosen in onClickFunctionality:
            // an empty star_file means the item is not starred.
            int starValue = TextUtils.isEmpty(star_file) ? 1 : 0;
            switch (v.getId()) {
                case R.id.folder_starred_layout:
                case R.id.starred_layout:
                    CommonUtils.openDialog(context);
                    // allResponseCallBack refreshes refreshFragement on success.
                    ApiUtils.addOrRemoveToStar(context, folderFileId, starValue, fileCreatedBy, new allResponseCallBack(context));
                    break;
                case R.id.folder_resource_layout:
                    CommonUtils.openDialog(context);
                    // The label set in onClickFunctionality decides which call is made. A folder
                    // id goes in the first position with 0 in the second; the file case below
                    // swaps them.
                    if (((TextView) folderOptionBottomSheet.findViewById(R.id.folder_resounce_text)).getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.remove_from_resource))) {
                        ApiUtils.removeFromResource(context, folderFileId, 0, new allResponseCallBack(context));
                    } else {
                        ApiUtils.moveToResource(context, folderFileId, 0, new allResponseCallBack(context));

                    }
                    break;
                // Restore asks for confirmation first, then calls restoreFile for type FILE and
                // restoreFolder for any other type.
                case R.id.restore_layout:
                    heading.setText(context.getResources().getString(R.string.restore));
                    cancel.setText(context.getResources().getString(R.string.cancel));
                    delete.setText(context.getResources().getString(R.string.restore));
                    message.setText(context.getResources().getString(R.string.resotre_message));
                    dialog.show();
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.openDialog(context);
                            dialog.dismiss();
                            if (fileCreatedBy.equalsIgnoreCase(Constants.FILE)) {
                                ApiUtils.restoreFile(context, folderFileId, new allResponseCallBack(context));
                            } else {
                                ApiUtils.restoreFolder(context, folderFileId, new allResponseCallBack(context));
                            }
                        }
                    });
                    break;
                case R.id.folder_delete_layout:
                    // Only the creator may delete; anyone else gets the delete_permission toast
                    // and no dialog.
                    if (userId.equalsIgnoreCase(String.valueOf(createdBy))) {
                        heading.setText(context.getResources().getString(R.string.Are_you_sure));
                        message.setText(context.getResources().getString(R.string.delete_dialog_messge));
                        cancel.setText(context.getResources().getString(R.string.cancel));
                        delete.setText(context.getResources().getString(R.string.delete));
                        dialog.show();
                        // The delete handler is attached after show(); the dialog can be closed
                        // only by its buttons.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                CommonUtils.openDialog(context);
                                ApiUtils.deleteFolder(context, folderFileId, new allResponseCallBack(context));
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.delete_permission), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.delete_layout:
                    if (userId.equalsIgnoreCase(String.valueOf(createdBy))) {
                        heading.setText(context.getResources().getString(R.string.Are_you_sure));
                        delete.setText(context.getResources().getString(R.string.delete));
                        cancel.setText(context.getResources().getString(R.string.cancel));
                        message.setText(context.getResources().getString(R.string.delete_dialog_messge));
                        dialog.show();
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                CommonUtils.openDialog(context);
                                ApiUtils.deleteFile(context, folderFileId, new allResponseCallBack(context));
                            }
                        });

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.delete_permission), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Permanent delete from the bin has no creator check. After confirmation it calls
                // deleteFile or deleteFolder, chosen by type.
                case R.id.delete_permenantly_layout:
                    heading.setText(context.getResources().getString(R.string.Delete_permanently));
                    cancel.setText(context.getResources().getString(R.string.cancel));
                    delete.setText(context.getResources().getString(R.string.delete));
                    message.setText(context.getResources().getString(R.string.delete_dialog_messge));
                    dialog.show();
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            CommonUtils.openDialog(context);
                            if (fileCreatedBy.equalsIgnoreCase(Constants.FILE)) {
                                ApiUtils.deleteFile(context, folderFileId, new allResponseCallBack(context));
                            } else {
                                ApiUtils.deleteFolder(context, folderFileId, new allResponseCallBack(context));
                            }
                        }
                    });
                    break;
                case R.id.resource_layout:
                    CommonUtils.openDialog(context);

                    if (((TextView) fileOptionLayoutBottomsheet.findViewById(R.id.resource_text)).getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.remove_from_resource))) {
                        ApiUtils.removeFromResource(context, 0, folderFileId, new allResponseCallBack(context));
                    } else {
                        ApiUtils.moveToResource(context, 0, folderFileId, new allResponseCallBack(context));

                    }
                    break;
                // Move opens MoveFolderFragement at "root", passing the row and refreshFragement.
                case R.id.folder_move_to_another_layout:
                    CommonUtils.addFragment(CommonUtils.getActFragManger(context), new MoveFolderFragement(fileFolderDetails, "root", refreshFragement), R.id.container);
                    break;
                case R.id.file_assign_user_Layout:
                case R.id.folder_assign_user_Layout:
                    // Passes this item's id, its parent folder id, its type and the fragment to
                    // refresh. The list argument is null here, whereas bulk assign passes
                    // fileFolderArrayList.
                    CommonUtils.addFragment(CommonUtils.getActFragManger(context), new AssignUserFragement(folderFileId, parentFolderId, fileCreatedBy, refreshFragement, null), R.id.container);
                    break;
                // Rename reuses the create-folder layout, prefilled with type_name. The button
                // starts blue because the name is not empty.
                case R.id.rename_folder_layout:
                    View actionView = LayoutInflater.from(context).inflate(R.layout.create_new_folder, null);
                    Objects.requireNonNull(createFolderDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    createFolderDialog.setContentView(actionView);
                    createFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                    createFolderDialog.show();
                    createButton = createFolderDialog.findViewById(R.id.create_button);
                    createFolder = (EditText) createFolderDialog.findViewById(R.id.create_folder_name);
                    createFolder.requestFocus();
                    createButton.setText(context.getResources().getString(R.string.rename_folder));
                    createFolder.setText(folderName);
                    // Puts the cursor after the last character.
                    createFolder.setSelection(createFolder.getText().length());
                    createButton.setBackgroundResource(R.drawable.button_background);
                    createFolder.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                createButton.setBackgroundResource(R.drawable.button_background);
                            } else {
                                createButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // Done and the button rename only when the name is not blank. Unlike folder
                    // creation, the text is sent as typed, without collapsing spaces.
                    createFolder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                    CommonUtils.openDialog(context);
                                    ApiUtils.updateFolderName(context, folderFileId, createFolder.getText().toString(), new allResponseCallBack(context));
                                }
                            }
                            return true;
                        }
                    });
                    createButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!createFolder.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                // Only the button path hides the keyboard first.
                                CommonUtils.hideKeyboardFrom(getActivity(), v);

                                CommonUtils.openDialog(context);
                                ApiUtils.updateFolderName(context, folderFileId, createFolder.getText().toString(), new allResponseCallBack(context));
                            }
                        }
                    });
                    break;
                // Change color: the picker writes into tvSelectFolderColor through
                // onSelectFolderColor, which also turns btnChangeColor blue. The button then sends
                // the lower-cased name, or asks for a color when none is set.
                case R.id.folder_color_Layout:
                    View view1 = LayoutInflater.from(context).inflate(R.layout.change_color_folder, null);
                    Objects.requireNonNull(createFolderDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    createFolderDialog.setContentView(view1);
                    createFolderDialog.show();
                    LinearLayout ll_select_color = createFolderDialog.findViewById(R.id.llSelectFolderColor);
                    // These views are stored in fields so that onSelectFolderColor can fill the
                    // label and color the button.
                    tvSelectFolderColor = createFolderDialog.findViewById(R.id.tvSelectFolderColor);
                    btnChangeColor = createFolderDialog.findViewById(R.id.btnChangeColor);

                    ll_select_color.setOnClickListener(v1 -> {
                        folderColorDialog = new BottomSheetDialog(context);

                        folderColorDialog = new BottomSheetDialog(context, R.style.DialogStyle);
                        View action = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_select_color, null);
                        Objects.requireNonNull(folderColorDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                        folderColorDialog.setContentView(action);
                        folderColorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
                        folderColorDialog.show();

                        ImageView imgClose = folderColorDialog.findViewById(R.id.imgClose);
                        RecyclerView rvSelectColor = folderColorDialog.findViewById(R.id.rvSelectColor);
                        // The picker reports to this fragment even when the sheets were opened
                        // with another screen's context.
                        rvSelectColor.setAdapter(new FolderColorAdapter(getActivity(), FolderFragement.this, Constants.FOLDER_COLOR_LIST));

                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                folderColorDialog.dismiss();
                            }
                        });
                    });
                    btnChangeColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name is trimmed and lower-cased before sending; for example,
                            // "Blue " becomes "blue".
                            if (!TextUtils.isEmpty(tvSelectFolderColor.getText().toString().trim())) {
                                CommonUtils.openDialog(context);
                                ApiUtils.updateFolderColor(context, folderFileId, tvSelectFolderColor.getText().toString().trim().toLowerCase(), new allResponseCallBack(context));
                            } else {
                                Toast.makeText(getActivity(), "Please select folder color", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                // Preview acts only for type FILE; for other types the sheet closes and nothing
                // else happens.
                case R.id.preview_file_layout:
                    if (fileCreatedBy.equalsIgnoreCase(Constants.FILE)) {
                        String fileId = String.valueOf(fileFolderDetails.optInt("type_id"));
                        CommonUtils.addFragment(CommonUtils.getActFragManger(context), FileDetails.newInstance(fileId, String.valueOf(parentFolderId), String.valueOf(createdBy),FolderFragement.this), R.id.container);
                    }
                    break;
                case R.id.file_move_to_another_layout:
                    CommonUtils.addFragment(CommonUtils.getActFragManger(context), new MoveFolderFragement(fileFolderDetails, "root", refreshFragement), R.id.container);
                    break;
                // Download first fetches the file details; FileOverViewResponse then starts the
                // download and logs it with this item's id and parentFolderId.
                case R.id.download_layout:
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("file_id", fileFolderDetails.optInt("type_id"));
                    // file_id is sent as a number, and the response callback gets the same id as
                    // text.
                    ApiUtils.fileOverview(getActivity(), jsonObject, new FileOverViewResponse(getActivity(), String.valueOf(fileFolderDetails.optInt("type_id")), String.valueOf(parentFolderId)));

                    break;
            }

        }
    }

}
