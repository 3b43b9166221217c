/*
 * Shows asset statistics for one designation. A server query, filtered by time, returns per-user
 * asset counts, per-type counts and per-type percentages, which fill a user list, a pie chart and
 * a bar chart. onViewCreated wires a pie/graph toggle and two bottom sheets, one with time options
 * and one with a from/to date picker, and CommonClickListener and CalendarClickListener handle
 * their taps. Every filter change ends in designationWiseQuery, whose DesignationWiseDataQuery
 * callback parses the JSON and redraws. Listeners write the shared fields selectedFromDate,
 * selectedToDate, selectValueOfTimeRange and isPie, and later queries and the callback read them
 * back.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.OrganizationUserInformationAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentOrganizationUsersInforamtionBindingImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment screen for a single designation; the designation name drives both the header texts and
 * the query sent to the server.
 */
public class OrganizationUsersInformation extends Fragment {
    /**
     * Generated data-binding object for the layout, set in onCreateView; every later view access
     * goes through it, so nothing may touch it before onCreateView has run.
     */
    private FragmentOrganizationUsersInforamtionBindingImpl binding;
    /**
     * Sheet listing all-time, week, month and date-range options; onViewCreated creates it, and
     * every tap on the time filter replaces it with a fresh instance that CommonClickListener then
     * reads.
     */
    private BottomSheetDialog timeBottomSheetDialog;
    /**
     * Sheet holding the from/to date pickers with refresh and check buttons; created once and
     * reused, so its labels keep the last chosen dates between openings.
     */
    private BottomSheetDialog timeRangeBottomSheetDialog;
    /**
     * selectedFromDate and selectedToDate hold picked days as yyyy-MM-dd strings and are empty
     * when nothing is picked; these strings are what the query sends.
     */
    String designationName, designationCount, selectedFromDate = "", selectedToDate = "";
    /**
     * The picked days as Date objects, used only to bound each calendar so "from" cannot be later
     * than "to"; null when unpicked.
     */
    private Date dateRangeFrom, dateRangeTo;
    /**
     * Current time option, compared case-insensitively against the Constants values to highlight
     * the option and resent when the chart toggle changes.
     */
    private String selectValueOfTimeRange = "all_time";
    private BottomSheetDialog assetsOrgOptionBottomSheetDialog;
    /**
     * True while the pie tab is selected; the response callback reads it to choose which captions
     * to show.
     */
    private boolean isPie = true;
    /**
     * Bar entries built by the last response; shared between the callback and showBarChart.
     */
    private ArrayList barEntries;

    /**
     * No-argument constructor the framework uses when it recreates the fragment; the designation
     * fields are then filled from saved state in onCreate.
     */
    public OrganizationUsersInformation() {
    }

