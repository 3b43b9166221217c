/*
 * Filter panel where the user checks tags and file types, picks a sort direction and a count, then
 * returns them through FilterFragementInterface on Apply. The starting state comes from a Map
 * passed to the constructor under the keys filterByTag, filterByType, filterBysize and
 * filterByName. The map and the callback fragment are saved in onSaveInstanceState and restored in
 * onCreate. onViewCreated takes the selection lists from that map and starts a request whose
 * callback builds one checkable chip per tag and per file type through addTextView; chip clicks
 * add names to or remove them from those lists. Clear All empties the selections and rebuilds the
 * chips.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.model.TagsDataModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FilterFragement extends Fragment {

    private Context context;
    /**
     * Names of the checked tags; this is the same list object stored under "filterByTag", so chip
     * toggles and Clear All change the map's list in place. selectedTypeFilter works the same way
     * for "filterByType".
     */
    private List selectedTagFilter;
    private List selectedTypeFilter;
    /**
     * Raw map of the incoming filter state; onViewCreated reads values from it but never writes
     * any back.
     */
    private Map filterDataModel;
    /**
     * Receives the Apply result; onSaveInstanceState casts it to Fragment, so it must be a
     * Fragment to be saved.
     */
    private FilterFragementInterface filterFragementInterface;
    /**
     * Sort direction: Constants.LOW_TO_HIGH, Constants.HIGH_TO_LOW, or "" after Clear All.
     */
    private String filterName;
    /**
     * The count as a string; written from count only when Apply is pressed.
     */
    private String filterSize;

    public FilterFragement() {
    }

    /**
     * Normal creation path. When the system recreates the fragment it uses the empty constructor
     * instead, and onCreate refills the map and callback from the saved bundle.
     */
    public FilterFragement(Context context, FilterFragementInterface filterFragementInterface, Map filterData) {
        this.context = context;
        this.filterDataModel = filterData;
        this.filterFragementInterface = filterFragementInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored map replaces whatever the constructor supplied, so the view starts from
            // the state at save time.
            filterDataModel = (Map) savedInstanceState.getSerializable("filterDataModel");
            filterFragementInterface = (FilterFragementInterface) getParentFragmentManager().getFragment(savedInstanceState, "filterFragementInterface");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying into a LinkedHashMap makes the container Serializable whatever Map type was
        // passed in; its values still have to be serializable themselves.
        outState.putSerializable("filterDataModel", new LinkedHashMap(filterDataModel));
        // FragmentManager.putFragment needs the fragment to be in that manager, so the callback is
        // saved only while it is added.
        if (filterFragementInterface != null && ((Fragment) filterFragementInterface).isAdded()) {
            getParentFragmentManager().putFragment(outState, "filterFragementInterface", (Fragment) filterFragementInterface);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter_fragement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CardView highCard = view.findViewById(R.id.high_card);
        CardView lowCard = view.findViewById(R.id.low_card);
        CardView plusCard = view.findViewById(R.id.plus_card);
        CardView minusCard = view.findViewById(R.id.minus_card);
        final TextView countText = view.findViewById(R.id.count_text);
        ImageView backButton = view.findViewById(R.id.back);
        // These empty lists are replaced at once by the map's own lists below.
        selectedTagFilter = new ArrayList();
        selectedTypeFilter = new ArrayList();
        selectedTagFilter = (List) filterDataModel.get("filterByTag");
        selectedTypeFilter = (List) filterDataModel.get("filterByType");
        filterSize = (String) filterDataModel.get("filterBysize");
        filterName = (String) filterDataModel.get("filterByName");
        CommonUtils.setBack(getActivity(), backButton, this, null, R.id.container);
        // The count is taken from filterSize only when a sort name is set, and filterSize must
        // then hold a whole number. For example name LOW_TO_HIGH with size "5" shows 5; an empty
        // name leaves count at its field value.
        if (!TextUtils.isEmpty(filterName)) count = Integer.parseInt(filterSize);
        countText.setText(String.valueOf(count));

        // LOW_TO_HIGH highlights highCard; any other name, "" included, highlights lowCard.
        if (filterName.equalsIgnoreCase(Constants.LOW_TO_HIGH)) {
            highCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
            lowCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
        } else {
            highCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
            lowCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
        }

        plusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound on the count.
                count++;
                countText.setText(String.valueOf(count));
            }
        });


        minusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 0; at 0 the minus press just redraws 0.
                if (count > 0) count--;
                countText.setText(String.valueOf(count));
            }
        });

        highCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field and the card colors change here; nothing reaches the caller until
                // Apply.
                filterName = Constants.LOW_TO_HIGH;
                highCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                lowCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
            }
        });

        lowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterName = Constants.HIGH_TO_LOW;
                highCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
                lowCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
            }
        });


        Button applyButton = view.findViewById(R.id.apply);
        Button clearAll = view.findViewById(R.id.btnClearAll);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this panel first, then calls the receiver with the same list objects the
                // chips edited and the count as a string, e.g. count 3 gives "3".
                filterSize = String.valueOf(count);
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), FilterFragement.this);
                filterFragementInterface.onClick(selectedTagFilter, selectedTypeFilter, filterName, filterSize);
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared in place, so the caller's map lists are emptied too. Afterwards both
                // cards are gray, which the initial setup never shows.
                selectedTagFilter.clear();
                selectedTypeFilter.clear();
                filterName = "";
                filterSize = "";
                count = 0;
                countText.setText(String.valueOf(count));

                highCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));
                lowCard.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightgray));

                FlexboxLayout fileType = getView().findViewById(R.id.file_type);
                FlexboxLayout tags = getView().findViewById(R.id.tags);
                // Removing the chips and fetching them again rebuilds them unchecked, because the
                // selection lists are now empty.
                fileType.removeAllViews();
                tags.removeAllViews();

                // The tag and file-type request is started from a new thread;
                // TagListWithFileListResponse rebuilds both chip rows.
                Thread threadonTagsREsponce = new Thread(new Runnable() {
                    public void run() {


                        ApiUtils.tagListQuery(getActivity(), new TagListWithFileListResponse(getActivity()));
                    }
                });

