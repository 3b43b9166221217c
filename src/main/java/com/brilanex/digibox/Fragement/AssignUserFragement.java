/*
 * Lets the user assign other users, by email and workspace, to one file or folder, or to a set of
 * selected items. When the view is created, AssignUserResponse loads the users already assigned,
 * fills the shared list of assigned emails and shows them through AssignUserAdapter. Tapping the
 * assign card with an email typed runs a user search in userMatchQueryResponse, which leaves
 * already-assigned emails out of the matches shown. An exact email match assigns at once, and
 * otherwise a dialog asks first; both send a multipart assign request whose reply, in
 * AssignedUserReponse, reloads the assigned list for a file or folder. Adapter callbacks switch
 * the form and list between states, and constructor arguments survive recreation through the
 * saved-state bundle.
 */
package com.brilanex.digibox.Fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brilanex.digibox.Adapters.AssignUserAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.model.LandingPageResponse;
import com.brilanex.digibox.model.MyBoxxData;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the adapter's callback interface, so AssignUserAdapter reports row selection through
 * onClick and list size after a removal through removeUser.
 */
public class AssignUserFragement extends Fragment implements AssignUserAdapter.OnClickListenerResponse {
    private RecyclerView recyclerView;
    private AssignUserAdapter assignUserAdapter;
    /**
     * The first field holds the email to search for and assign; the second holds the workspace
     * sent with it, and is shown only while the email passes validation.
     */
    private EditText edtiTextForEmail, edtDigiSpace;
    /**
     * Id of the single file or folder whose assignments are loaded; it is also the item assigned
     * whenever fileFolderArrayList is null or empty.
     */
    int fileId;
    private ArrayList<LandingPageResponse.FileFolder> fileFolderList;
    /**
     * Users to assign, as JSON objects with "workspace" and "email"; it is rebuilt before each
     * assign request and reset to empty after a successful one.
     */
    private JsonArray selectedassignUsers;
    private LinearLayout linearLayout;
    private List<List<LandingPageResponse.AssignedUserDetailFileFolder>> assignUserList;
    private List<JSONObject> usersDetailList;
    /**
     * Emails already assigned, filled only by AssignUserResponse, and used by the search to hide
     * users who already have access; until the first load finishes it is empty and nothing is
     * filtered.
     */
    private List assigedEmailIdList;
    /**
     * Mode handed to AssignUserAdapter: ASSIGN while the list shows assigned users, SEARCH while
     * it shows search matches.
     */
    private String tag = Constants.ASSIGN;
    private String TAG = getClass().getName();
    private int parentFolderId;
    private String type;
    /**
     * Fragment the back button returns to; it is kept across recreation through the parent
     * fragment manager.
     */
    private Fragment refreshFragement;
    private CardView assignUserCard;
    private ImageView addMoreFilesIcon;
    private TextView assign_user_text_none;
    /**
     * Multi-selection from the caller; when non-empty, only items whose getSelectAll() is true are
     * assigned, and fileId is ignored for the request.
     */
    ArrayList<MyBoxxData.FileFolder> fileFolderArrayList;

    /**
     * Used when the system recreates the fragment; fields then come only from the bundle read in
     * onCreate.
     */
    public AssignUserFragement() {
    }

