/*
 * Runs the file and folder search screen. On a fresh view with an empty field it loads tags from
 * tagListQuery and shows them as tappable chips. Typing restarts a 500 ms timer; when it fires,
 * the text is split on spaces into a JSON array and sent to searchFileFolderQuery.
 * SearchDataResponse fills the RecyclerView with a ListViewAdapter and picks whether the list, the
 * tags or the error layout is shown. Five bottom sheets start collapsed and collapse again when
 * the field is tapped. Item clicks go to FolderFragement's click handling, with the sheets passed
 * through getDetails.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tommykw.tagview.DataTransform;
import com.github.tommykw.tagview.TagView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.ListViewAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.model.MyBoxxData;
import com.brilanex.digibox.model.TagsDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SearchFragement extends Fragment implements ListViewAdapter.ListOnItemClickListener {

    /**
     * All five are bound to their layouts in onViewCreated and must be set before search taps,
     * getDetails or item clicks use them.
     */
    private BottomSheetBehavior newFolderUploadFileListBehaviour, fileOptionBehaviour, folderOptionBehaviour, recyclebinBehavior, newFolderCreateUIBehaviour;
    /**
     * Handed to ListViewAdapter for each result set, and saved and restored across recreation like
     * a constructor argument.
     */
    private String viewType;
    /**
     * Holds the "type_id" of each result in response order. It is cleared on every text change and
     * replaced by a new list in every search response.
     */
    private List fileFolderIdList;
    private List<TagsDataModel> tagList;
    /**
     * Runs the search with a delay. onDestroyView drops everything still queued on it.
     */
    private Handler handler;

    public SearchFragement() {
    }

    SearchFragement(Context context, String viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            viewType = savedInstanceState.getString("viewType", viewType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("viewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_search_fragement, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TagView tagView = view.findViewById(R.id.searchtagView);
        final LinearLayout layout = view.findViewById(R.id.tagView_layout);
        final LinearLayout errorLayout = view.findViewById(R.id.error_layout);
        final RecyclerView recyclerView = view.findViewById(R.id.recycleview);
        ImageView back = view.findViewById(R.id.back);
        NestedScrollView newFolderOptionLayout = view.findViewById(R.id.new_folder_option);
        NestedScrollView addNewFolderUi = view.findViewById(R.id.add_new_folder_UI);
        NestedScrollView folderOptionLayout = view.findViewById(R.id.folder_option_layout);
        NestedScrollView fileOptionLayout = view.findViewById(R.id.file_option_layout);
        NestedScrollView recycleBinLayout = view.findViewById(R.id.recycle_bin_nestedScroll_layout);


        newFolderUploadFileListBehaviour = BottomSheetBehavior.from(newFolderOptionLayout);
        newFolderCreateUIBehaviour = BottomSheetBehavior.from(addNewFolderUi);
        recyclebinBehavior = BottomSheetBehavior.from(recycleBinLayout);
        folderOptionBehaviour = BottomSheetBehavior.from(folderOptionLayout);
        fileOptionBehaviour = BottomSheetBehavior.from(fileOptionLayout);
        final EditText search = view.findViewById(R.id.search);
        // The no-suggestions flag asks the keyboard not to offer word suggestions for search
        // input.
        search.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Every sheet starts collapsed, so no option panel covers the results when the screen
        // opens.
        newFolderUploadFileListBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        recyclebinBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        folderOptionBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        fileOptionBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);
        fileFolderIdList = new LinkedList();

        // On a new view the field is empty, so the tag list is requested. The callback checks
        // getView() before touching views, since it can arrive after the view is gone.
        if (search.getText().length() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiUtils.tagListQuery(getActivity(), new TagListResponse(getActivity()));
                }
            }).start();


        }

        // Tapping the clear icon at the right edge of the field empties it
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // getTotalPaddingRight includes the width of the right compound drawable, so
                    // touches in that strip hit the clear icon. Clearing the text goes through the
                    // text watcher, which brings the tags back.
                    if (event.getRawX() >= (search.getRight() - search.getTotalPaddingRight())) {
                        CommonUtils.hideKeyboardFrom(getActivity(), v);
                        search.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });


        handler = new Handler();
        // The split works like this: "red car" becomes ["red","car"], and "red  car" becomes
        // ["red","","car"], keeping the empty middle item. Trailing empties are dropped by split,
        // and the last item is trimmed. Empty text yields [""], but no request is sent for it.
        final Runnable r = new Runnable() {
            public void run() {
                JsonArray paramsArray = new JsonArray();

                if (search.getText().toString().length() > 0) {
                    String searchArray[] = search.getText().toString().split(" ");
                    for (int i = 0; i < searchArray.length; i++) {
                        if (i == searchArray.length - 1) {
                            paramsArray.add(searchArray[i].trim());
                        } else {
                            paramsArray.add(searchArray[i]);
                        }
                    }
                } else {
                    paramsArray.add(search.getText().toString());
                }
                // Moves the cursor to the end, for example after a tag click has replaced the
                // text.
                search.setSelection(search.getText().length());

                // Visibility is set before the response arrives. SearchDataResponse decides it
                // again, including the no-results case.
                if (TextUtils.isEmpty(search.getText().toString())) {
                    recyclerView.setVisibility(View.GONE);
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    tagView.setVisibility(View.GONE);
                }
                errorLayout.setVisibility(View.GONE);

                // The clear icon appears only for text with a non-space character. "   " shows
                // just the search icon, yet the request below is still sent because its length is
                // above zero.
                if (!search.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, ContextCompat.getDrawable(getActivity(), R.drawable.clear), null);
                } else {
                    search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, null, null);
                }

                if (search.getText().length() > 0) {
                    ApiUtils.searchFileFolderQuery(getActivity(), paramsArray, new SearchDataResponse(getActivity()));
                }
            }
        };

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field collapses every open option sheet.
                newFolderUploadFileListBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                recyclebinBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                folderOptionBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                fileOptionBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fileFolderIdList.clear();
                // Removing the pending run before posting it again means a burst of keystrokes,
                // such as typing "abc" quickly, sends a single query for the final text.
                handler.removeCallbacks(r);
                handler.postDelayed(r, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagView.setClickListener(new TagView.TagClickListener<TagsDataModel>() {
            @Override
            public void onTagClick(TagsDataModel item) {
                CommonUtils.hideKeyboardFrom(getActivity(), view);
                // Setting the text goes through the watcher, so tapping a tag runs a delayed
                // search for its name.
                search.setText(item.getTagName());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Prevents a queued search from touching views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void listOnClick(int i, JSONObject fileFolderObject) {
        // Reuses the click handling of the home screen below (its option sheets need its
        // activity) on this fragment's view. getDetails runs first, collapsing the upload sheet.
        FolderFragement folderFragement = FolderFragement.homeScreen(getParentFragmentManager().getFragments(), Constants.LIST_VIEW_TYPE);
        getDetails();
        folderFragement.onClickFunctionality(getActivity(), fileFolderObject, getView(), this, 0, getView());

    }

    /**
     * Collapses the upload sheet and returns the other four behaviours under string keys. Callers
     * must use exactly these keys.
     */
    Map getDetails() {
        Map list = new HashMap();
        newFolderUploadFileListBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        list.put("file_Option", fileOptionBehaviour);
        list.put("folder_Option", folderOptionBehaviour);
        list.put("recycleBin_option", recyclebinBehavior);
        list.put("CREATE_FOLDER", newFolderCreateUIBehaviour);
        return list;
    }

    /**
     * The search list does nothing with checkbox changes.
     */
    @Override
    public void onCheckCheckBoxList(int i, boolean isChecked) {

    }

    /**
     * Builds the tag chips from the "data" array of the tag response.
     */
    class TagListResponse extends APICallback<JsonObject> {
        public TagListResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response.body().toString());
            JSONArray tagArray = jsonObject.optJSONArray("data");
            tagList = new LinkedList<>();
            // A missing or empty "data" array leaves tagList empty and the tag view untouched.
            if (tagArray != null && tagArray.length() > 0) {

                for (int i = 0; i < tagArray.length(); i++) {
                    TagsDataModel tagsDataModel = new TagsDataModel((tagArray.optJSONObject(i).optString("name")), tagArray.optJSONObject(i).optString("id"));
                    tagList.add(tagsDataModel);
                }
                // The view is checked after parsing, because the response can arrive after the
                // view is destroyed.
                if (getView() == null) {
                    return;
                }
                TagView searchtagView = getView().findViewById(R.id.searchtagView);
                // The transform shows each tag's name on its chip.
                searchtagView.setTags(tagList, new DataTransform<TagsDataModel>() {
                    @Override
                    public String transfer(TagsDataModel o) {
                        return o.getTagName();
                    }
                });

            }
        }

        /**
         * A failed tag load is ignored, and the tag area stays as it was.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

    /**
     * Shows one search result set and replaces the adapter each time.
     */
    class SearchDataResponse extends APICallback<JsonObject> {
        public SearchDataResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            if (getView() == null) {
                return;
            }
            RecyclerView recyclerView = getView().findViewById(R.id.recycleview);
            JSONObject jsonObject = new JSONObject(response.body().toString());
            // Unlike optJSONArray, getJSONArray throws JSONException when "file_folder_list" is
            // absent.
            JSONArray fileFolderArray = jsonObject.getJSONArray("file_folder_list");

            EditText search = getView().findViewById(R.id.search);
            TagView searchtagView = getView().findViewById(R.id.searchtagView);
            LinearLayout tagViewLayout = getView().findViewById(R.id.tagView_layout);
            LinearLayout errorLayout = getView().findViewById(R.id.error_layout);

            // Three cases follow. Text with zero results shows the error layout. Empty text shows
            // the tags. Any other case shows the list.
            if (search.getText().length() > 0 && fileFolderArray.length() == 0) {
                recyclerView.setVisibility(View.GONE);
                searchtagView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(search.getText().toString())) {
                recyclerView.setVisibility(View.GONE);
                searchtagView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                searchtagView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
            fileFolderIdList = new LinkedList();

            List fileFolderDetailList = new LinkedList();
            ArrayList<MyBoxxData.FileFolder> fileFolderList = new ArrayList<>();
            MyBoxxData myBoxxData = new MyBoxxData();
            // Gson parses the whole response into MyBoxxData, whose file list goes to the adapter
            // alongside the raw JSON objects and type ids collected in the loop.
            myBoxxData = new Gson().fromJson(jsonObject.toString(), MyBoxxData.class);
            for (int i = 0; i < fileFolderArray.length(); i++) {
                JSONObject fileFolderOb = fileFolderArray.optJSONObject(i);
                fileFolderIdList.add(fileFolderOb.optString("type_id"));
                fileFolderDetailList.add(fileFolderArray.optJSONObject(i));
            }
            fileFolderList.addAll(myBoxxData.getFileFolderList());
            ListViewAdapter adapter = new ListViewAdapter(getActivity(), SearchFragement.this, fileFolderDetailList, fileFolderList, fileFolderIdList, viewType, 0, SearchFragement.this);
            // A new layout manager and adapter are set on every response, so the previous results
            // are replaced, not appended to.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            // Hides the keyboard so the new results are not covered.
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            String message = t.getMessage();
        }
    }


}