    /**
     * Keeps the designation name used for the header and the query, and the designation count.
     */
    public OrganizationUsersInformation(String designationName, String designationCount) {
        this.designationName = designationName;
        this.designationCount = designationCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            designationName = savedInstanceState.getString("designationName", designationName);
            designationCount = savedInstanceState.getString("designationCount", designationCount);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("designationName", designationName);
        outState.putString("designationCount", designationCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_organization_users_inforamtion, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeBottomSheetDialog.setContentView(R.layout.time_options_layout);
        timeRangeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeRangeBottomSheetDialog.setContentView(R.layout.selected_option_date_layout);

        RelativeLayout fromCalendar, toCalendar;
        ImageView refreshImage, checkImage;

        TextView fromUploadedDate, toUploadedDate;
        // Back arrow in the fragment layout itself, handed to CommonUtils.setBack together with
        // the container id.
        ImageView back = view.findViewById(R.id.back);

        // These views come from the range sheet's content, so they can be found before the sheet
        // is ever shown.
        fromCalendar = timeRangeBottomSheetDialog.findViewById(R.id.from_calendar);
        toCalendar = timeRangeBottomSheetDialog.findViewById(R.id.to_calendar);
        fromUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        toUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        refreshImage = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
        checkImage = timeRangeBottomSheetDialog.findViewById(R.id.check);

        binding.designation.setText(designationName);
        binding.designationHeadText.setText(designationName);
        // Logo shows the first letter of the designation in upper case, e.g. "manager" gives "M".
        binding.logoText.setText(String.valueOf(designationName.toUpperCase().charAt(0)));
        // Empty no-data text keeps both charts blank until the first response arrives.
        binding.barchart.setNoDataText("");
        binding.pieChart.setNoDataText("");
        binding.barchart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        binding.pieChart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        // First load uses all-time with empty dates, which matches the initial value of
        // selectValueOfTimeRange.
        designationWiseQuery(selectedFromDate, selectedToDate, Constants.ALL_TIME);
        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);

        // One listener class serves both pickers; it tells them apart by the clicked view's id.
        fromCalendar.setOnClickListener(new CalendarClickListener());

        toCalendar.setOnClickListener(new CalendarClickListener());

        refreshImage.setOnClickListener(new View.OnClickListener() {
            // Reset clears labels, strings, Date bounds and the time option, then checkListener
            // dims both buttons because the labels again equal the placeholder.
            @Override
            public void onClick(View view) {
                fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                selectedFromDate = "";
                selectedToDate = "";
                dateRangeFrom = null;
                dateRangeTo = null;
                selectValueOfTimeRange = "";
                checkListener();
            }
        });

        checkImage.setOnClickListener(new View.OnClickListener() {
            // Confirms the picked range: queries with the current from/to strings as a date-range
            // request and closes the sheet; the success callback also cancels this sheet.
            @Override
            public void onClick(View view) {
                designationWiseQuery(selectedFromDate, selectedToDate, Constants.DATE_RANGE);
                timeRangeBottomSheetDialog.cancel();
            }
        });


        binding.toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.pie:
                        isPie = true;
                        binding.pieChart.setVisibility(View.VISIBLE);
                        binding.barChartLayout.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.pie.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.Graph.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.designationText.setVisibility(View.VISIBLE);
                        designationWiseQuery(selectedFromDate, selectedToDate, selectValueOfTimeRange);
                        break;

                    case R.id.Graph:
                        isPie = false;
                        binding.designationText.setVisibility(View.GONE);
                        binding.barChartLayout.setVisibility(View.VISIBLE);
                        binding.pieChart.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.VISIBLE);
                        binding.Graph.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.pie.setTextColor(getActivity().getResources().getColor(R.color.black));
                        designationWiseQuery(selectedFromDate, selectedToDate, selectValueOfTimeRange);
                        break;
                }
            }
        });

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

                        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        // Keep the sheet expanded whenever it collapses
                        newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                            @Override
                            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }

                            @Override
                            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                            }

                        });
                    }
                });

                TextView allTimeText, monthText, weekText, dateRangeText;
                LinearLayout allTimeLayout, monthLayout, weekLayout, dateRangeLayout;

                allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
                weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
                monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
                dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);


                // All options but all-time are first reset to black; all-time is left as laid out
                // and recoloured only inside the branches below.
                weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
                monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
                dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));

                // Highlights the stored option, e.g. after choosing week, reopening shows week in
                // blue and all-time in black; an unmatched value such as the empty string set by
                // reset changes nothing here.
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

                // The option rows are looked up after show; they come from setContentView, so they
                // are reachable either way.
                timeBottomSheetDialog.show();

                allTimeLayout = timeBottomSheetDialog.findViewById(R.id.all_time_layout);
                monthLayout = timeBottomSheetDialog.findViewById(R.id.month_layout);
                weekLayout = timeBottomSheetDialog.findViewById(R.id.Week_layout);
                dateRangeLayout = timeBottomSheetDialog.findViewById(R.id.date_range_layout);


                // All four rows share one listener class, which branches on the row id.
                allTimeLayout.setOnClickListener(new CommonClickListener());
                monthLayout.setOnClickListener(new CommonClickListener());
                weekLayout.setOnClickListener(new CommonClickListener());
                dateRangeLayout.setOnClickListener(new CommonClickListener());

            }
        });

    }

    /**
     * Single entry point for fetching data: opens a dialog through CommonUtils, then sends the
     * dates, option and designation name; DesignationWiseDataQuery closes the dialog on success,
     * failure and error responses.
     */
    private void designationWiseQuery(String selectedFromDate, String selectedToDate, String selectedOption) {
        CommonUtils.openDialog(getActivity());
        ApiUtils.designationWiseDataQuery(getActivity(), selectedFromDate, selectedToDate, selectedOption, designationName, new DesignationWiseDataQuery(getActivity()));
    }

    /**
     * Syncs the range sheet buttons with the two date labels: when both labels differ from the
     * placeholder text, the buttons turn blue with white icons and the header range text is
     * rebuilt; otherwise they return to light blue with black icons.
     */
    private void checkListener() {

        TextView fromUploadedDate, toUploadedDate;
        ImageView checkImage, refreshImage;

        fromUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        toUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        checkImage = timeRangeBottomSheetDialog.findViewById(R.id.check);
        refreshImage = timeRangeBottomSheetDialog.findViewById(R.id.refresh);

        if (!fromUploadedDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date)) && !toUploadedDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
            checkImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            checkImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));

            refreshImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            refreshImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));

            // Re-parses the stored yyyy-MM-dd strings, then prints them as dd-MM-yyyy, e.g. a from
            // string written as year-month-day comes out day-month-year, joined by the localized
            // "To" word.
            String strCurrentDate = selectedFromDate;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date fromDate = null, toDate = null;
            try {
                fromDate = format.parse(strCurrentDate);
                String strCurrentDate1 = selectedToDate;
                toDate = format.parse(strCurrentDate1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            String from = format1.format(fromDate);
            String to = format1.format(toDate);
            binding.rangeText.setText(from + " " + getActivity().getResources().getString(R.string.To) + " " + to);
        } else {
            checkImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            checkImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

            refreshImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            refreshImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
        }

    }

    /**
     * Builds a pie from label-to-percentage pairs: one slice per map key, coloured in turn from a
     * fixed seven-colour list, with values printed by PercentFormatter and touch, hole,
     * description and legend turned off.
     */
    private void showPieChart(Map<String, Double> value) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Each colour parses the six hex digits after '#' and adds 0xFF000000 to set full alpha,
        // giving an opaque ARGB int as the chart expects.
        colors.add(Integer.parseInt("#304567".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#309967".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#476567".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#890567".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#a35567".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#ff5f67".substring(1), 16) + 0xFF000000);
        colors.add(Integer.parseInt("#3ca567".substring(1), 16) + 0xFF000000);
        // HashMap iteration order decides the slice order, so slice order is not guaranteed to
        // match the order in which keys were put.
        for (String key : value.keySet()) {
            pieEntries.add(new PieEntry((float) ((double) value.get(key)), key));
        }
        PieDataSet set = new PieDataSet(pieEntries, "type");
        set.setValueTextSize(12F);
        set.setColors(colors);

        PieData data = new PieData(set);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter());
        binding.pieChart.setData(data);
        binding.pieChart.setHoleRadius(0);
        binding.pieChart.setTouchEnabled(false);
        binding.pieChart.setDrawHoleEnabled(false);
        binding.pieChart.getDescription().setEnabled(false);
        binding.pieChart.getLegend().setEnabled(false);
        binding.pieChart.invalidate();
    }

    /**
     * Draws the shared barEntries with one blue colour, white values inside the bars and x labels
     * taken from the type array through MyAxisValueFormatter.
     */
    private void showBarChart(String[] type, Map<String, Integer> uploadedFiles) {

        BarDataSet bardataset = new BarDataSet(barEntries, "");
        bardataset.setColor(getActivity().getResources().getColor(R.color.blue));
        binding.barchart.setDrawValueAboveBar(false);
        BarData data = new BarData(bardataset);
        data.setBarWidth(0.7f);
        data.setValueTextColor(Color.WHITE);
        binding.barchart.setData(data);
        binding.barchart.setTouchEnabled(true);
        binding.barchart.setDragEnabled(true);
        binding.barchart.setScaleEnabled(true);
        binding.barchart.setFitBars(true);
        binding.barchart.getBarData().setHighlightEnabled(false);
        binding.barchart.getAxisRight().setEnabled(false);
        binding.barchart.getXAxis().setDrawLabels(true);
        binding.barchart.getXAxis().setDrawGridLines(false);
        // At most seven labels and seven visible bars; with fewer types both equal the map size,
        // e.g. three types give three labels and a range of three, and with more the chart can be
        // dragged.
        if (uploadedFiles.size() >= 7) {
            binding.barchart.getXAxis().setLabelCount(7);
        } else {
            binding.barchart.getXAxis().setLabelCount(uploadedFiles.size());
        }
        binding.barchart.getAxisLeft().setDrawGridLines(false);
        binding.barchart.getAxisRight().setDrawGridLines(false);
        if (uploadedFiles.size() >= 7) {
            binding.barchart.setVisibleXRangeMaximum(7);
        } else {
            binding.barchart.setVisibleXRangeMaximum(uploadedFiles.size());
        }
        binding.barchart.getDescription().setEnabled(false);
        // Starting the left axis at zero keeps bar heights proportional to the counts.
        binding.barchart.getAxisLeft().setAxisMinValue(0);
        XAxis xAxis = binding.barchart.getXAxis();
        xAxis.setValueFormatter(new MyAxisValueFormatter(type));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        binding.barchart.invalidate();
    }

    /**
     * Maps a bar's x position to its type name: x is the index into the sorted type array, so 0
     * gives the first name.
     */
    public class MyAxisValueFormatter implements IAxisValueFormatter {

        private String[] mValues;

        public MyAxisValueFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try {
                return mValues[(int) value];
            } catch (Exception e) {
                return mValues[0];
            }
        }
    }

    /**
     * Response handler for designationWiseQuery; parses the JSON body into the user list and both
     * chart data sets, and closes the loading dialog on each outcome.
     */
    class DesignationWiseDataQuery extends APICallback<JsonObject> {
        public DesignationWiseDataQuery(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            timeRangeBottomSheetDialog.cancel();
            try {
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // asset_count_by_users feeds the user list and asset_type_count the bar chart;
                // optJSONArray gives null when a key is absent.
                JSONArray asset_count_by_users = jsonObject.optJSONArray("asset_count_by_users");
                JSONArray asset_type_count = jsonObject.optJSONArray("asset_type_count");
                Map<String, Integer> asset_type = new HashMap<>();
                // Only the first element of asset_type_count is read; it is one object mapping
                // each type name to its count.
                JSONObject type = asset_type_count.getJSONObject(0);
                Iterator itr = type.keys();
                List<String> typeSet = new LinkedList<>();
                // Walks that object: asset_type stores every name with its count, zero included,
                // while typeSet keeps only names with a count above zero. The counts must be JSON
                // integers for the casts to succeed.
                while (itr.hasNext()) {
                    String str = (String) itr.next();

                    if (!typeSet.contains(str) && (int) type.get(str) > 0) {
                        typeSet.add(str);
                    }
                    asset_type.put(str, (Integer) type.get(str));
                }


                // Sized to the number of types with positive counts; an object with no keys gives
                // an empty array.
                String[] barType = null;
                if (asset_type_count != null && type.length() > 0) {
                    barType = new String[typeSet.size()];
                } else {
                    barType = new String[0];
                }

                // Sorting fixes the bar order, e.g. {image:3, video:0, doc:5} gives typeSet
                // [image, doc], sorted [doc, image], so doc is bar 0 and image bar 1.
                Collections.sort(typeSet);

                for (int i = 0; i < typeSet.size(); i++) {
                    barType[i] = typeSet.get(i).toString();
                }

                // Copies each user object into a plain list for the adapter; a missing array
                // leaves the list empty, so the head count reads 0.
                List<JSONObject> users = new ArrayList<>();
                if (asset_count_by_users != null) {
                    for (int i = 0; i < asset_count_by_users.length(); i++) {
                        users.add(asset_count_by_users.getJSONObject(i));
                    }
                }

                // Pie slices keyed by display label; a percentage that is missing or exactly 0.0
                // adds no slice, e.g. image 40.0 and video 0 give only an Image slice.
                Map<String, Double> values = new HashMap<>();

                if (jsonObject.has("per_for_image") && jsonObject.optDouble("per_for_image") != 0.0) {
                    values.put("Image", jsonObject.optDouble("per_for_image"));
                }
                if (jsonObject.has("per_for_video") && jsonObject.optDouble("per_for_video") != 0.0) {
                    values.put("Video", jsonObject.optDouble("per_for_video"));
                }
                if (jsonObject.has("per_for_audio") && jsonObject.optDouble("per_for_audio") != 0.0) {
                    values.put("Audio", jsonObject.optDouble("per_for_audio"));
                }
                if (jsonObject.has("per_for_anim") && jsonObject.optDouble("per_for_anim") != 0.0) {
                    values.put("PER_FOR_ANIM", jsonObject.optDouble("per_for_anim"));
                }
                if (jsonObject.has("per_for_doc") && jsonObject.optDouble("per_for_doc") != 0.0) {
                    values.put("Doc", jsonObject.optDouble("per_for_doc"));
                }
                if (jsonObject.has("per_for_others") && jsonObject.optDouble("per_for_others") != 0.0) {
                    values.put("Other", jsonObject.optDouble("per_for_others"));
                }

                // The response can arrive after the view is destroyed; returning here stops every
                // later binding and view access.
                if (getView() == null) {
                    return;
                }
                // Head count shows how many user rows arrived, not the designationCount field.
                binding.designationHeadCount.setText(String.valueOf(users.size()));
                OrganizationUserInformationAdapter adapter = new OrganizationUserInformationAdapter(getActivity(), users);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                // A new adapter and layout manager are set on each response, so the list always
                // shows only the latest result.
                RecyclerView recyclerView = getView().findViewById(R.id.recycleview);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                //BAR graph

                barEntries = new ArrayList<>();

                // x is the index in barType, written as text with an f suffix and parsed back,
                // e.g. index 1 becomes 1.0; y is that type's count, so the doc/image example gives
                // (0, 5) and (1, 3).
                for (int i = 0; i < barType.length; i++) {
                    if (asset_type.get(barType[i]) > 0) {
                        barEntries.add(new BarEntry(Float.parseFloat(i + "f"), asset_type.get(barType[i])));
                    }
                }
                // Captions follow the active tab: the pie caption appears only when there is at
                // least one slice, and the bar captions only when there is at least one bar, so an
                // empty result hides all three.
                if (isPie) {
                    if (values.size() > 0) {
                        binding.designationText.setVisibility(View.VISIBLE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.assetType.setVisibility(View.GONE);
                    } else {
                        binding.designationText.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.assetType.setVisibility(View.GONE);
                    }
                } else {

                    if (barEntries.size() > 0) {
                        binding.verticalTextLayout.setVisibility(View.VISIBLE);
                        binding.designationText.setVisibility(View.GONE);
                        binding.assetType.setVisibility(View.VISIBLE);
                    } else {
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.designationText.setVisibility(View.GONE);
                        binding.assetType.setVisibility(View.GONE);
                    }
                }


                // Both charts are drawn through CommonUtils on every response, whichever tab is
                // visible, so switching tabs already has fresh data.
                CommonUtils.showPieChart(getActivity(), values, binding.pieChart);
                CommonUtils.showBarChart(getActivity(), barType, asset_type, binding.barchart, barEntries);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }
    }

    /**
     * Opens a calendar sheet for the from or to field, bounds it by the other picked date, and on
     * a day tap stores the day in three forms before syncing the range sheet buttons.
     */
    class CalendarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A new calendar sheet per tap, so bounds set on one opening never leak into the next.
            final BottomSheetDialog calendarBottomSheetDialog = new BottomSheetDialog(getActivity());
            calendarBottomSheetDialog.setContentView(R.layout.calendar_bottomsheet);

            calendarBottomSheetDialog.setCancelable(true);
            calendarBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;

                    // Same setup as the time sheet: rounded top corners and forced expansion when
                    // shown.
                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }

                    });
                }
            });

            calendarBottomSheetDialog.show();

            // Looked up after show; the view comes from setContentView, so it exists once the
            // content is set.
            CalendarView calendarView = calendarBottomSheetDialog.findViewById(R.id.calendar);

            // Keep the picked range ordered: "from" cannot pass "to" and vice versa
            if (view.getId() == R.id.from_calendar) {
                if (dateRangeTo != null) {
                    Calendar max = Calendar.getInstance();
                    max.setTime(dateRangeTo);
                    calendarView.setMaximumDate(max);
                }
            } else {
                if (dateRangeFrom != null) {
                    Calendar min = Calendar.getInstance();
                    min.setTime(dateRangeFrom);
                    calendarView.setMinimumDate(min);
                }
            }

            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    // Round-trips the tapped day through Date.toString and this English pattern;
                    // if parsing fails, date1 keeps the calendar's own time, so a usable value is
                    // always stored.
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                    Date date1 = eventDay.getCalendar().getTime();
                    try {
                        date1 = formatter.parse(eventDay.getCalendar().getTime().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The calendar closes before the labels update, so the range sheet underneath
                    // shows the new text.
                    calendarBottomSheetDialog.cancel();
                    switch (view.getId()) {
                        case R.id.from_calendar:
                            TextView fromUploadedDate;
                            fromUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
                            // Each pick is stored three ways: a "dd MMMM,yyyy" label for display,
                            // a yyyy-MM-dd string for the query, and the Date used to bound the
                            // other calendar.
                            fromUploadedDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date1));
                            selectedFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date1);
                            dateRangeFrom = date1;
                            break;

                        case R.id.to_calendar:
                            TextView toUploadedDate;
                            toUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
                            toUploadedDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date1));
                            selectedToDate = new SimpleDateFormat("yyyy-MM-dd").format(date1);
                            dateRangeTo = date1;
                            break;
                    }
                    // Runs after both branches so the buttons light up as soon as the second date
                    // is picked.
                    checkListener();
                }
            });
        }
    }


    /**
     * Handles the four rows of the time sheet: closes it, recolours the options and either queries
     * right away for all-time, week or month, or opens the date-range sheet.
     */
    class CommonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The sheet is cancelled first; its views are still reachable afterward for
            // recolouring.
            timeBottomSheetDialog.cancel();

            TextView allTimeText, monthText, weekText, dateRangeText, fromUploadedDate, toUploadedDate;
            ImageView refreshImage, checkImage;

            allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
            monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
            weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
            dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);

            fromUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
            toUploadedDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
            refreshImage = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
            checkImage = timeRangeBottomSheetDialog.findViewById(R.id.check);

            // All-time is not reset here; each branch sets its colour explicitly.
            monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
            weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
            dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));

            switch (view.getId()) {

                // The fixed options clear the header range text and put both date labels back to
                // the placeholder, then dim the range buttons to match. The selected date strings
                // are left as they are and passed along with the option.
                case R.id.all_time_layout:
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.All_time));
                    binding.rangeText.setText("");
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

                    refreshImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));

                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    selectValueOfTimeRange = Constants.ALL_TIME;
                    designationWiseQuery(selectedFromDate, selectedToDate, Constants.ALL_TIME);
                    break;
                case R.id.month_layout:
                    binding.rangeText.setText("");
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

                    refreshImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Month));

                    monthText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.MONTH;
                    designationWiseQuery(selectedFromDate, selectedToDate, Constants.MONTH);
                    break;
                case R.id.Week_layout:
                    binding.rangeText.setText("");
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));

                    refreshImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkImage.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Week));

                    weekText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.WEEK;
                    designationWiseQuery(selectedFromDate, selectedToDate, Constants.WEEK);
                    break;
                // Date range sends no query here; it only marks the option and opens the range
                // sheet, and the query runs when the check button is tapped.
                case R.id.date_range_layout:
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Date_Range));

                    dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    timeRangeBottomSheetDialog.setCancelable(true);

                    selectValueOfTimeRange = Constants.DATE_RANGE;
                    // The show listener is attached again on each choice of this row, giving the
                    // range sheet rounded corners and forced expansion every time it opens.
                    timeRangeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;

                            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                                    if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }

                                @Override
                                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                                }

                            });
                        }
                    });
                    timeRangeBottomSheetDialog.show();

                    break;
            }
        }
    }
}