    /**
     * Normal entry point; id is the file or folder id, type picks the FILE or FOLDER query, and
     * oldFragement is the back target.
     */
    public AssignUserFragement(int id, int parentFolderId, String type, Fragment oldFragement, ArrayList<MyBoxxData.FileFolder> fileFolderArrayList) {
        this.parentFolderId = parentFolderId;
        this.fileId = id;
        refreshFragement = oldFragement;
        this.type = type;
        this.fileFolderArrayList = fileFolderArrayList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; on first creation the constructor arguments
        // are kept as they are.
        if (savedInstanceState != null) {
            fileId = savedInstanceState.getInt("fileId");
            parentFolderId = savedInstanceState.getInt("parentFolderId");
            // Falls back to the current value when the key is missing, which after the no-arg
            // constructor is null.
            type = savedInstanceState.getString("type", type);
            // Returns null when nothing was stored under the key, which happens when the back
            // target was not added at save time.
            refreshFragement = getParentFragmentManager().getFragment(savedInstanceState, "refreshFragement");
            fileFolderArrayList = withSelection().fromJson(savedInstanceState.getString("fileFolderArrayList"),
                    new TypeToken<ArrayList<MyBoxxData.FileFolder>>() {}.getType());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fileId", fileId);
        outState.putInt("parentFolderId", parentFolderId);
        outState.putString("type", type);
        // putFragment requires the fragment to be attached to the manager, so a back target that
        // is not added is skipped rather than saved.
        if (refreshFragement != null && refreshFragement.isAdded()) {
            getParentFragmentManager().putFragment(outState, "refreshFragement", refreshFragement);
        }
        // Serialised with withSelection() so the list read back in onCreate keeps each item's
        // selection state.
        outState.putString("fileFolderArrayList", withSelection().toJson(fileFolderArrayList));
    }

    /** Gson that keeps each item's transient selection, which plain Gson leaves out. */
    private static Gson withSelection() {
        // Replacing Gson's default exclusion of static and transient fields with static only means
        // transient fields are written and read as well.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assign_user_fragement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts empty so a search made before the first load finishes filters nothing.
        assigedEmailIdList = new LinkedList();
        linearLayout = view.findViewById(R.id.main_layout);
        recyclerView = view.findViewById(R.id.assign_recycleView);
        ImageView assign_back_button = view.findViewById(R.id.back_button);
        edtiTextForEmail = view.findViewById(R.id.email_text);
        edtDigiSpace = view.findViewById(R.id.edtDigiSpace);
        assignUserCard = view.findViewById(R.id.assign_users_button);
        addMoreFilesIcon = view.findViewById(R.id.add_icon);
        assign_user_text_none = view.findViewById(R.id.assign_user_text_none);

        // Wires the back button to leave this fragment and show refreshFragement in the container.
        CommonUtils.setBack(getActivity(), assign_back_button, this, refreshFragement, R.id.container);
        // A progress dialog is opened here because AssignUserResponse closes it on success or
        // failure; a type other than FILE or FOLDER loads nothing.
        if (type.equalsIgnoreCase(Constants.FOLDER)) {
            CommonUtils.openDialog(getActivity());
            ApiUtils.assignUserFolderQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
        } else if (type.equalsIgnoreCase(Constants.FILE)) {
            CommonUtils.openDialog(getActivity());
            ApiUtils.assignUserFileQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
        }

        edtiTextForEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text is checked on every keystroke: an address
                // CommonUtils.isValidEmail accepts reveals the workspace field and turns the card
                // blue with a white icon, and anything else hides the field and turns the card
                // white with a black icon.
                if (edtiTextForEmail.getText().toString().length() > 0) {
                    if (CommonUtils.isValidEmail(edtiTextForEmail.getText().toString())) {
                        edtDigiSpace.setVisibility(View.VISIBLE);
                        assignUserCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                        addMoreFilesIcon.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
                    } else {
                        edtDigiSpace.setVisibility(View.GONE);
                        assignUserCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        addMoreFilesIcon.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    }
                } else {
                    // Field cleared: reload the currently assigned users
                    if (type.equalsIgnoreCase(Constants.FOLDER)) {
                        // No dialog is opened on this reload. AssignUserResponse also clears this
                        // field, so a successful assign that leaves text in the field comes back
                        // through this branch and loads the list a second time.
                        ApiUtils.assignUserFolderQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
                    } else if (type.equalsIgnoreCase(Constants.FILE)) {
                        ApiUtils.assignUserFileQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        assignUserCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is sent even for text that fails email validation; empty text does
                // nothing.
                if (edtiTextForEmail.getText().toString().length() > 0) {
                    ApiUtils.userMatchingQuery(getActivity(), fileId, edtiTextForEmail.getText().toString(), new userMatchQueryResponse(getActivity()));
                }
            }
        });
    }