// Start the thread
                threadonTagsREsponce.start();
            }
        });

        // Initial load of the tag and file-type chips, using the same request as Clear All.
        Thread threadonTagsREsponce = new Thread(new Runnable() {
            public void run() {


                ApiUtils.tagListQuery(getActivity(), new TagListWithFileListResponse(getActivity()));
            }
        });

// Start the thread
        threadonTagsREsponce.start();
    }


    class TagListResponse extends APICallback<JsonObject> {

        public TagListResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            FlexboxLayout fileType = getView().findViewById(R.id.tags);
            List<TextView> viewList = new LinkedList<>();

            JSONObject mainObj = new JSONObject(response.body().toString());
            JSONArray dataArray = mainObj.optJSONArray("data");
            List<TagsDataModel> dataArrayList = new LinkedList<>();

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
        }
    }

    /**
     * Builds file-type chips from "data", whose entries are plain strings; a chip starts checked
     * when its name is in selectedTypeFilter.
     */
    class FileTypeResponse extends APICallback<JsonObject> {

        public FileTypeResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            FlexboxLayout fileType = getView().findViewById(R.id.file_type);
            JSONObject mainObj = new JSONObject(response.body().toString());
            JSONArray dataArray = mainObj.optJSONArray("data");
            List<TextView> viewList = new LinkedList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                addTextView(getActivity(), fileType, viewList, (String) dataArray.get(i), selectedTypeFilter, "fileType");
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
        }
    }

    /**
     * Handles the combined response used by the initial load and by Clear All; it fills the "tags"
     * and "file_type" rows.
     */
    class TagListWithFileListResponse extends APICallback<JsonObject> {

        public TagListWithFileListResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // The response can arrive after the view is gone; the method then returns without
            // adding chips.
            if (getView() == null) {
                return;
            }
            FlexboxLayout tagLayout = getView().findViewById(R.id.tags);
            FlexboxLayout filetypeLayout = getView().findViewById(R.id.file_type);
            List<TextView> viewList = new LinkedList<>();
            List<TextView> viewTypeList = new LinkedList<>();

            JSONObject mainObj = new JSONObject(response.body().toString());
            // "tag_data" holds objects with "name" and "id", while "file_data" holds plain
            // strings; a non-string file_data entry makes the cast below throw.
            JSONArray tagArray = mainObj.optJSONArray("tag_data");
            JSONArray filetypeArray = mainObj.optJSONArray("file_data");
            List<TagsDataModel> dataArrayList = new LinkedList<>();
            if (tagArray != null && tagArray.length() > 0) {
                for (int i = 0; i < tagArray.length(); i++) {

                    TagsDataModel dataModel = new TagsDataModel(tagArray.optJSONObject(i).optString("name"), tagArray.optJSONObject(i).optString("id"));
                    dataArrayList.add(dataModel);
                    // Chips are matched to selectedTagFilter by name, not by id.
                    addTextView(getActivity(), tagLayout, viewList, tagArray.optJSONObject(i).optString("name"), selectedTagFilter, "tag");

                }
            }
            if (filetypeArray != null && filetypeArray.length() > 0) {
                for (int i = 0; i < filetypeArray.length(); i++) {
                    addTextView(getActivity(), filetypeLayout, viewTypeList, (String) filetypeArray.get(i), selectedTypeFilter, "fileType");

                }
            }


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // The toast needs an attached activity, so nothing is shown after detach.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Could not load tags", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one chip and appends it to linearLayout and tvlist. The chip is a horizontal row with
     * a 70x70 box holding the check image, followed by the title text. The initial check comes
     * from dataList, but clicks update selectedTagFilter when type is "tag" and selectedTypeFilter
     * for any other type. Sizes are raw pixel values.
     */
    public void addTextView(Context context, FlexboxLayout linearLayout, List<TextView> tvlist, String title, List dataList, String type) {

        LinearLayout textlayout = new LinearLayout(context);

        LinearLayout.LayoutParams txtvwLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textlayout.setOrientation(LinearLayout.HORIZONTAL);
        txtvwLP.setMargins(15, 25, 0, 0);

        textlayout.setLayoutParams(txtvwLP);
        textlayout.setBackground(context.getResources().getDrawable(R.drawable.lightblue_background_grayborder_rectangle));

        ImageView checkedImageView = new ImageView(context);
        LinearLayout.LayoutParams imgvwLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        checkedImageView.setPadding(20, 20, 25, 20);
        checkedImageView.setLayoutParams(imgvwLP);

        LinearLayout linearlayoutimg = new LinearLayout(context);

        LinearLayout.LayoutParams txtvwLPimg = new LinearLayout.LayoutParams(70, 70, 2.0f);
        linearlayoutimg.setOrientation(LinearLayout.HORIZONTAL);

        txtvwLPimg.setMargins(10, 10, 10, 10);
        linearlayoutimg.setLayoutParams(txtvwLPimg);
        linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.lightblue_background_grayborder_rectangle));
        linearLayout.addView(textlayout);
        linearlayoutimg.addView(checkedImageView);
        textlayout.addView(linearlayoutimg);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams txtvwLPtext = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        textView.setLayoutParams(txtvwLPtext);
        textView.setText(title);
        textView.setPadding(20, 10, 40, 15);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.requestFocus();
        textView.setTextSize(13);
        // The chip row is added before this line, so the tag counts it: the first chip gets "1",
        // the second "2".
        textView.setTag("" + linearLayout.getChildCount());
        textlayout.addView(textView);

        tvlist.add(textView);
        // Exact, case-sensitive string match against the current selection.
        if (dataList.contains(textView.getText().toString())) {
            checkedImageView.setImageResource(R.drawable.check_active);
            linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.blue_background_round));
        } else {
            checkedImageView.setImageDrawable(null);
            linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.lightblue_background_grayborder_rectangle));

        }

        textlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked state is read from the image: a drawable whose constant state matches
                // check_active's means checked, and the click unchecks it. A null or different
                // drawable means unchecked, and the click adds the name without a duplicate check.
                // remove drops only the first matching entry.
                if (checkedImageView.getDrawable() != null) {
                    if (checkedImageView.getDrawable().getConstantState().equals(context.getResources().getDrawable(R.drawable.check_active).getConstantState())) {
                        checkedImageView.setImageDrawable(null);
                        if (type.equalsIgnoreCase("tag")) {
                            selectedTagFilter.remove(textView.getText().toString());

                        } else selectedTypeFilter.remove(textView.getText().toString());
                        linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.lightblue_background_grayborder_rectangle));
                    } else {
                        if (type.equalsIgnoreCase("tag")) selectedTagFilter.add(textView.getText().toString());
                        else selectedTypeFilter.add(textView.getText().toString());
                        checkedImageView.setImageResource(R.drawable.check_active);
                        linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.blue_background_round));
                    }
                } else {
                    if (type.equalsIgnoreCase("tag")) selectedTagFilter.add(textView.getText().toString());
                    else selectedTypeFilter.add(textView.getText().toString());
                    checkedImageView.setImageResource(R.drawable.check_active);
                    linearlayoutimg.setBackground(context.getResources().getDrawable(R.drawable.blue_background_round));
                }
            }
        });


    }

    /**
     * Current counter shown in count_text; it is not written to the saved bundle.
     */
    private int count = 0;

    /**
     * Apply calls this with the tag list, the file-type list, filterName as sortBy and the count
     * string as sortSize.
     */
    interface FilterFragementInterface {
        void onClick(List selectedTags, List selectedType, String sortBy, String sortSize);
    }
}
