/*
 * Shows the contents of one folder, identified by parentId, as a list or a two-column grid, and
 * loads them from the server through ApiUtils.subFolderfileQuery. The user can select items for
 * bulk delete or assign, star items, filter the listing, create subfolders with a colour, and
 * upload files picked from the device. Each server load rebuilds fileFolderArrayList, which the
 * selection handlers, the bulk actions and the adapters all share. Most changing actions end in a
 * callback that re-runs the folder query, so the screen shows the server's state again. Uploads
 * run two RxJava chains per picked file: one sends the bytes to a URL the server returns, and one
 * registers the file's details with the folder, using folderPathLocation, which getFolderDetails
 * fills in when the view is built.
 */
package com.brilanex.digibox.Fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.CardViewAdapter;
import com.brilanex.digibox.Adapters.FolderColorAdapter;
import com.brilanex.digibox.Adapters.ListViewAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.Api;
import com.brilanex.digibox.Utils.ApiCall;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.model.DataModelFile;
import com.brilanex.digibox.model.MyBoxxData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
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

/**
 * The fragment is the click and checkbox listener for both item adapters, the result listener for
 * FilterFragement and the colour listener for FolderColorAdapter. Every callback therefore comes
 * back here and works on the shared list and fields below.
 */
public class SubFolderFragement extends Fragment implements CardViewAdapter.OnItemClickListener, ListViewAdapter.ListOnItemClickListener,
        FilterFragement.FilterFragementInterface,
        FolderColorAdapter.FolderColorListener{

/**
 * The colour label of the create-folder sheet that is open now. It is null until that sheet has
 * been opened once, and each opening points it at the new sheet's view. onSelectFolderColor writes
 * the chosen colour name into it, and the create handlers read it back.
 */
TextView tvSelectFolderColor;

    /**
     * The model for a single picked file. The upload option makes a new one just before it
     * launches the picker, and onActivityResult fills it only when exactly one file comes back.
     */
    DataModelFile dataModelFile;
    /**
     * Null until the first successful load. Each load replaces it with new objects, so any
     * checkbox flags from earlier are lost. Each item's selectAll flag marks it for the bulk
     * actions.
     */
    private ArrayList<MyBoxxData.FileFolder> fileFolderArrayList=null;
    private RecyclerView recyclerView;
    /**
     * JSON for the folder on screen. Its "type_name" becomes the title. onSaveInstanceState keeps
     * it as a string so that onCreate can parse it again.
     */
    private JSONObject fileFolderDetails;
    /**
     * Id of the folder on screen. It is sent with every list, filter, create and details request,
     * and as "folder_session" in uploads.
     */
    private int parentId;
    /**
     * Either Constants.LIST_VIEW_TYPE or Constants.CARD_VIEW_TYPE. subFolderResponse reads it to
     * choose the adapter and layout manager, and the toggle button flips it.
     */
    private String selectedViewType;
    /**
     * Sent with every listing query. When it equals Constants.RESOURCES (case ignored), folder
     * creation sends bizdoctype 1; otherwise it sends 0.
     */
    private String viewType;
    private TextView title;
    /**
     * Holds the "type_id" string of each item in response order. It is handed to the adapters
     * together with the two lists below.
     */
    private List fileFolderIdList;
    /**
     * The raw JSON object of each listed item, in response order, handed to the adapters.
     */
    private List<JSONObject> fileFolderDetailsList;
    /**
     * The add-file/new-folder bottom sheet. subFolderResponse and CreateFolderResponse cancel it
     * once a request finishes.
     */
    private BottomSheetDialog folderFileOptons;
    /**
     * createFolderDialog is the new-folder sheet, which the success callbacks cancel.
     * folderColorDialog is the colour picker opened from it, and onSelectFolderColor dismisses it.
     */
    private BottomSheetDialog createFolderDialog,folderColorDialog;
    /**
     * Incremented once for each load that returns at least one item.
     */
    private  int count=0;
    /**
     * State of the select-all toggle. Only the select-all row flips it; single checkbox changes
     * leave it as it is.
     */
    Boolean selectAll=false;
    private ImageView imgAssignAll;
    private   ImageView imgDeleteAll;
    private ImageView imgRestoreAll;
    private ListViewAdapter mListAdapter=null;
    private CardViewAdapter mCardListAdapter=null;
    /**
     * Set by the checkbox handlers to whether any item is currently selected. It decides whether
     * the bulk action icons show.
     */
    private Boolean found=false;
    /**
     * Filter state, sent to FilterFragement and replaced by its callback. All four fields are
     * reset in onViewCreated, so a rebuilt view starts with no filter.
     */
    private List tagFilter=new ArrayList();
    private List typeFilter = new ArrayList();
    private String filterByName = "";
    private String filterBySize = "";
    /**
     * Path prefix for uploaded file titles, taken from "path_location". It stays "" until the
     * folder details response arrives. The value "0" means the title gets no prefix.
     */
    private String folderPathLocation="";
    private String TAG=getClass().getName();

    /**
     * The framework needs a no-argument constructor to re-create the fragment. When it is used,
     * the fields are filled from savedInstanceState in onCreate.
     */
    public SubFolderFragement() {
    }

    /**
     * Stores the view mode, folder JSON and folder id that onViewCreated needs to title the screen
     * and run the first query.
     */
    public SubFolderFragement(String viewType, String selectedViewType, JSONObject fileFolderDetails, int parentId) {
        this.viewType = viewType;
        this.parentId = parentId;
        this.fileFolderDetails = fileFolderDetails;
        this.selectedViewType = selectedViewType;
    }

    /**
     * Restores the values saved by onSaveInstanceState. viewType and selectedViewType fall back to
     * their current values. parentId falls back to 0 when the key is absent. If the stored folder
     * JSON fails to parse, the stack trace is printed and the field keeps its old value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            viewType = savedInstanceState.getString("viewType", viewType);
            selectedViewType = savedInstanceState.getString("selectedViewType", selectedViewType);
            parentId = savedInstanceState.getInt("parentId");
            try {
                fileFolderDetails = new JSONObject(savedInstanceState.getString("fileFolderDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the folder JSON as text, since JSONObject cannot go into a Bundle directly. This needs
     * fileFolderDetails to be non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("viewType", viewType);
        outState.putString("selectedViewType", selectedViewType);
        outState.putInt("parentId", parentId);
        outState.putString("fileFolderDetails", fileFolderDetails.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sub_folder_fragement, container, false);
    }

    /**
     * Builds the screen. It resets the filters, sets the title, starts the listing query behind a
     * progress dialog, asks for the folder's path location, and wires every toolbar control.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filters are cleared every time the view is created, so returning to this screen
        // shows the unfiltered folder.
        tagFilter = new ArrayList();
        typeFilter = new ArrayList();
        filterByName = "";
        filterBySize = "";

        recyclerView = view.findViewById(R.id.recycleview);
        title = view.findViewById(R.id.folder_title);
        CardView filterCard = view.findViewById(R.id.filter_id);
        RelativeLayout listIconLayout = view.findViewById(R.id.list_icon);
        ImageView backIcon = view.findViewById(R.id.back);
        ImageView fileFolderIcon = view.findViewById(R.id.file_folder_icon);
        ImageView searchIcon = view.findViewById(R.id.search_id);

        // Besides setting the heading, the title text is compared with the Recycle_bin string
        // later to decide whether the restore icon may appear.
        title.setText(fileFolderDetails.optString("type_name"));

        // The progress dialog opened here is closed by subFolderResponse in its success, error and
        // failure paths.
        CommonUtils.openDialog(getActivity());
        ApiUtils.subFolderfileQuery(getContext(), viewType, parentId, new subFolderResponse(getActivity()));

        CardView cardViewToggle = view.findViewById(R.id.card_view);
        LinearLayout addNewFolderLayout = view.findViewById(R.id.add_new_filder_layout);
        CardView addFileOption = view.findViewById(R.id.add_file_option);
        imgDeleteAll=view.findViewById(R.id.iv_delete);
        imgAssignAll=view.findViewById(R.id.imgAssignAll);
        imgRestoreAll=view.findViewById(R.id.iv_retoreall);
        LinearLayout selectAllLayout=view.findViewById(R.id.llSelectAll);
        ImageView imgSelection=view.findViewById(R.id.imgSelection);


        // Flips every loaded item's selectAll flag together and shows or hides the delete and
        // assign icons to match. The restore icon is not touched here. It iterates
        // fileFolderArrayList, so it relies on a load having finished.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectAll)
                    {
                    selectAll=false;
                    imgSelection.setImageResource(R.mipmap.check_box_empty);
                    imgDeleteAll.setVisibility(View.GONE);
                    imgAssignAll.setVisibility(View.GONE);
                    for(int i=0;i<fileFolderArrayList.size();i++)
                    {
                        fileFolderArrayList.get(i).setSelectAll(false);
                    }
                }
                    else {
                    selectAll=true;
                    imgSelection.setImageResource(R.mipmap.check_box);
                    imgDeleteAll.setVisibility(View.VISIBLE);
                    imgAssignAll.setVisibility(View.VISIBLE);
                    for(int i=0;i<fileFolderArrayList.size();i++)
                    {
                        fileFolderArrayList.get(i).setSelectAll(true);
                    }
                }
                // Only the adapter for the current view mode exists until the mode is toggled.
                // Both are null-checked, and each one that exists is refreshed.
                if (mCardListAdapter != null) {
                    mCardListAdapter.notifyDataSetChanged();
                }
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }

            }
        });


        // Opens the assign screen for the whole list in "all" mode, with ids 0 and 0 and this
        // fragment as the caller. The items' selectAll flags travel with the list.
        imgAssignAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),new AssignUserFragement(0,0,"all",SubFolderFragement.this,fileFolderArrayList), R.id.container);

            }
        });


        // Asks for confirmation in a plain no-title dialog that cannot be cancelled. It then sends
        // one delete request for every selected item.
        imgDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final   Dialog dialog = new Dialog(getActivity());
                createFolderDialog = new BottomSheetDialog(getActivity(),R.style.DialogStyle);
                // The soft keyboard is kept hidden while the confirmation is up.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custome_delete_restore_dialog);
                Button cancel=dialog.findViewById(R.id.cancel);
                Button delete=dialog.findViewById(R.id.delete);
                TextView heading=dialog.findViewById(R.id.heading);
                TextView message=dialog.findViewById(R.id.message);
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
                        // The confirmation dialog is closed first, and the progress dialog then
                        // covers the request until allResponseCallBack closes it.
                        dialog.cancel();
                        CommonUtils.openDialog(getActivity());

                        JSONArray jsonArray = new JSONArray();
                        JSONArray jsonArray2 = new JSONArray();
                        // Splits the selected items by type. Items whose type is "folder" go into
                        // the folder array; every other type goes into the file array. For
                        // example, a selected folder 7 and a selected file 12 give folder_array
                        // [{"folder":"7"}] and file_array [{"file":"12"}]. Items whose flag is
                        // null or false are skipped.
                        for (int i=0;i<fileFolderArrayList.size();i++) {
                            if(fileFolderArrayList.get(i).getSelectAll()!=null&& fileFolderArrayList.get(i).getSelectAll()){
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jsonObject2 = new JSONObject();
                                if (fileFolderArrayList.get(i).getType().equals("folder")) {
                                    try {
                                        jsonObject.put("folder",fileFolderArrayList.get(i).getTypeId().toString());
                                        jsonArray.put(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        jsonObject2.put("file", fileFolderArrayList.get(i).getTypeId().toString());
                                        jsonArray2.put(jsonObject2);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }

                        JSONObject jsonobject = new JSONObject();
                        JSONObject jsonObject3 = new JSONObject();
                        try {
                            jsonobject.put("folder_array", jsonArray);
                            jsonObject3.put("file_array", jsonArray2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // setType returns the same builder, so parts added through "builder" and
                        // through "body" land in one form. user_array is always sent as an empty
                        // array, and action is always "delete".
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        MultipartBody.Builder body = builder
                                .setType(MultipartBody.FORM);
                        body.addFormDataPart("folder_array", String.valueOf(jsonArray));
                        body.addFormDataPart("file_array", String.valueOf(jsonArray2));
                        body.addFormDataPart("user_array", String.valueOf(new JsonArray()));
                        body.addFormDataPart("action","delete");
                        body.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
                        builder.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));

                        // On success the callback cancels any create-folder sheet and re-runs the
                        // listing query, so deleted items leave the screen.
                        ApiUtils.deleteFileFolder(body.build(), new allResponseCallBack(getActivity()));


                    }
                });
            }
        });



        // Fetches the folder's "path_location" into folderPathLocation. The upload code reads that
        // field when it names files, so uploads picked before this reply arrives see "".
        ApiUtils.getFolderDetails(getActivity(),parentId,new FolderDetailsResponse(getActivity()));


        //set filter color active when any filter is selected on subfolder
        if(TextUtils.isEmpty(filterByName)&&typeFilter.size()<=0&&tagFilter.size()<=0){
            filterCard.setBackground(getActivity().getResources().getDrawable(R.drawable.round_white_background));
        }else {
            filterCard.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));

        }

        // Replaces the whole container with a fresh FolderFragement in Constants.CREATED_BY mode,
        // rather than adding on top of this screen.
        fileFolderIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.replaceFragment(getActivity().getSupportFragmentManager(),
                                new FolderFragement(Constants.CREATED_BY),
                                R.id.container);
                    }
                }
        );

        // Opens the add sheet. The same listener class handles the new-folder row inside that
        // sheet, and it tells the two apart by view id.
        addFileOption.setOnClickListener(new BottomSheetBehaviorClickListener());

        CommonUtils.setBack(getActivity(), backIcon, this,null,R.id.container);

        // Passes the current filters to FilterFragement in a LinkedHashMap, so the keys keep their
        // insertion order. FilterFragement reports back through onClick(List, List, String,
        // String) on this fragment.
        filterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFrom(getActivity(), view);
                Map filterdataList = new LinkedHashMap();
                filterdataList.put("filterByName", filterByName);
                filterdataList.put("filterBysize", filterBySize);
                filterdataList.put("filterByTag", tagFilter);
                filterdataList.put("filterByType", typeFilter);

                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new FilterFragement(getActivity(), SubFolderFragement.this,filterdataList), R.id.container);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),
                        new SearchFragement(getActivity(),viewType),
                        R.id.container);
            }
        });

        // Flips between card and list mode and reloads from the server. The adapter and layout
        // manager are chosen only in subFolderResponse, so the change appears when the reply
        // arrives. For example, CARD_VIEW_TYPE becomes LIST_VIEW_TYPE, and the next reply builds a
        // ListViewAdapter with a LinearLayoutManager.
        cardViewToggle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(selectedViewType.equalsIgnoreCase(Constants.CARD_VIEW_TYPE)){
                            selectedViewType=Constants.LIST_VIEW_TYPE;

                        }else {
                            selectedViewType=Constants.CARD_VIEW_TYPE;
                        }


                        CommonUtils.hideKeyboardFrom(getActivity(),view);
                        ApiUtils.subFolderfileQuery(getContext(), viewType, parentId, new subFolderResponse(getActivity()));

                    }
                }

        );


    }

    /**
     * Item taps in grid mode go to the FolderFragement found by homeScreen for this viewType. That
     * fragment decides what opening the item means, using this fragment and parentId as context.
     */
    @Override
    public void onClick(int position, JSONObject cardFileFolderDetails) {
        FolderFragement.homeScreen(getParentFragmentManager().getFragments(), viewType).onClickFunctionality(getActivity(), cardFileFolderDetails,getView(), this, parentId,getView());
    }

    /**
     * List-mode checkbox change. It stores the flag at the position, then scans from the start and
     * stops at the first selected item. For example, flags [false, true, false] stop at index 1
     * with found true. The restore icon is shown only when the title equals the Recycle_bin
     * string; delete and assign show for any selection, and all three hide when nothing is
     * selected.
     */
    @Override
    public void onCheckCheckBoxList(int position, boolean isSelected) {

        fileFolderArrayList.get(position).setSelectAll(isSelected);

        for(int i=0;i<fileFolderArrayList.size();i++)
        {
            if(fileFolderArrayList.get(i).getSelectAll()!=null&&fileFolderArrayList.get(i).getSelectAll())
            {
                found=true;
                break;
            }
            else

             found = false;
        }
         if(found) {

             if(title.getText().toString().equals(getActivity().getResources().getString(R.string.Recycle_bin))) {
                 imgRestoreAll.setVisibility(View.VISIBLE);

             }
             imgDeleteAll.setVisibility(View.VISIBLE);
             imgAssignAll.setVisibility(View.VISIBLE);
         }
         else
         {

             imgDeleteAll.setVisibility(View.GONE);
             imgAssignAll.setVisibility(View.GONE);
             imgRestoreAll.setVisibility(View.GONE);

         }

        // Refreshes only the list adapter, which is the one this callback comes from.
        mListAdapter.notifyDataSetChanged();



    }

    /**
     * Grid-mode version of the list checkbox handler. It uses the same scan and icon rules, but
     * refreshes the card adapter.
     */
    @Override
    public void onCheckCheckBox(int position, boolean isSelected) {

        fileFolderArrayList.get(position).setSelectAll(isSelected);

        for(int i=0;i<fileFolderArrayList.size();i++)
        {
            if(fileFolderArrayList.get(i).getSelectAll()!=null&& fileFolderArrayList.get(i).getSelectAll())
            {
                found=true;
                break;
            }
            else
                found=false;
        }
        if(found)
        {

            if(title.getText().toString().equals(getActivity().getResources().getString(R.string.Recycle_bin)))
            {
                imgRestoreAll.setVisibility(View.VISIBLE);

            }
            imgDeleteAll.setVisibility(View.VISIBLE);
            imgAssignAll.setVisibility(View.VISIBLE);
        }
        else {


            imgDeleteAll.setVisibility(View.GONE);
            imgAssignAll.setVisibility(View.GONE);
            imgRestoreAll.setVisibility(View.GONE);
        }

        mCardListAdapter.notifyDataSetChanged();


    }

    /**
     * Sends the favourite change for one item of the given type. allStarResponseCallBack reloads
     * the listing, so the star shown comes from the server's reply and not from local state.
     */
    @Override
    public void onClickStar(int position, int folderId, int favouriteValue, String type) {

        CommonUtils.openDialog(getActivity());
        ApiUtils.addOrRemoveToStar(getActivity(), folderId, favouriteValue, type, new allStarResponseCallBack(getActivity()));

    }

    @Override
    public void listOnClick(int position, JSONObject fileFolderDetails) {
        FolderFragement.homeScreen(getParentFragmentManager().getFragments(), viewType).onClickFunctionality(getActivity(), fileFolderDetails,getView(), this, parentId,getView());

    }

    /**
     * Result from FilterFragement. It stores the four filters, recolours the filter card, and
     * reloads through the filter query. The same subFolderResponse rebuilds the adapters from the
     * filtered reply.
     */
    @Override
    public void onClick(List tagFilter, List typeFilter, String filterByName, String filterBySize) {
        this.tagFilter = tagFilter;
        this.typeFilter = typeFilter;
        this.filterBySize = filterBySize;
        this.filterByName = filterByName;

        //set filter color active when any filter is selected on subfolder
        if(TextUtils.isEmpty(filterByName)&&typeFilter.size()<=0&&tagFilter.size()<=0){
            getView().findViewById(R.id.filter_id)
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.round_white_background));
        }else {
            getView().findViewById(R.id.filter_id)
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_round));
        }





        CommonUtils.openDialog(getActivity());
        JsonArray tagfilterbyList = new JsonArray();
        JsonArray typefilterbyList = new JsonArray();

        // Each filter value is turned into its string form for the request. For example, tags [3,
        // "pdf"] become the JSON array ["3","pdf"].
        for (int i = 0; i < tagFilter.size(); i++) {
            tagfilterbyList.add(String.valueOf(tagFilter.get(i)));
        }
        for (int i = 0; i < typeFilter.size(); i++) {
            typefilterbyList.add(String.valueOf(typeFilter.get(i)));
        }

        ApiUtils.subFolderFilterfileQuery(getActivity(), viewType, parentId, tagfilterbyList, typefilterbyList, this.filterByName, this.filterBySize, new subFolderResponse(getActivity()));



    }

    /**
     * One click handler for two views: the add button on the screen, which opens the add sheet,
     * and the new-folder row inside that sheet, which opens the create-folder sheet. Views with
     * any other id are ignored.
     */
    class BottomSheetBehaviorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_file_option:
                    folderFileOptons = new BottomSheetDialog(getActivity());
                    folderFileOptons.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    folderFileOptons.setContentView(R.layout.newfolder_uploadfile_option_sheet);
                    folderFileOptons.setCancelable(true);
                    // The sheet is forced fully expanded once it is shown, with the rounded white
                    // background set on the library's design_bottom_sheet frame.
                    folderFileOptons.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                            // keep the sheet expanded: it snaps back up when collapsed
                            newFolderCreateUIBehaviour.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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
                    // These views exist only after show() has inflated the sheet's content, which
                    // is why they are looked up after the call above.
                    final LinearLayout addFolderLayout = folderFileOptons.findViewById(R.id.add_new_filder_layout);
                    final LinearLayout uploadFileLayout = folderFileOptons.findViewById(R.id.upload_new_file_option_button);
                    // Closes the sheet and opens the system picker for any MIME type, with
                    // multiple selection allowed. A fresh dataModelFile is prepared for the
                    // single-file case. Request code 1 must match the check in onActivityResult.
                    uploadFileLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            folderFileOptons.cancel();
                            dataModelFile = new DataModelFile();
                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");
                            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            Intent intent = Intent.createChooser(chooseFile, "Choose a file");
                            startActivityForResult(intent, 1);

                        }
                    });
                    // Tapping the new-folder row runs this class again with that row's id, which
                    // reaches the create-folder branch.
                    addFolderLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
                    break;
                case R.id.add_new_filder_layout:

                    createFolderDialog = new BottomSheetDialog(getActivity(),R.style.DialogStyle);
                    final View view2 = getLayoutInflater().inflate(R.layout.create_new_folder, null);
                    // The keyboard is asked to show at once, and the name field below requests
                    // focus so the user can type straight away.
                    Objects.requireNonNull(createFolderDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    createFolderDialog.setContentView(view2);

                    createFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                    createFolderDialog.show();

              // Lookups happen after show(), once the sheet's content view is attached.
              // tvSelectFolderColor is pointed at this sheet's colour label, replacing any label
              // from an earlier sheet.
              final   Button create_button = createFolderDialog.findViewById(R.id.create_button);
                final    EditText create_folder_name = createFolderDialog.findViewById(R.id.create_folder_name);
                    LinearLayout llSelectFolderColor= createFolderDialog.findViewById(R.id.llCreateFolderColor);
                    tvSelectFolderColor = createFolderDialog.findViewById(R.id.tvCreateFolderColor);
                    create_folder_name.requestFocus();

                    llSelectFolderColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            folderColorDialog=new BottomSheetDialog(getActivity());
                            // The colour picker lists Constants.FOLDER_COLOR_LIST. The adapter
                            // reports the choice to onSelectFolderColor, which dismisses this
                            // dialog and fills in the label.
                            folderColorDialog=new BottomSheetDialog(getActivity(),R.style.DialogStyle);
                            final View colorView = getLayoutInflater().inflate(R.layout.dialog_select_color, null);
                            Objects.requireNonNull(folderColorDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            folderColorDialog.setContentView(colorView);
                            folderColorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            });
                            folderColorDialog.show();
                            ImageView imgClose= folderColorDialog.findViewById(R.id.imgClose);
                            RecyclerView rvSelectColor=folderColorDialog.findViewById(R.id.rvSelectColor);
                            FolderColorAdapter folderColorAdapter=new FolderColorAdapter(getActivity(),SubFolderFragement.this, Constants.FOLDER_COLOR_LIST);
                            rvSelectColor.setAdapter(folderColorAdapter);

                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    folderColorDialog.dismiss();
                                }
                            });

                        }
                    });
                    // Greys the create button while the name is only spaces. The check removes
                    // runs of spaces, so "   " becomes "" and stays grey, while " a " becomes "a"
                    // and turns active. Only the button's look changes; the create handlers repeat
                    // the check themselves.
                    create_folder_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                           if(!create_folder_name.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                               create_button.setBackgroundResource(R.drawable.button_background);
                           }
                           else
                               create_button.setBackgroundResource(R.drawable.gray_button_backgrounud);

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }
                    });
                    // The keyboard Done action creates the folder only when the name has non-space
                    // text and a colour has been chosen; without a colour it shows a toast
                    // instead. It returns true for every action, so the field's default handling
                    // of any editor action is consumed.
                    create_folder_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                CommonUtils.hideKeyboardFrom(getActivity(),getView());



                                int bizdoctype;

                                // bizdoctype is 1 for the RESOURCES view type and 0 for every
                                // other value.
                                if (viewType.equalsIgnoreCase(Constants.RESOURCES)) {

                                    bizdoctype = 1;
                                } else {

                                    bizdoctype = 0;
                                }

                                if (!create_folder_name.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                    if(!TextUtils.isEmpty(tvSelectFolderColor.getText().toString().trim()))
                                    {
                                        CommonUtils.openDialog(getActivity());

                                        // The name is trimmed and the colour label is trimmed and
                                        // lower-cased before sending. For example, " Blue "
                                        // becomes "blue". CreateFolderResponse closes the sheets
                                        // and reloads.
                                        ApiUtils.createFolderWithColor(getActivity(), bizdoctype, parentId, create_folder_name.getText().toString().trim(),tvSelectFolderColor.getText().toString().trim().toLowerCase(), new CreateFolderResponse(getActivity()));
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(),"Please select folder color",Toast.LENGTH_SHORT).show();
                                    }

                                }



                            }
                            return true;
                        }
                    });

                    // Unlike the Done key, the button does not insist on a colour. When the label
                    // is empty, the folder is created with the colour "none".
                    create_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtils.hideKeyboardFrom(getActivity(),getView());

                            int bizdoctype;

                            if (viewType.equalsIgnoreCase(Constants.RESOURCES)) {

                                bizdoctype = 1;
                            } else {

                                bizdoctype = 0;
                            }



                            if (!create_folder_name.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                                if(!TextUtils.isEmpty(tvSelectFolderColor.getText().toString().trim()))
                                {
                                CommonUtils.openDialog(getActivity());

                                ApiUtils.createFolderWithColor(getActivity(), bizdoctype, parentId, create_folder_name.getText().toString().trim(),tvSelectFolderColor.getText().toString().trim().toLowerCase(), new CreateFolderResponse(getActivity()));
                                }
                                else
                                {
                                    CommonUtils.openDialog(getActivity());

                                    ApiUtils.createFolderWithColor(getActivity(), bizdoctype, parentId, create_folder_name.getText().toString().trim(), "none", new CreateFolderResponse(getActivity()));
                                }

                            }
                            }


                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by FolderColorAdapter when a colour is tapped. It needs folderColorDialog to have
     * been opened, which happens just before the adapter is created. The label is null-checked
     * because it is set only when a create sheet opens.
     */
    @Override
    public void onSelectFolderColor(String colorName) {
        folderColorDialog.dismiss();
        if(tvSelectFolderColor!=null)
            tvSelectFolderColor.setText(colorName);
    }

    /**
     * Shared callback for the plain query and the filter query. On success it rebuilds all three
     * item lists and a new adapter for the current view mode, or shows the empty layout when the
     * list is empty.
     */
    class subFolderResponse extends APICallback<JsonObject> {
        public subFolderResponse(Context context) {
            super(context);
        }




        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // Any exception while reading the reply, including a missing "file_folder_list", is
            // only logged with TAG. The progress dialog has already been closed by then.
            try {
                CommonUtils.closeDialog(getActivity());
                String jsonObjectStr = response.body().toString();
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                // A finished load also closes the add sheet if one was ever created.
                if (folderFileOptons != null) {
                    folderFileOptons.cancel();
                }
               CommonUtils.hideKeyboardFrom(getActivity(), getView());


                JSONArray fileFolderListObjectArray = jsonObject.getJSONArray("file_folder_list");
                if (fileFolderListObjectArray.length() > 0) {
                    ((LinearLayout) getView().findViewById(R.id.error_layout)).setVisibility(View.GONE);
                    ((LinearLayout) getView().findViewById(R.id.recycleview_layout)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) getView().findViewById(R.id.list_icon)).setVisibility(View.VISIBLE);


                    // New lists are built on every load, so selections from earlier loads do not
                    // carry over.
                    fileFolderIdList = new LinkedList();
                    fileFolderDetailsList = new LinkedList<>();
                    fileFolderArrayList =new ArrayList<>();

                    MyBoxxData myBoxxData=new MyBoxxData();

                    Gson gson=new Gson();

                    // The same reply is parsed by Gson into typed items, which hold the selection
                    // flags and item types used by the bulk actions. The JSON loop below keeps the
                    // raw objects and ids.
                    myBoxxData=gson.fromJson(jsonObject.toString(),MyBoxxData.class);



                    for (int i = 0; i < fileFolderListObjectArray.length(); i++) {
                        JSONObject finalObject = fileFolderListObjectArray.optJSONObject(i);
                        fileFolderIdList.add(finalObject.optString("type_id"));

                        fileFolderDetailsList.add(fileFolderListObjectArray.optJSONObject(i));
                    }

                    fileFolderArrayList.addAll(myBoxxData.getFileFolderList());

                    // The view mode decides both the adapter class and the layout manager. The
                    // toolbar icon is set to the other mode, which is the one the toggle switches
                    // to.
                    if (selectedViewType.equalsIgnoreCase(Constants.LIST_VIEW_TYPE)) {

                        ((ImageView) getView().findViewById(R.id.card_list_view_icon)).setImageResource(R.drawable.ic_grid_view);

                        mListAdapter = new ListViewAdapter(
                                getActivity(),
                                SubFolderFragement.this,
                                fileFolderDetailsList,
                                fileFolderArrayList,
                                fileFolderIdList,
                                viewType,
                                parentId, SubFolderFragement.this
                        );
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(mListAdapter);
                    } else {
                        ((ImageView) getView().findViewById(R.id.card_list_view_icon)).setImageResource(R.drawable.ic_list_view);

                        mCardListAdapter =
                                new CardViewAdapter(
                                        getActivity(),
                                        SubFolderFragement.this,
                                        fileFolderDetailsList,
                                        fileFolderArrayList,
                                        fileFolderIdList,
                                        viewType,
                                        parentId, SubFolderFragement.this
                                );
                        // Grid mode shows two cards per row.
                        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);

                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(mCardListAdapter);
                    }

                    recyclerView.setHasFixedSize(true);

                    count++;
                } else {
                        // An empty reply gives new empty lists, refreshes whichever old adapters
                        // exist, and swaps the recycler area for the error layout. The view-type
                        // icon is hidden as well.
                        fileFolderIdList = new LinkedList();
                    fileFolderDetailsList = new LinkedList<>();
                    fileFolderArrayList =new ArrayList<>();

                    if (mCardListAdapter != null) {
                        mCardListAdapter.notifyDataSetChanged();
                    }
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                    ((LinearLayout) getView().findViewById(R.id.error_layout)).setVisibility(View.VISIBLE);
                    ((LinearLayout) getView().findViewById(R.id.recycleview_layout)).setVisibility(View.GONE);
                    ((RelativeLayout) getView().findViewById(R.id.list_icon)).setVisibility(View.GONE);



                }


            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }


        }

        /**
         * Keeps APICallback's error handling and then closes the progress dialog opened before the
         * query.
         */
        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());

        }
    }

    /**
     * Callback for the bulk delete request. The Context passed in is kept so the progress dialog
     * can be closed through it.
     */
    class allResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public allResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            // After the progress dialog closes, the create-folder sheet is cancelled if one
            // exists, and the folder is queried again to show what remains.
            CommonUtils.closeDialog(context);
            if (createFolderDialog!= null) {
                createFolderDialog.cancel();

            }
            ApiUtils.subFolderfileQuery(getContext(), viewType, parentId, new subFolderResponse(getActivity()));

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(context);

        }
    }

    /**
     * Callback for the star request. On success it reloads the listing, so the star state shown
     * comes from the server.
     */
    class allStarResponseCallBack extends APICallback<JsonObject> {
        Context context;

        public allStarResponseCallBack(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(context);

            ApiUtils.subFolderfileQuery(getContext(), viewType, parentId, new subFolderResponse(getActivity()));

            if (createFolderDialog != null) {
                createFolderDialog.cancel();

            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            CommonUtils.closeDialog(context);
        }

    }

    /**
     * Callback for folder creation. It is reached only through the create-folder sheet, which is
     * opened from the add sheet, so both sheet fields are set when it runs.
     */
    class CreateFolderResponse extends APICallback<JsonObject> {
        public CreateFolderResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Both sheets are closed and the name field is cleared before the listing reload, so a
            // later create starts empty.
            createFolderDialog.cancel();
            folderFileOptons.cancel();
            ((EditText) createFolderDialog.findViewById(R.id.create_folder_name)).getText().clear();
            ApiUtils.subFolderfileQuery(getContext(), viewType, parentId, new subFolderResponse(getActivity()));
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A failed call closes the progress dialog and shows a toast; the sheet stays open
            // with its input.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(),"Could not create folder",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for the folder details request. It stores only "path_location", and a failure or
     * missing key leaves folderPathLocation at "".
     */
    class FolderDetailsResponse extends APICallback<JsonObject> {
        public FolderDetailsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            try {
                String jsonObjectStr = response.body().toString();
                JSONObject jsonObject = new JSONObject(jsonObjectStr);

                // getString throws when the key is absent. The catch below then logs the error and
                // the field keeps its old value.
                folderPathLocation= jsonObject.getString("path_location");

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        @Override
        protected void onErrorResponse(retrofit2.Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * Handles the picker result for request code 1. It turns each picked Uri into a DataModelFile
     * and starts both upload chains; anything thrown while preparing is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // The list is shared between picks, so the previous pick's entries are cleared
                // first.
                if (uploadedDataList.size() > 0) {
                    uploadedDataList.clear();


                }
                // A single pick arrives in getData and fills the dataModelFile made when the
                // upload option was tapped. A multiple pick arrives in getClipData, with a new
                // model for each item.
                if (data.getData() != null) {
                    //single
                    Uri fileUri = data.getData();
                    // The File only carries the name the provider shows. Nothing is read through it.
                    File file = new File(CommonUtils.getFileName(getActivity(), fileUri));
                    String fileExtension = CommonUtils.getExtensionOfFile(getActivity(), fileUri);
                    dataModelFile.setFileName(file.getName());
                    // Description is the name plus the detected extension. For example, name
                    // "doc42" with extension "pdf" gives "doc42.pdf".
                    dataModelFile.setDescription(file.getName() + "." + fileExtension);
                    // Each file gets a six-digit random prefix, for example "004217", which is
                    // later joined to the file name with "_" in both upload requests.
                    dataModelFile.setRandomNumber(getRandomNumberString());
                    dataModelFile.setFileUrl(fileUri);
                    // Every picked file is marked downloadable (1), and its extension is added as
                    // its tag.
                    dataModelFile.setIsDownlable(1);
                    dataModelFile.addTag(fileExtension);
                    dataModelFile.setFileExtension(fileExtension);
                    uploadedDataList.add(dataModelFile);

                } else if (data.getClipData() != null) {

                    //multiple
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        // Each clip item is handled the same way as a single pick, except that a
                        // new model is made for it.
                        Uri fileUri = data.getClipData().getItemAt(i).getUri();
                        File file = new File(CommonUtils.getFileName(getActivity(), fileUri));
                        String fileExtension = CommonUtils.getExtensionOfFile(getActivity(), fileUri);
                        DataModelFile dataModelFile = new DataModelFile();
                        dataModelFile.setFileName(file.getName());
                        dataModelFile.setDescription(file.getName() + "." + fileExtension);
                        dataModelFile.setFileUrl(fileUri);
                        dataModelFile.setIsDownlable(1);
                        dataModelFile.addTag(fileExtension);
                        dataModelFile.setRandomNumber(getRandomNumberString());
                        dataModelFile.setFileExtension(fileExtension);

                        uploadedDataList.add(dataModelFile);

                    }
                }

                if(uploadedDataList.size()>0) {

                    // First chain: for each file it reads the bytes, asks the server for an upload
                    // URL, and sends the bytes there.
                    Api ApiService = ApiCall.getClient().create(Api.class);

                    Observable.fromIterable(uploadedDataList).flatMap(model -> {
                        //Converting to RequestBody data

        RequestBody body;
        // The whole file is read into memory as an octet-stream body. The try-with-resources
        // closes the stream even if the read fails.
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(model.getFileUrl())) {
            body =
                RequestBody.Companion.create(IOUtils.toByteArray(inputStream),
                                                MediaType.parse("application/octet-stream"));
        }

                                        // Builds the title sent to the server. With
                                        // folderPathLocation "a/b", prefix "004217" and name
                                        // "x.pdf", the title is "a/b/004217_x.pdf". With "0" it is
                                        // "004217_x.pdf", and with "" it is "/004217_x.pdf".
                                        String finalNameOfFile;
                                        if(folderPathLocation.equalsIgnoreCase("0"))
                                            finalNameOfFile=model.getRandomNumber()+"_" + CommonUtils.getFileName(getActivity(), model.getFileUrl());

                                        else
                                            finalNameOfFile=folderPathLocation+"/"+model.getRandomNumber()+"_" + CommonUtils.getFileName(getActivity(), model.getFileUrl());

        // combineLatest pairs the server's JSON reply with this file's body, so the next step has
        // both the URL and the bytes. The request is subscribed on the io scheduler.
        return Observable.combineLatest(ApiService.landingPageUploadRx(
                                                new MultipartBody.Builder()
                                                        .setType(MultipartBody.FORM)
                                                        .addFormDataPart("file_title", finalNameOfFile)
                                                        .addFormDataPart("email",
                                                                CommonUtils.fetchPreference(getActivity(),
                                                                        PrefKey.EMAIL))
                                                        .addFormDataPart("organization_id",
                                                                CommonUtils.fetchPreference(getActivity(),
                                                                        PrefKey.ORGANIZATION_ID))
                                                        .build())
                                                .subscribeOn(Schedulers.io()),
                                        Observable.just(body), Pair::new);


                            }).flatMap(model -> {
                                //Getting S3 url and uploading to S3
                                JsonObject s = model.first;
                                // The "url" field of the reply is the target for the byte upload.
                                // getAsString throws if the field is missing, and the error then
                                // goes to the error handlers below.
                                String url = s.get("url").getAsString();
                                return ApiUtils.uploadImageToS3Rx(model.second, url).subscribeOn(Schedulers.io());
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .delay(3, TimeUnit.SECONDS)
                                    .doOnSubscribe(d-> {
                                        CommonUtils.hideKeyboardFrom(getActivity(), getView());
                                        CommonUtils.openDialog(getActivity());

                                    })
                                    .doOnError(e-> {
                                        CommonUtils.closeDialog(getActivity());

                                    })
                                    .doOnComplete(() ->{
                                        CommonUtils.closeDialog(getActivity());
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(model -> {
                                        CommonUtils.closeDialog(getActivity());

        }, error -> {
                                        Log.e("TAG",String.valueOf(error.getMessage()),error);
                                        CommonUtils.closeDialog(getActivity());

                                    });








        // Second chain: for each file it sends the details form that registers the file in this
        // folder. It is subscribed right after the first chain, not when that chain finishes.
        Api ApiService2 = ApiCall.getClient().create(Api.class);

        Observable.fromIterable(uploadedDataList).flatMap(model -> {
            // Each group is a map from slot-numbered keys to values. Slot 1 starts with defaults:
            // an empty tag array, empty file, title and description, size "0" and an empty colour.
            // These are sent as they are when the model's file name is empty.
            Map tagdetails = new HashMap();
            Map chooseFile = new HashMap();
            Map fileTitle = new HashMap();
            Map fileDescription = new HashMap();
            Map fileSize = new HashMap();
            Map folderColor = new HashMap();
            Map downableArray = new HashMap();
            tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(1), String.valueOf(new JsonArray()));
            chooseFile.put(Constants.CHOOSEFILE + String.valueOf(1), "");
            fileTitle.put(Constants.FILE + "_" + Constants.TITLE + String.valueOf(1), "");
            fileDescription.put(Constants.FILE + "_" + Constants.DESCRIPTION + String.valueOf(1), "");
            fileSize.put(Constants.FILE_SIZE + String.valueOf(1), "0");
            folderColor.put(Constants.FOLDER_COLOR , "");
            MultipartBody.Builder mp = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            JsonArray downablefilearray = new JsonArray();
            // When the file name is present, slot 1 gets the real values and slots 2 to 5 are
            // filled with empty values. For example, Constants.CHOOSEFILE + "1" becomes
            // "004217_x.pdf", and CHOOSEFILE + "2" to "5" become "".
            if (!model.getFileName().equalsIgnoreCase("")) {
                // The model's tags, here the file's extension, become the JSON array for tag slot
                // 1, such as ["pdf"].
                Set tags = model.returnTags();
                JsonArray jsonArrayTag2 = new JsonArray();
                Iterator<String> it = tags.iterator();
                while (it.hasNext()) {
                    jsonArrayTag2.add(it.next());
                }

                String fileName = CommonUtils.getFileName(getActivity(), model.getFileUrl());

                chooseFile.put(Constants.CHOOSEFILE + String.valueOf(1), model.getRandomNumber() + "_" + fileName);

                chooseFile.put(Constants.CHOOSEFILE + String.valueOf(2), "");
                chooseFile.put(Constants.CHOOSEFILE + String.valueOf(3), "");
                chooseFile.put(Constants.CHOOSEFILE + String.valueOf(4), "");
                chooseFile.put(Constants.CHOOSEFILE + String.valueOf(5), "");
                fileTitle.put(Constants.FILE + "_" + Constants.TITLE + String.valueOf(1), model.getFileName());
                fileDescription.put(Constants.FILE + "_" + Constants.DESCRIPTION + String.valueOf(1), model.getDescription());

                // Both pick paths set downloadable to 1, so the else branch runs. It adds one
                // object whose key is Constants.FILE + "1_" + Constants.DOWNLOADABLE and whose
                // value is "1".
                if (model.getIsDownlable() == 0) {
                    downablefilearray.add(String.valueOf(new JsonArray()));
                } else {
                    JsonObject downablefilearray1 = new JsonObject();
                    downablefilearray1.addProperty(Constants.FILE + String.valueOf(1) + "_" + Constants.DOWNLOADABLE, String.valueOf(model.getIsDownlable()));
                    downablefilearray.add(downablefilearray1);

                }

                downableArray.put("downloadable_array", String.valueOf(model.getIsDownlable()));
                tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(1), jsonArrayTag2);
                tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(2), String.valueOf(new JsonArray()));
                tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(3), String.valueOf(new JsonArray()));
                tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(4), String.valueOf(new JsonArray()));
                tagdetails.put(Constants.TAG + "_" + Constants.DETAILS + String.valueOf(5), String.valueOf(new JsonArray()));


                // The size comes from the content resolver through CommonUtils, and replaces the
                // default "0".
                fileSize.put(Constants.FILE_SIZE + String.valueOf(1), CommonUtils.getRealSizeFromUri(getActivity(), model.getFileUrl()));

            }

            // Every map entry becomes one form field. These are HashMaps, so the order of fields
            // within each group is not fixed.
            for (Map.Entry entry : (Set<Map.Entry>) tagdetails.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry entry : (Set<Map.Entry>) chooseFile.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry entry : (Set<Map.Entry>) fileDescription.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry entry : (Set<Map.Entry>) fileTitle.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry entry : (Set<Map.Entry>) fileSize.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry entry : (Set<Map.Entry>) folderColor.entrySet()) {
                mp.addFormDataPart((String) entry.getKey(), String.valueOf(entry.getValue()));
            }

            // Fixed fields complete the form. The folder_session value of parentId puts the file
            // into the folder on screen, and new_folder_name is sent empty.
            mp.addFormDataPart("resource_array", String.valueOf(new JsonArray()));
            mp.addFormDataPart("user_details", String.valueOf(new JsonObject()));
            mp.addFormDataPart("new_folder_name", "");
            mp.addFormDataPart("folder_session", String.valueOf(parentId));
            mp.addFormDataPart("downloadable_array", String.valueOf(downablefilearray));
            mp.addFormDataPart("email", CommonUtils.fetchPreference(getActivity(), PrefKey.EMAIL));
            mp.addFormDataPart("organization_id", CommonUtils.fetchPreference(getActivity(), PrefKey.ORGANIZATION_ID));
            return ApiService2.uploadFileRx(mp.build()).subscribeOn(Schedulers.io());
                    }).subscribeOn(Schedulers.io())
                            .delay(3, TimeUnit.SECONDS)
                            .doOnSubscribe(d-> {
                                CommonUtils.hideKeyboardFrom(getActivity(), getView());
                                CommonUtils.openDialog(getActivity());

                            })
                            .doOnError(e-> {
                                CommonUtils.closeDialog(getActivity());

                            })
                            .doOnComplete(() ->{
                                CommonUtils.closeDialog(getActivity());
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(model -> {
                                CommonUtils.closeDialog(getActivity());
                                CommonUtils.refreshFragment(CommonUtils.getActFragManger(getActivity()), SubFolderFragement.this);


            }, error -> {
                            Log.e("TAG",String.valueOf(error.getMessage()),error);
                            CommonUtils.closeDialog(getActivity());

                        });


                }

            } catch (Exception e) {
                Log.e("TAG",String.valueOf(e.getMessage()),e);
            }

        }

    }

    /**
     * Holds the models from the latest pick. Both upload chains iterate over it, and the next pick
     * clears it.
     */
    private List<DataModelFile> uploadedDataList=new LinkedList<>();


    /**
     * nextInt(999999) yields 0 to 999998, and the format pads it to six digits. For example, 4217
     * becomes "004217" and 999998 stays as it is. Each call makes a new Random, and the same
     * number can come up for two files in one pick.
     */
    public static String getRandomNumberString() {
        // random number below 999999
        Random rnd = new Random();
        int number = rnd.nextInt(999999);

        // zero-padded to 6 characters
        return String.format("%06d", number);
    }


}