    @Override
    public void onClick(JsonArray user_list) {
        this.selectedassignUsers = user_list;
        if (user_list.size() > 0) {
            assignUserCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
            addMoreFilesIcon.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            // Only the first selected user's email is shown, even when several are picked.
            JsonObject object = (JsonObject) user_list.get(0);
            ((EditText) getView().findViewById(R.id.email_text)).setEnabled(false);
            ((EditText) getView().findViewById(R.id.email_text)).setText(object.get("email").getAsString());
            ((RecyclerView) getView().findViewById(R.id.assign_recycleView)).setVisibility(View.GONE);
        } else {
            ((RecyclerView) getView().findViewById(R.id.assign_recycleView)).setVisibility(View.VISIBLE);
            ((EditText) getView().findViewById(R.id.email_text)).setEnabled(true);
            assignUserCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.white));
            addMoreFilesIcon.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
        }
    }

    @Override
    public void removeUser(int size) {
        if (size > 0) {
            assign_user_text_none.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            assign_user_text_none.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the email search. Matches whose email is already in assigedEmailIdList are left out
     * of the list shown. If a match has exactly the typed email, it is assigned at once. Otherwise
     * a confirmation dialog assigns it on OK, over the list of matches to pick from.
     */
    class userMatchQueryResponse extends APICallback<JsonObject> {
        public userMatchQueryResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // The reply can arrive after the view is destroyed, so all view work is skipped then.
            if (getView() == null) {
                return;
            }
            // Both collections are rebuilt for every search, so matches from an earlier search
            // never remain.
            usersDetailList = new LinkedList();
            Map<String, JSONObject> searchUserList = new LinkedHashMap<>();
            // Switches the adapter to search mode; AssignUserResponse switches it back to ASSIGN.
            tag = Constants.SEARCH;
            ((TextView) getView().findViewById(R.id.assign_user_text)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.assign_user_text_none)).setVisibility(View.GONE);

            JSONObject result = new JSONObject(response.body().toString());
            JSONArray array = result.getJSONArray("data");
            List filter_assigned_user = new LinkedList();
            // Example: data holding a@x and b@x, with a@x already assigned, shows only b@x in the
            // list, but both are entered in searchUserList for the exact-match test below.
            for (int i = 0; i < array.length(); i++) {
                if (!assigedEmailIdList.contains(array.getJSONObject(i).optString("email"))) {
                    filter_assigned_user.add(array.getJSONObject(i).optString("email"));
                    usersDetailList.add(array.getJSONObject(i));
                }
                // Keyed by email, so a duplicate email in the reply keeps only its last record;
                // the key match is case-sensitive.
                searchUserList.put(array.getJSONObject(i).optString("email"), array.getJSONObject(i));
            }
            selectedassignUsers = new JsonArray();
            // A match with exactly the typed email, even one already assigned, assigns straight
            // away. The payload holds the typed email and workspace, not the matched record.
            if (searchUserList.containsKey(edtiTextForEmail.getText().toString())) {
                // Built from the fields rather than the matched record, so the workspace is
                // whatever was typed and may be empty.
                JsonObject object = new JsonObject();
                object.addProperty("workspace", edtDigiSpace.getText().toString().trim());
                object.addProperty("email", edtiTextForEmail.getText().toString());
                selectedassignUsers.add(object);

                if (selectedassignUsers != null && selectedassignUsers.size() > 0) {
                    // A multi-selection takes over from fileId; if no item in it is selected, both
                    // arrays go out empty.
                    if (fileFolderArrayList != null && fileFolderArrayList.size() > 0) {
                        JSONArray folderArray = new JSONArray();
                        JSONArray fileArray = new JSONArray();
                        for (int i = 0; i < fileFolderArrayList.size(); i++) {
                            // getSelectAll() returns a nullable Boolean, so null is treated as not
                            // selected instead of being unboxed.
                            if (fileFolderArrayList.get(i).getSelectAll() != null && fileFolderArrayList.get(i).getSelectAll()) {
                                JSONObject fileObject = new JSONObject();
                                JSONObject folderObject = new JSONObject();
                                // Any type other than the exact string "folder" is sent as a file.
                                if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                    try {
                                        // Ids from the multi-selection are sent as strings, for
                                        // example {"folder":"7"}, while the single-item branch
                                        // sends a number.
                                        folderObject.put("folder", fileFolderArrayList.get(i).getTypeId().toString());
                                        folderArray.put(folderObject);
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
                        JSONObject fileObject = new JSONObject();
                        JSONObject folderObject = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            fileObject.put("folder_array", folderArray);
                            folderObject.put("file_array", fileArray);
                            jsonObject.put("user_array", selectedassignUsers);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // setType returns the same builder, so requestBody and b are one object
                        // and every part, organization_id included, ends up in the body.
                        MultipartBody.Builder b = new MultipartBody.Builder();
                        MultipartBody.Builder requestBody = b.setType(MultipartBody.FORM);
                        // Each array is sent as its JSON text. Example: folder 7 and file 12
                        // selected give folder_array [{"folder":"7"}], file_array [{"file":"12"}]
                        // and user_array [{"workspace":"","email":"a@x"}].
                        requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                        requestBody.addFormDataPart("file_array", String.valueOf(fileArray));
                        requestBody.addFormDataPart("user_array", String.valueOf(selectedassignUsers));
                        requestBody.addFormDataPart("action", "assign");
                        requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        b.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                        MultipartBody uploadData = requestBody.build();
                        // AssignedUserReponse closes this dialog in both its success and failure
                        // handlers.
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.assignMultiFileFolder(getActivity(), uploadData, new AssignedUserReponse(getActivity()));
                    } else {
                        // Single-item case. Example: type FILE and fileId 42 give file_array
                        // [{"file":42}] and folder_array []; any other type puts 42 under
                        // "folder".
                        JSONArray folderArray = new JSONArray();
                        JSONArray fileArray = new JSONArray();
                        JSONObject folderObject = new JSONObject();
                        JSONObject fileObject = new JSONObject();
                        try {
                            if (type.equalsIgnoreCase(Constants.FILE)) {
                                fileObject.put("file", fileId);
                                fileArray.put(fileObject);
                            } else {
                                folderObject.put("folder", fileId);
                                folderArray.put(folderObject);
                            }
                            JSONObject fileObject1 = new JSONObject();
                            JSONObject folderObject1 = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                fileObject1.put("folder_array", folderArray);
                                folderObject1.put("file_array", fileArray);
                                jsonObject.put("user_array", selectedassignUsers);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same form parts and order as the multi-selection request, so the
                            // server sees one request shape from both branches.
                            MultipartBody.Builder b = new MultipartBody.Builder();
                            MultipartBody.Builder requestBody = b.setType(MultipartBody.FORM);
                            requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                            requestBody.addFormDataPart("file_array",  String.valueOf(fileArray));
                            requestBody.addFormDataPart("user_array", String.valueOf(selectedassignUsers));
                            requestBody.addFormDataPart("action", "assign");
                            requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                            b.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                            MultipartBody uploadData = requestBody.build();
                            CommonUtils.openDialog(getActivity());
                            ApiUtils.assignMultiFileFolder(getActivity(), uploadData, new AssignedUserReponse(getActivity()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // No match has the typed email. Cancel only dismisses; OK still assigns that email
                // using the same payload rules as the match branch.
                Dialog dialog = new Dialog(getActivity());
                // No title and a transparent window so only the custom layout's own background
                // shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                // Back or an outside tap also dismisses the dialog, like Cancel, and sends
                // nothing.
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custom_dialog_match_aggign_user);
                Button dialogButton = (Button) dialog.findViewById(R.id.btnCancel);
                Button dialogButtonOk = (Button) dialog.findViewById(R.id.btnOk);
                // Shown before the listeners are attached; taps run on the main thread after this
                // method returns, so none are lost.
                dialog.show();
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request is built, and the email and
                        // workspace are read at tap time, so edits made while the dialog was open
                        // are used.
                        dialog.cancel();

                        selectedassignUsers = new JsonArray();
                        JsonObject object = new JsonObject();
                        object.addProperty("workspace", edtDigiSpace.getText().toString().trim());
                        object.addProperty("email", edtiTextForEmail.getText().toString());
                        selectedassignUsers.add(object);
                        if (selectedassignUsers != null && selectedassignUsers.size() > 0) {
                            // Same multi-selection payload as the exact-match branch: selected
                            // items split by type into folder and file arrays with string ids.
                            if (fileFolderArrayList != null && fileFolderArrayList.size() > 0) {
                                JSONArray folderArray = new JSONArray();
                                JSONArray fileArray = new JSONArray();
                                for (int i = 0; i < fileFolderArrayList.size(); i++) {
                                    if (fileFolderArrayList.get(i).getSelectAll() != null && fileFolderArrayList.get(i).getSelectAll()) {
                                        JSONObject folderObject = new JSONObject();
                                        JSONObject fileObject = new JSONObject();
                                        if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                            try {
                                                folderObject.put("folder", fileFolderArrayList.get(i).getTypeId().toString());
                                                folderArray.put(folderObject);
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
                                JSONObject folderObject = new JSONObject();
                                JSONObject fileObject = new JSONObject();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    folderObject.put("folder_array", folderArray);
                                    fileObject.put("file_array", fileArray);
                                    jsonObject.put("user_array", selectedassignUsers);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                MultipartBody.Builder b = new MultipartBody.Builder();
                                MultipartBody.Builder requestBody = b.setType(MultipartBody.FORM);
                                requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                                requestBody.addFormDataPart("file_array", String.valueOf(fileArray));
                                requestBody.addFormDataPart("user_array",  String.valueOf(selectedassignUsers));
                                requestBody.addFormDataPart("action", "assign");
                                requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                                b.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                                MultipartBody uploadData = requestBody.build();
                                CommonUtils.openDialog(getActivity());
                                ApiUtils.assignMultiFileFolder(getActivity(), uploadData, new AssignedUserReponse(getActivity()));
                            } else {
                                // Same single-item payload as the exact-match branch, with fileId
                                // as a number under "file" or "folder" according to type.
                                JSONArray folderArray = new JSONArray();
                                JSONArray fileArray = new JSONArray();
                                JSONObject folderObject = new JSONObject();
                                JSONObject fileObject = new JSONObject();
                                try {
                                    if (type.equalsIgnoreCase(Constants.FILE)) {
                                        fileObject.put("file", fileId);
                                        fileArray.put(fileObject);
                                    } else {
                                        folderObject.put("folder", fileId);
                                        folderArray.put(folderObject);
                                    }
                                    JSONObject folderObject2 = new JSONObject();
                                    JSONObject fileObject2 = new JSONObject();
                                    JSONObject jsonObject2 = new JSONObject();
                                    try {
                                        folderObject2.put("folder_array", folderArray);
                                        fileObject2.put("file_array", fileArray);
                                        jsonObject2.put("user_array", selectedassignUsers);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    MultipartBody.Builder b = new MultipartBody.Builder();
                                    MultipartBody.Builder requestBody = b.setType(MultipartBody.FORM);
                                    requestBody.addFormDataPart("folder_array", String.valueOf(folderArray));
                                    requestBody.addFormDataPart("file_array",  String.valueOf(fileArray));
                                    requestBody.addFormDataPart("user_array", String.valueOf(selectedassignUsers));
                                    requestBody.addFormDataPart("action", "assign");
                                    requestBody.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                                    b.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
                                    // Built only after the OK tap, so nothing is sent until the
                                    // user confirms.
                                    MultipartBody uploadData = requestBody.build();
                                    CommonUtils.openDialog(getActivity());
                                    ApiUtils.assignMultiFileFolder(getActivity(), uploadData, new AssignedUserReponse(getActivity()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            }

            // Runs in both branches, so the unassigned matches are listed even while an
            // exact-match assignment is in flight or the dialog is open. If every match is already
            // assigned, both the list and the "none" text are hidden.
            if (usersDetailList.size() > 0) {
                assign_user_text_none.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                // Passes tag, now SEARCH, so the adapter treats rows as matches to pick, and their
                // picks come back through onClick.
                AssignUserAdapter assignUserAdapter = new AssignUserAdapter(getActivity(), usersDetailList, tag, parentFolderId, fileId, type , AssignUserFragement.this);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(assignUserAdapter);
            } else {
                assign_user_text_none.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * Handles the reply to an assign request, whether it came from an exact match or the confirm
     * dialog.
     */
    class AssignedUserReponse extends APICallback<JsonObject> {
        public AssignedUserReponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Closes the dialog opened just before assignMultiFileFolder.
            CommonUtils.closeDialog(getActivity());
            JSONObject result = new JSONObject(response.body().toString());
            // Shows the server's "message" field; if the reply has none, optString gives an empty
            // toast.
            Toast.makeText(getActivity(), result.optString("message"), Toast.LENGTH_LONG).show();
            // Clears the selection so a later assign starts from an empty list.
            selectedassignUsers = new JsonArray();
            // Reloads the assigned users so the new user shows up and is filtered out of later
            // searches. No dialog is opened for this reload; AssignUserResponse only closes one.
            if (type.equalsIgnoreCase(Constants.FOLDER)) {
                ApiUtils.assignUserFolderQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
            } else if (type.equalsIgnoreCase(Constants.FILE)) {
                ApiUtils.assignUserFileQuery(getActivity(), fileId, new AssignUserResponse(getActivity()));
            } else {
                // For a type other than FILE or FOLDER, the landing list is fetched instead.
                ApiUtils.landingFolderFileQuery(getContext(), "created_by", new landingFolderFileResponse(getActivity()));
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads the users assigned to fileId and puts the screen back in assign mode. It is used for
     * the first load, after clearing the email field, and after each successful assign.
     */
    class AssignUserResponse extends APICallback<JsonObject> {
        public AssignUserResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // A detached fragment makes getView() null, and the resulting exception, like any JSON
            // parse error, is only logged.
            try {
                CommonUtils.closeDialog(getActivity());
                usersDetailList = new LinkedList();
                // Rebuilt from the reply alone, so a user removed on the server disappears from
                // the search filter too.
                assigedEmailIdList = new LinkedList();
                // Puts the adapter back in assign mode after a search.
                tag = Constants.ASSIGN;
                ((RecyclerView) getView().findViewById(R.id.assign_recycleView)).setVisibility(View.VISIBLE);
                ((EditText) getView().findViewById(R.id.email_text)).setEnabled(true);
                ((TextView) getView().findViewById(R.id.assign_user_text)).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.assign_user_text_none)).setVisibility(View.VISIBLE);
                ((EditText) getView().findViewById(R.id.email_text)).getText().clear();
                ((EditText) getView().findViewById(R.id.edtDigiSpace)).getText().clear();
                // Light blue marks the idle state, different from the blue used when a valid email
                // or a pick is ready.
                assignUserCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
                addMoreFilesIcon.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

                JSONObject result = new JSONObject(response.body().toString());
                JSONArray array = result.getJSONArray("data");
                // Each record adds its email to the filter list and the whole record to the rows
                // shown, in the order the server returned them.
                for (int i = 0; i < array.length(); i++) {
                    assigedEmailIdList.add(array.getJSONObject(i).optString("email"));
                    usersDetailList.add(array.getJSONObject(i));
                }

                // An empty "data" array shows the "none" text in place of the list.
                if (usersDetailList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    assign_user_text_none.setVisibility(View.GONE);
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    // Stored in the field, unlike the local adapter built for search results.
                    assignUserAdapter = new AssignUserAdapter(getActivity(), usersDetailList, tag, parentFolderId, fileId, type, AssignUserFragement.this);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(assignUserAdapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    assign_user_text_none.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The exception is passed as well, so the stack trace reaches the log.
                Log.d(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // The failure message is shown, prefixed with "" so a null message prints as "null"
            // instead of throwing.
            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            CommonUtils.closeDialog(getActivity());
        }
    }

    /**
     * Handles the landing-list query sent after an assign for a type other than FILE or FOLDER.
     */
    class landingFolderFileResponse extends APICallback<JsonObject> {
        public landingFolderFileResponse(Context activity) {
            super(activity);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                CommonUtils.closeDialog(getActivity());
                JSONObject result = new JSONObject(response.body().toString());
                // Hides the keyboard left open from typing the email.
                CommonUtils.hideKeyboardFrom(getActivity(), getView());
                JSONArray fileFolderResult = result.getJSONArray("file_folder_list");
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Closes the dialog on network failure without showing a message.
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // After the base class handles the error reply, the dialog is closed here too.
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }
    }
}
