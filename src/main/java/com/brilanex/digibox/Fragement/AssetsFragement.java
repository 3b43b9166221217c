/*
 * Shows charts of the user's assets, either uploaded or assigned, over a chosen time span, and
 * lets the user switch to the organization screen. Every query goes through assetQuery, which
 * picks the assigned or uploaded endpoint from isAssigned and hands the reply to
 * UploadAssetQueryRespose. That callback turns the JSON into pie slices and bar entries and passes
 * both to CommonUtils; the isPie flag decides which chart and labels are shown. The time span
 * lives in selectValueOfTimeRange plus two date strings, set through three bottom sheets: a
 * time-option sheet, a from/to range sheet and a calendar picker sheet. Radio-group changes and
 * chart toggles re-run the query with whatever span is currently stored.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentAssetsFragementBindingImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment whose state is held in fields shared by the anonymous listeners and the inner classes
 * below. All of them read the current flag and date values when they run, not when they were
 * created.
 */
public class AssetsFragement extends Fragment {
    /**
     * Set in onCreateView and used by every handler afterwards, so nothing may touch it before the
     * view is inflated.
     */
    public FragmentAssetsFragementBindingImpl binding;
    /**
     * The time sheet is rebuilt on each filter tap, so this field always holds the latest
     * instance. The range sheet and the assets/organization sheet are built once and reused.
     */
    private BottomSheetDialog timeBottomSheetDialog, timeRangeBottomSheetDialog, assetsOrgOptionBottomSheetDialog;
    /**
     * isAssigned picks the assigned endpoint when true and the uploaded endpoint when false. isPie
     * picks the pie chart when true and the bar chart when false. Both start on uploaded data
     * shown as a pie.
     */
    private boolean isAssigned = false, isPie = true;
    /**
     * selectValueOfTimeRange is empty until an option is chosen, and assetQueryForTimeRange treats
     * empty as ALL_TIME. The two date strings hold "yyyy-MM-dd" values for the API.
     */
    private String selectValueOfTimeRange = "", selectedFromDate = "", selectedToDate = "";
    /**
     * Rebuilt as a raw list of BarEntry on every successful response.
     */
    private ArrayList barEntries;
    /**
     * Date forms of the chosen range ends. The calendar picker uses them to bound the opposite
     * end; they are null until picked or after a refresh.
     */
    private Date dateRangeFrom, dateRangeTo;
    private BarData barData;
    private BarDataSet barDataSet;
    private RadioButton uploaded, assigned;
    private boolean isUploaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates through data binding without attaching to the container, because the fragment
     * manager attaches the returned root itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_assets_fragement, container, false);
        return binding.getRoot();
    }

    /**
     * Wires every control and starts the first query. The order matters: the three sheets need
     * their content views set before their children can be looked up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two radio buttons are looked up on the fragment view rather than through binding;
        // their click listeners below only recolour them.
        uploaded = view.findViewById(R.id.uploaded);
        assigned = view.findViewById(R.id.assigned);

        // This instance is replaced on the first filter tap, but CommonClickListener relies on the
        // field being non-null whenever it runs.
        timeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeBottomSheetDialog.setContentView(R.layout.time_options_layout);

        timeRangeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeRangeBottomSheetDialog.setContentView(R.layout.selected_option_date_layout);

        assetsOrgOptionBottomSheetDialog = new BottomSheetDialog(getActivity());
        assetsOrgOptionBottomSheetDialog.setContentView(R.layout.assets_organization_option_layout);
        RelativeLayout fromCalendarLayout, toCalendarLayout;
        TextView from, to;
        ImageView refreshButton, checkButton, backButton;
        // These children come from the range sheet's content, so the lookups only work after
        // setContentView on that sheet.
        fromCalendarLayout = timeRangeBottomSheetDialog.findViewById(R.id.from_calendar);
        toCalendarLayout = timeRangeBottomSheetDialog.findViewById(R.id.to_calendar);
        from = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        to = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        refreshButton = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
        checkButton = timeRangeBottomSheetDialog.findViewById(R.id.check);
        // Handed to CommonUtils.setBack together with this fragment and the container id.
        backButton = view.findViewById(R.id.back);
        // Both ends share one listener class, which reads the tapped view's id to decide which
        // date it sets.
        fromCalendarLayout.setOnClickListener(new CalendarClickListener());
        toCalendarLayout.setOnClickListener(new CalendarClickListener());

        // Initial load: isAssigned is still false, so this fetches uploaded assets for all time.
        // selectValueOfTimeRange stays empty, so the time sheet highlights no option until one is
        // chosen.
        assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.ALL_TIME);
        CommonUtils.setBack(getActivity(), backButton, this, null, R.id.container);

        // Empty no-data text keeps a chart blank instead of showing a message while the first
        // reply is pending or when it has no data.
        binding.barchart.setNoDataText("");
        binding.pieChart.setNoDataText("");
        binding.barchart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        binding.pieChart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        assigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assigned.setButtonTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
                uploaded.setButtonTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.gray)));
            }
        });

        uploaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploaded.setButtonTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
                assigned.setButtonTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.gray)));
            }
        });

        // Clears every range value and the summary text, then calls checkListener, which sees the
        // placeholder labels and dims both buttons. With the selection now empty, later toggles
        // query all time.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                from.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                to.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                selectedFromDate = "";
                selectedToDate = "";
                dateRangeFrom = null;
                dateRangeTo = null;
                selectValueOfTimeRange = "";
                binding.rangeText.setText("");
                checkListener();
            }
        });

        // Both branches pass DATE_RANGE directly rather than selectValueOfTimeRange; only the
        // endpoint differs, chosen by isAssigned.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Query waits until both labels have left the placeholder text; otherwise the tap
                // does nothing.
                if (isAssigned) {
                    if (!from.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))
                            && !to.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
                        // The progress dialog opened here is closed by the callback on success,
                        // error or failure.
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.assignedUploadedQuery(getActivity(), selectedFromDate, selectedToDate, Constants.DATE_RANGE, new UploadAssetQueryRespose(getActivity()));
                    }

                } else {
                    // Like the assigned query, the uploaded query waits for both dates to be
                    // picked, which is tested by the labels no longer showing the placeholder.
                    if (!from.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))
                            && !to.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.uploadUploadedQuery(getActivity(), selectedFromDate, selectedToDate, Constants.DATE_RANGE, new UploadAssetQueryRespose(getActivity()));
                    }
                }
            }
        });

        // isAssigned and the header text are updated before the re-query, because assetQuery reads
        // isAssigned to choose the endpoint.
        binding.rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.uploaded:
                        isAssigned = false;
                        binding.uploadAssign.setText(getActivity().getText(R.string.uploaded));
                        break;
                    case R.id.assigned:
                        isAssigned = true;
                        binding.uploadAssign.setText(getActivity().getText(R.string.assigned));
                        break;
                }
                assetQueryForTimeRange();

            }
        });

        // Each case flips the visible chart and the tab colours, then re-queries so the labels can
        // be set to match the new mode. The response handler overrides the label visibility set
        // here, based on isAssigned and on whether any data came back.
        binding.toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.Graph:
                        isPie = false;
                        binding.barChartLayout.setVisibility(View.VISIBLE);
                        binding.pieChart.setVisibility(View.GONE);
                        binding.Graph.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.pie.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.assetUploadedText.setVisibility(View.GONE);
                        binding.verticalTextLayoutAssigned.setVisibility(View.VISIBLE);
                        assetQueryForTimeRange();
                        break;
                    case R.id.pie:
                        binding.assetUploadedText.setVisibility(View.VISIBLE);
                        binding.pieChart.setVisibility(View.VISIBLE);
                        binding.pie.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.Graph.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.barChartLayout.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.verticalTextLayoutAssigned.setVisibility(View.GONE);
                        isPie = true;
                        assetQueryForTimeRange();
                        break;
                }
            }
        });

        // Opens the assets/organization sheet with the assets option pre-highlighted, since this
        // screen is the assets one.
        binding.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assetsOrgOptionBottomSheetDialog.setCancelable(true);
                assetsOrgOptionBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // design_bottom_sheet is the Material container that holds a
                        // BottomSheetDialog's content; its background and behaviour are reached
                        // through it.
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        FrameLayout bottomSheetDialog = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheetDialog.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        // The same show-listener pattern appears in four places. Each one rounds
                        // the top corners, opens the sheet fully, and forces any collapse back to
                        // expanded.
                        final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheetDialog);
                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        // keep the sheet expanded instead of letting it collapse
                        newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                            @Override
                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            }

                            @Override
                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                            }
                        });
                    }
                });
                TextView assetText;
                CardView assetsCardView;
                ImageView assetImageView;
                // These lookups work even before show() because setContentView was already called
                // on this reused sheet.
                assetText = assetsOrgOptionBottomSheetDialog.findViewById(R.id.assetText);
                assetsCardView = assetsOrgOptionBottomSheetDialog.findViewById(R.id.asset_cardView);
                assetImageView = assetsOrgOptionBottomSheetDialog.findViewById(R.id.assetsView);

                assetText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                assetsCardView.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_all_circular_corner));
                assetImageView.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
                assetsOrgOptionBottomSheetDialog.show();


                LinearLayout assetsLayout, orgaLayout;
                assetsLayout = assetsOrgOptionBottomSheetDialog.findViewById(R.id.assets_Layout);
                orgaLayout = assetsOrgOptionBottomSheetDialog.findViewById(R.id.orga_Layout);
                // Both options share CommonClickListener, which tells them apart by view id.
                // Before it switches on the id, that listener also cancels the time sheet.
                assetsLayout.setOnClickListener(new CommonClickListener());
                orgaLayout.setOnClickListener(new CommonClickListener());
            }
        });
        // Builds a fresh time sheet on every tap so its text colours start from the layout
        // defaults and are then set from the stored selection.
        binding.timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeBottomSheetDialog = new BottomSheetDialog(getActivity());
                timeBottomSheetDialog.setContentView(R.layout.time_options_layout);
                timeBottomSheetDialog.setCancelable(true);
                timeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        FrameLayout bottomSheetDialog = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheetDialog.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheetDialog);
                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                            @Override
                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            }

                            @Override
                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                            }
                        });
                    }
                });

                TextView allTimeText, weekText, monthText, dateRangeText;
                allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
                weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
                monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
                dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);
                // Three texts are reset to black before the current choice is painted blue. When
                // the selection is empty, no branch matches and the all-time text keeps its layout
                // colour.
                weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
                monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
                dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                if (selectValueOfTimeRange.equalsIgnoreCase(Constants.ALL_TIME)) {
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                } else if (selectValueOfTimeRange.equalsIgnoreCase(Constants.WEEK)) {
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    weekText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                } else if (selectValueOfTimeRange.equalsIgnoreCase(Constants.MONTH)) {
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    monthText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                } else if (selectValueOfTimeRange.equalsIgnoreCase(Constants.DATE_RANGE)) {
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                }
                // The option rows are looked up and wired only after show(), against the new sheet
                // instance held in the field.
                timeBottomSheetDialog.show();

                LinearLayout allTimeLayout, monthLayout, weekLayout, dateRangeLayout;
                allTimeLayout = timeBottomSheetDialog.findViewById(R.id.all_time_layout);
                monthLayout = timeBottomSheetDialog.findViewById(R.id.month_layout);
                weekLayout = timeBottomSheetDialog.findViewById(R.id.Week_layout);
                dateRangeLayout = timeBottomSheetDialog.findViewById(R.id.date_range_layout);
                allTimeLayout.setOnClickListener(new CommonClickListener());
                monthLayout.setOnClickListener(new CommonClickListener());
                weekLayout.setOnClickListener(new CommonClickListener());
                dateRangeLayout.setOnClickListener(new CommonClickListener());
            }
        });
    }

    /**
     * Rebuilds a query from stored state. A date range sends the stored strings, an empty
     * selection falls back to all time with blank dates, and week or month send blank dates with
     * their constant.
     */
    private void assetQueryForTimeRange() {
        if (selectValueOfTimeRange.equals(Constants.DATE_RANGE)) {
            assetQuery(selectedFromDate, selectedToDate, selectValueOfTimeRange);
        } else if (selectValueOfTimeRange.equals(Constants.BLANK_STRING)) {
            assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.ALL_TIME);
        } else {
            assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, selectValueOfTimeRange);
        }
    }

    /**
     * Refreshes the range sheet's buttons and the summary text from the two date labels. It is
     * called after each calendar pick and after a refresh.
     */
    private void checkListener() {
        TextView from, to;
        ImageView checkButton;
        ImageView refreshButton;
        from = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        to = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        checkButton = timeRangeBottomSheetDialog.findViewById(R.id.check);
        refreshButton = timeRangeBottomSheetDialog.findViewById(R.id.refresh);

        // If either label still shows the placeholder, the range is incomplete, so both buttons
        // are drawn in the dim light-blue style.
        if (from.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))
                || to.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
            checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
            refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
        } else {
            checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            // Re-parses the stored "yyyy-MM-dd" strings so the summary shows them as "dd-MM-yyyy",
            // joined by the localized To word. If parsing fails, the exception is only printed and
            // the Date stays null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date, date2;
            date = date2 = null;
            try {
                date = format.parse(selectedFromDate);
                date2 = format.parse(selectedToDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy");
            binding.rangeText.setText(newFormat.format(date) + " " + getActivity().getResources().getString(R.string.To) + " " + newFormat.format(date2));
        }

    }


    /**
     * The parameters shadow the fields of the same names, so this method sends exactly what it is
     * given, not the stored selection. Only isAssigned is read from the fields.
     */
    private void assetQuery(String selectedFromDate, String selectedToDate, String selectValueOfTimeRange) {
        CommonUtils.openDialog(getActivity());
        if (isAssigned) {
            ApiUtils.assignedUploadedQuery(getActivity(), selectedFromDate, selectedToDate, selectValueOfTimeRange, new UploadAssetQueryRespose(getActivity()));
        } else {
            ApiUtils.uploadUploadedQuery(getActivity(), selectedFromDate, selectedToDate, selectValueOfTimeRange, new UploadAssetQueryRespose(getActivity()));
        }
    }

    /**
     * Shared callback for every query. It closes the progress dialog on success, error and
     * failure, and on success it redraws both charts from the reply.
     */
    class UploadAssetQueryRespose extends APICallback<JsonObject> {


        public UploadAssetQueryRespose(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Every successful reply also dismisses the range sheet, whichever control started the
            // query.
            timeRangeBottomSheetDialog.cancel();
            try {
                // The Gson body is rebuilt as an org.json object through its string form. Any
                // JSONException below is caught and printed, so the charts are left as they were.
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // The has check matters because optInt would yield 0 for a missing key and
                // overwrite the shown total.
                if (jsonObject.has("total_asset_count")) {
                    binding.uploadedVlaue.setText(" : " + jsonObject.optInt("total_asset_count"));
                }
                if (isAssigned) {
                    binding.assetUploadedText.setText(getResources().getString(R.string.assetsAssigned));
                    binding.verticalTextLayout.setVisibility(View.GONE);
                    if (!isPie) {
                        binding.verticalTextLayoutAssigned.setVisibility(View.VISIBLE);
                    }

                } else {
                    binding.assetUploadedText.setText(getResources().getString(R.string.assetUploaded));
                    if (!isPie) {
                        binding.verticalTextLayout.setVisibility(View.VISIBLE);
                    }
                    binding.verticalTextLayoutAssigned.setVisibility(View.GONE);
                }

                // Each element is expected to carry file_type and file_type_count. optJSONArray
                // gives null when the key is absent, and the null checks below cover that case.
                JSONArray uploadedAssetArray = jsonObject.optJSONArray("uploaded_assets_list_group_by_asset_type");

                // Distinct file types in first-seen order. getString throws JSONException if an
                // element has no file_type.
                List keysList = new ArrayList<>();
                if (uploadedAssetArray != null) {
                    for (int i = 0; i < uploadedAssetArray.length(); i++) {
                        if (!keysList.contains(uploadedAssetArray.getJSONObject(i).getString("file_type"))) {
                            keysList.add(uploadedAssetArray.getJSONObject(i).getString("file_type"));
                        }
                    }
                }

                // Maps each file type to its count. If a type appears twice, the later count wins
                // because put overwrites, for example image 2 then image 5 leaves image mapped to
                // 5.
                Map<String, Integer> xAixsData = new HashMap<>();
                for (int i = 0; uploadedAssetArray != null && i < uploadedAssetArray.length(); i++) {
                    JSONObject jsonObject1 = uploadedAssetArray.optJSONObject(i);
                    if (!keysList.contains(uploadedAssetArray.getJSONObject(i).getString("file_type")) && jsonObject1.optInt("file_type_count") > 0) {
                        keysList.add(uploadedAssetArray.getJSONObject(i).getString("file_type"));
                    }
                    xAixsData.put(jsonObject1.optString("file_type"), jsonObject1.optInt("file_type_count"));
                }

                // Sorted labels for the bar x-axis. With no array the result is empty, so no bars
                // are built.
                String[] xAxisFileType;
                if (uploadedAssetArray != null) {
                    xAxisFileType = new String[keysList.size()];
                } else {
                    xAxisFileType = new String[0];
                }
                // The raw list holds Strings, so it sorts alphabetically: video, image, audio
                // become audio, image, video at positions 0, 1 and 2.
                Collections.sort(keysList);
                for (int j = 0; j < keysList.size(); j++) {
                    xAxisFileType[j] = keysList.get(j).toString();
                }


                // Pie slices come from fixed percentage keys. Each key needs both has and a
                // non-zero value, because optDouble returns NaN for a missing key and NaN is not
                // equal to 0, so without has a missing key would add a NaN slice.
                Map<String, Double> pieValues = new HashMap<>();
                if (jsonObject.has("per_for_image") && jsonObject.optDouble("per_for_image") != 0) {
                    pieValues.put("Image", jsonObject.optDouble("per_for_image"));
                }
                if (jsonObject.has("per_for_video") && jsonObject.optDouble("per_for_video") != 0) {
                    pieValues.put("Video", jsonObject.optDouble("per_for_video"));
                }

                if (jsonObject.has("per_for_audio") && jsonObject.optDouble("per_for_audio") != 0) {
                    pieValues.put("Audio", jsonObject.optDouble("per_for_audio"));
                }
                if (jsonObject.has("per_for_anim") && jsonObject.optDouble("per_for_anim") != 0) {
                    pieValues.put("PER_FOR_ANIM", jsonObject.optDouble("per_for_anim"));
                }
                if (jsonObject.has("per_for_doc") && jsonObject.optDouble("per_for_doc") != 0) {
                    pieValues.put("Doc", jsonObject.optDouble("per_for_doc"));
                }
                if (jsonObject.has("per_for_others") && jsonObject.optDouble("per_for_others") != 0) {
                    pieValues.put("Other", jsonObject.optDouble("per_for_others"));
                }

                // Only types with a positive count get a bar, and the x value is the type's index
                // in the sorted array. "j + \"f\"" parses to that index as a float, for example j
                // = 2 gives 2.0. With counts audio 3, image 0, video 5, the entries are (0, 3) and
                // (2, 5), leaving a gap at index 1.
                barEntries = new ArrayList();
                if (xAixsData.size() > 0) {
                    for (int j = 0; j < xAxisFileType.length; j++) {
                        if (xAixsData.get(xAxisFileType[j]) > 0) {
                            barEntries.add(new BarEntry(Float.parseFloat(j + "f"), xAixsData.get(xAxisFileType[j])));
                        }
                    }
                }

                // Pie mode hides the bar-side axis labels and shows the title only when at least
                // one slice exists.
                if (isPie) {
                    binding.verticalTextLayoutAssigned.setVisibility(View.GONE);
                    binding.verticalTextLayout.setVisibility(View.GONE);
                    binding.assetType.setVisibility(View.GONE);
                    if (pieValues.size() > 0) {
                        binding.assetUploadedText.setVisibility(View.VISIBLE);
                        if (isAssigned) {
                            binding.assetUploadedText.setText(getResources().getString(R.string.assetsAssigned));
                        } else {
                            binding.assetUploadedText.setText(getResources().getString(R.string.assetUploaded));
                        }
                    } else {
                        binding.assetUploadedText.setVisibility(View.GONE);
                    }
                } else {
                    // Bar mode shows the axis label layout that matches isAssigned. When there are
                    // no bars, every label is hidden.
                    if (barEntries.size() > 0) {
                        binding.assetType.setVisibility(View.VISIBLE);
                        if (isAssigned) {
                            binding.verticalTextLayoutAssigned.setVisibility(View.VISIBLE);
                            binding.verticalTextLayout.setVisibility(View.GONE);
                            binding.assetUploadedText.setText(getResources().getString(R.string.assetsAssigned));
                        } else {
                            binding.verticalTextLayoutAssigned.setVisibility(View.GONE);
                            binding.verticalTextLayout.setVisibility(View.VISIBLE);
                            binding.assetUploadedText.setText(getResources().getString(R.string.assetUploaded));
                        }
                    } else {
                        binding.verticalTextLayoutAssigned.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.assetType.setVisibility(View.GONE);
                        binding.assetUploadedText.setVisibility(View.GONE);
                    }
                }


                // Both charts are fed on every reply, whatever the mode; the visibility set above
                // decides which one the user sees.
                CommonUtils.showPieChart(getActivity(), pieValues, binding.pieChart);
                CommonUtils.showBarChart(getActivity(), xAxisFileType, xAixsData, binding.barchart, barEntries);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The superclass handles the error reply first, then the progress dialog opened before the
         * call is closed.
         */
        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }
    }

    /**
     * Opens a new calendar sheet on each tap of a range end. The tapped view's id, captured by the
     * day listener, decides whether the pick becomes the start or the end.
     */
    class CalendarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(R.layout.calendar_bottomsheet);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheetDialog = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    bottomSheetDialog.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheetDialog);
                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }
                    });
                }
            });
            bottomSheetDialog.show();
            // The calendar is looked up after show(). The opposite end, if already chosen, becomes
            // the limit: a start date cannot be after the chosen end, and an end date cannot be
            // before the chosen start.
            CalendarView fromCalendar = bottomSheetDialog.findViewById(R.id.calendar);
            // the end date limits the start picker and vice versa
            switch (view.getId()) {
                case R.id.from_calendar:
                    if (dateRangeTo != null) {
                        Calendar minCalendar = Calendar.getInstance();
                        minCalendar.setTime(dateRangeTo);
                        fromCalendar.setMaximumDate(minCalendar);
                    }
                    break;
                case R.id.to_calendar:
                    if (dateRangeFrom != null) {
                        Calendar minCalendar = Calendar.getInstance();
                        minCalendar.setTime(dateRangeFrom);
                        fromCalendar.setMinimumDate(minCalendar);
                    }
                    break;

            }
            fromCalendar.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    // Days outside the min/max limit are disabled and ignored, so the start cannot
                    // fall after the end. The calendar's isEnabled() is true for such a day.
                    if (eventDay.isEnabled()) {
                        return;
                    }
                    // The date is round-tripped through its toString form with a US pattern. If
                    // parsing fails, the calendar's own date is kept.
                    Date date = eventDay.getCalendar().getTime();
                    SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
                    try {
                        date = format.parse(eventDay.getCalendar().getTime().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // The picker closes before the range sheet's label is written.
                    bottomSheetDialog.cancel();
                    switch (view.getId()) {
                        case R.id.from_calendar:
                            TextView fromText = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
                            // One pick fills three forms: a "dd MMMM,yyyy" label on the range
                            // sheet, a "yyyy-MM-dd" string for the API, and a Date used as the
                            // other picker's limit.
                            fromText.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeFrom = date;
                            break;
                        case R.id.to_calendar:
                            TextView toText = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
                            toText.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeTo = date;
                            break;
                    }
                    // Re-checks both labels so the buttons become active and the summary appears
                    // once both ends are set.
                    checkListener();
                }
            });
        }
    }

    /**
     * Handles the four time options and the two screen options, all told apart by view id.
     */
    class CommonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            TextView assetText, orgText;
            CardView assetcardView, orgcardView;
            assetText = assetsOrgOptionBottomSheetDialog.findViewById(R.id.assetText);
            orgText = assetsOrgOptionBottomSheetDialog.findViewById(R.id.ogra_text);
            assetcardView = assetsOrgOptionBottomSheetDialog.findViewById(R.id.asset_cardView);
            orgcardView = assetsOrgOptionBottomSheetDialog.findViewById(R.id.orga_cardView);

            // The time sheet is cancelled on every click, including clicks from the
            // assets/organization sheet. This relies on the field already holding a sheet, which
            // onViewCreated ensures.
            timeBottomSheetDialog.cancel();
            TextView allTimeText, weekText, monthText, dateRangeText, fromUploadedText, toUploaddedText;
            ImageView refreshImg, checkImg;
            allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
            monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
            weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
            dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);
            fromUploadedText = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
            toUploaddedText = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
            refreshImg = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
            checkImg = timeRangeBottomSheetDialog.findViewById(R.id.check);
            // Three option texts are reset to black here; each case paints its own option blue and
            // sets the all-time text as needed.
            monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
            weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
            dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));
            switch (view.getId()) {
                // All time, month and week each follow the same steps: clear the range summary,
                // dim the range buttons, put the placeholders back, store the option and query
                // with blank dates. Only the labels are reset; the stored date strings and Date
                // limits keep their values.
                case R.id.all_time_layout:
                    binding.rangeText.setText("");
                    refreshImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refreshImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    fromUploadedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploaddedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.All_time));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    selectValueOfTimeRange = Constants.ALL_TIME;
                    assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.ALL_TIME);
                    break;
                case R.id.month_layout:
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Month));
                    refreshImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    refreshImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

                    fromUploadedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploaddedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));

                    monthText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.MONTH;
                    assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.MONTH);
                    break;
                case R.id.Week_layout:
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Week));
                    refreshImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImg.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refreshImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImg.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    fromUploadedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploaddedText.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    weekText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.WEEK;
                    assetQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.WEEK);
                    break;
                // A date range sends no query here. It only stores the option and opens the range
                // sheet, and the check button starts the request once both dates are picked.
                case R.id.date_range_layout:
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Date_Range));
                    dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    timeRangeBottomSheetDialog.setCancelable(true);
                    // Stored before the sheet opens so that later radio or chart toggles call
                    // assetQueryForTimeRange with the selected dates.
                    selectValueOfTimeRange = Constants.DATE_RANGE;
                    timeRangeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            FrameLayout bottomSheetDialog = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                            bottomSheetDialog.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheetDialog);
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                    if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    }
                                }

                                @Override
                                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                                }
                            });
                        }
                    });
                    timeRangeBottomSheetDialog.show();
                    break;
                // Swaps this fragment for a new instance in the same container, which reloads the
                // screen with its default state.
                case R.id.assets_Layout:
                    assetText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    assetcardView.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_all_circular_corner));
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), AssetsFragement.this);
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssetsFragement(), R.id.container);
                    assetsOrgOptionBottomSheetDialog.cancel();
                    break;
                // Replaces this screen with OrganizationFragement in the same container, then
                // closes the option sheet.
                case R.id.orga_Layout:
                    orgcardView.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_all_circular_corner));
                    orgText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), AssetsFragement.this);
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new OrganizationFragement(), R.id.container);
                    assetsOrgOptionBottomSheetDialog.cancel();
                    break;
            }
        }
    }

}
