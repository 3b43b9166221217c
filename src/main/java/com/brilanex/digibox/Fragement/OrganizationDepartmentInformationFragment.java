/*
 * Shows one department's asset statistics in two forms: a pie chart of upload shares by media
 * type, or a bar chart of asset counts per designation, along with a list of per-user counts
 * grouped by designation. Every load goes through departmentWiseQuery, which opens a progress
 * dialog and sends the current time filter, the two selected dates and the department id. The
 * DepartmentWiseDataQuery callback closes the dialog, parses the JSON and fills the list and both
 * charts. The time filter sheet either queries at once (all time, week, month) or opens a second
 * sheet where two calendar sheets set the from and to dates before its check button queries.
 * Shared fields hold the current filter, the chosen dates as strings and Date objects, and whether
 * the pie or bar view is showing.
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
import com.brilanex.digibox.Adapters.OrganizationDepartmentInfoAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentOrganizationDepartmentInfoBinding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrganizationDepartmentInformationFragment extends Fragment {

    /**
     * Set in onCreateView and read by nearly every later method, including the network callback.
     */
    private FragmentOrganizationDepartmentInfoBinding binding;
    /**
     * Filled by the two-argument constructor; a fragment rebuilt by the system comes through the
     * no-argument constructor, so onCreate restores these from the saved bundle.
     */
    String departmentName, departmentId;
    /**
     * Dates in "yyyy-MM-dd" form passed with every query, whatever the filter. They stay empty
     * until a calendar day is picked, and only the refresh button clears them back to empty.
     */
    String selectedFromDate = "", selectedToDate = "";
    /**
     * timeBottomSheetDialog is replaced by a fresh sheet on each tap of the time filter, so
     * CommonClickListener always works on the sheet shown last.
     */
    private BottomSheetDialog timeBottomSheetDialog,assetsOrgOptionBottomSheetDialog;
    /**
     * Built once in onViewCreated and reused, so its date texts and button tints persist between
     * openings.
     */
    private BottomSheetDialog timeRangeBottomSheetDialog;
    /**
     * The picked days as Date objects; each bounds the other calendar, so the from calendar's
     * maximum is dateRangeTo and the to calendar's minimum is dateRangeFrom.
     */
    private Date dateRangeFrom, dateRangeTo;
    /**
     * Current time filter, starting as "all_time". The tab toggle re-queries with it and the time
     * sheet highlights the matching row; the refresh button sets it to empty, which then matches
     * no row.
     */
    private String selectValueOfTimeRange = "all_time";
    /**
     * Raw list of BarEntry objects, rebuilt by each response and read by showBarChart.
     */
    private ArrayList barEntries;
    /**
     * True while the assets tab is selected; the response handler uses it to decide which header
     * views to show.
     */
    private boolean isPie = true;

    /**
     * Used when the system recreates the fragment; the fields are then restored in onCreate.
     */
    public OrganizationDepartmentInformationFragment() {
    }

    /**
     * headerName is shown as the screen title and department_id is sent with each query.
     */
    public OrganizationDepartmentInformationFragment(String headerName,String department_id) {
        departmentName = headerName;
        departmentId = department_id;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has no bundle, so the constructor values stay. On re-creation the
        // default argument keeps the current value if a key is absent.
        if (savedInstanceState != null) {
            departmentName = savedInstanceState.getString("departmentName", departmentName);
            departmentId = savedInstanceState.getString("departmentId", departmentId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both values lets onCreate restore them after the no-argument constructor has run.
        super.onSaveInstanceState(outState);
        outState.putString("departmentName", departmentName);
        outState.putString("departmentId", departmentId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before onViewCreated runs, since that method and the callbacks
        // reach all screen views through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_organization_department_info, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back = view.findViewById(R.id.back);
        // This sheet is replaced when the time filter is tapped; only the range sheet below is
        // kept for the fragment's lifetime.
        timeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeBottomSheetDialog.setContentView(R.layout.time_options_layout);

        timeRangeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeRangeBottomSheetDialog.setContentView(R.layout.selected_option_date_layout);
        // The range sheet's views are found once here; the refresh listener below captures
        // fromDate and toDate directly.
        RelativeLayout toCalendar = timeRangeBottomSheetDialog.findViewById(R.id.to_calendar);
        RelativeLayout fromCalendar = timeRangeBottomSheetDialog.findViewById(R.id.from_calendar);
        TextView toDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        TextView fromDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        ImageView refresh = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
        ImageView check = timeRangeBottomSheetDialog.findViewById(R.id.check);
        // An empty no-data text keeps both charts blank until the first response draws them.
        binding.barchart.setNoDataText("");
        binding.pieChart.setNoDataText("");

        binding.barchart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        binding.pieChart.setNoDataTextColor(getActivity().getResources().getColor(R.color.black));
        binding.departmentName.setText(departmentName);
        // Wires the back icon to leave this fragment from R.id.container.
        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);
        // The first load uses the all-time filter, matching the initial value of
        // selectValueOfTimeRange.
        departmentWiseQuery(Constants.ALL_TIME);
        // Both calendar rows share one listener class, which tells them apart by the clicked
        // view's id.
        fromCalendar.setOnClickListener(new CalendarClickListener());
        toCalendar.setOnClickListener(new CalendarClickListener());

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts both date fields back to the placeholder and clears every stored date and
                // the filter. checkListener then sees the placeholders and greys out the buttons.
                // No query is sent here.
                fromDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                toDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                selectedFromDate = "";
                selectedToDate = "";
                dateRangeFrom = null;
                dateRangeTo = null;
                selectValueOfTimeRange = "";
                binding.rangeText.setText("");
                checkListener();
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the range sheet and queries with DATE_RANGE and the current
                // selectedFromDate and selectedToDate, which are still empty if no day was picked.
                timeRangeBottomSheetDialog.cancel();
                departmentWiseQuery(Constants.DATE_RANGE);
            }
        });

        // Switching tabs swaps which chart and header are visible, then re-queries with the
        // current filter. The response handler then fixes header visibility from isPie.
        binding.toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.assets:
                        isPie = true;
                        binding.pieChart.setVisibility(View.VISIBLE);
                        binding.assets.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.role.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.barChartLayout.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.designationText.setText(getActivity().getResources().getString(R.string.Assets_uploaded));
                        departmentWiseQuery(selectValueOfTimeRange);
                        break;
                    case R.id.role:
                        isPie = false;
                        binding.barChartLayout.setVisibility(View.VISIBLE);
                        binding.pieChart.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.VISIBLE);
                        binding.role.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.assets.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.designationText.setText(getActivity().getResources().getString(R.string.designation));
                        departmentWiseQuery(selectValueOfTimeRange);
                        break;
                }
            }
        });
        // Each tap builds a new sheet, so its listeners and row colours start fresh and reflect
        // the current filter.
        binding.timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout must be set before findViewById below, because the rows are looked up
                // from this content.
                timeBottomSheetDialog = new BottomSheetDialog(getActivity());
                timeBottomSheetDialog.setContentView(R.layout.time_options_layout);
                timeBottomSheetDialog.setCancelable(true);

                timeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                        // design_bottom_sheet is the Material library's container inside a
                        // BottomSheetDialog. Giving it the rounded background and forcing
                        // STATE_EXPANDED shows the whole sheet at once.
                        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);

                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                        // keep the sheet expanded instead of letting it collapse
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

                TextView allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
                TextView weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
                TextView monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
                TextView dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);
                // The three lower rows are reset to black and the matching row turns blue.
                // allTimeText is changed only inside the branches, so with an empty filter no row
                // is blue and it keeps its layout colour.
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
                // Rows are looked up after show(); the four listeners all share
                // CommonClickListener, which picks its action by view id.
                timeBottomSheetDialog.show();
                LinearLayout allTimeLayout = timeBottomSheetDialog.findViewById(R.id.all_time_layout);
                LinearLayout monthLayout = timeBottomSheetDialog.findViewById(R.id.month_layout);
                LinearLayout weekLayout = timeBottomSheetDialog.findViewById(R.id.Week_layout);
                LinearLayout dateRangeLayout = timeBottomSheetDialog.findViewById(R.id.date_range_layout);

                allTimeLayout.setOnClickListener(new CommonClickListener());
                monthLayout.setOnClickListener(new CommonClickListener());
                weekLayout.setOnClickListener(new CommonClickListener());
                dateRangeLayout.setOnClickListener(new CommonClickListener());
            }
        });


    }

    /**
     * Every load passes through here. The progress dialog opened here is closed by the callback on
     * success, failure and error response.
     */
    private void departmentWiseQuery(String time) {
        CommonUtils.openDialog(getActivity());
        ApiUtils.departmentWiseDataQuery(getActivity(), selectedFromDate, selectedToDate, time, departmentId, new DepartmentWiseDataQuery(getActivity()));
    }

    /**
     * Tints the check and refresh buttons blue with white icons once both date fields hold a
     * picked date rather than the placeholder, and light blue with black icons otherwise. Only in
     * the first case is the range written on the main screen as "dd-MM-yyyy To dd-MM-yyyy".
     */
    private void checkListener() {
        TextView toDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        TextView fromDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        ImageView check = timeRangeBottomSheetDialog.findViewById(R.id.check);
        ImageView refresh = timeRangeBottomSheetDialog.findViewById(R.id.refresh);

        // Compares displayed text with the placeholder string, so a field counts as set once
        // CalendarClickListener has written a formatted date into it.
        if (!fromDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date)) &&
                !toDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {

            check.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            check.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            refresh.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            refresh.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            // Parses the stored request strings back into dates so they can be shown in day-first
            // order.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            Date fromDateS = null, toDateS = null;
            try {
                fromDateS = input.parse(selectedFromDate);
                toDateS = input.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            binding.rangeText.setText(new SimpleDateFormat("dd-MM-yyyy").format(fromDateS) + " " + getActivity().getResources().getString(R.string.To) + " " + new SimpleDateFormat("dd-MM-yyyy").format(toDateS));
        } else {
            check.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            check.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
            refresh.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            refresh.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
        }
    }


    /**
     * Builds one slice per map entry, with the slice label taken from the key, and uses seven
     * fixed colours that MPAndroidChart repeats in order when there are more slices. The slice
     * order follows the map's key iteration order.
     */
    private void showPieChart(Map<String, Double> map) {

        ArrayList<PieEntry> value = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#304567"));
        colors.add(Color.parseColor("#309967"));
        colors.add(Color.parseColor("#476567"));
        colors.add(Color.parseColor("#890567"));
        colors.add(Color.parseColor("#a35567"));
        colors.add(Color.parseColor("#ff5f67"));
        colors.add(Color.parseColor("#3ca567"));


        for (String s : map.keySet()) {
            value.add(new PieEntry(map.get(s).floatValue(), s));
        }

        PieDataSet set = new PieDataSet(value, "type");
        set.setValueTextSize(12f);
        set.setColors(colors);

        PieData data = new PieData(set);
        data.setDrawValues(true);
        // PercentFormatter shows each slice value followed by a percent sign.
        data.setValueFormatter(new PercentFormatter());

        binding.pieChart.setData(data);
        binding.pieChart.setHoleRadius(0f);
        // Touch is turned off, so slices cannot be rotated or highlighted.
        binding.pieChart.setTouchEnabled(false);
        binding.pieChart.setDrawHoleEnabled(false);
        binding.pieChart.getDescription().setEnabled(false);
        binding.pieChart.getLegend().setEnabled(false);
        binding.pieChart.invalidate();
    }

    /**
     * Draws the barEntries field, so it must run after a response has rebuilt that list. values
     * supplies the x-axis labels by bar index, and filterTypeMap's size sets both the label count
     * and the visible x range.
     */
    private void showBarChart(String[] values, Map<String, Integer> filterTypeMap) {


        BarDataSet set1 = new BarDataSet(barEntries, "");
        set1.setColor(getActivity().getResources().getColor(R.color.blue));
        binding.barchart.setDrawValueAboveBar(false);
        BarData data = new BarData(set1);
        // Bars sit one x unit apart, so a width of 0.7 leaves a 0.3 gap between neighbours.
        data.setBarWidth(0.7f); // set custom bar width
        data.setValueTextColor(Color.WHITE);

        binding.barchart.setData(data);
        binding.barchart.setTouchEnabled(true);
        binding.barchart.setDragEnabled(true);
        binding.barchart.setScaleEnabled(true);
        binding.barchart.setFitBars(true);
        (binding.barchart.getData()).setHighlightEnabled(false);
        binding.barchart.getAxisRight().setEnabled(false);
        binding.barchart.getXAxis().setDrawLabels(true);
        binding.barchart.getXAxis().setDrawGridLines(false);
        binding.barchart.getXAxis().setLabelCount(filterTypeMap.size());
        binding.barchart.getAxisLeft().setDrawGridLines(false);
        binding.barchart.getAxisRight().setDrawGridLines(false);
        // Showing as many x units as there are designations keeps all bars in view without
        // horizontal scrolling at the default zoom.
        binding.barchart.setVisibleXRangeMaximum(filterTypeMap.size());
        binding.barchart.getDescription().setEnabled(false);
        // Pins the left axis at zero so counts are measured from the baseline.
        binding.barchart.getAxisLeft().setAxisMinValue(0);
        XAxis xAxis = binding.barchart.getXAxis();
        xAxis.setValueFormatter(new MyAxisValueFormatter(values));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        binding.barchart.invalidate();
    }

    /**
     * Handles the department query response; the three callbacks each close the progress dialog
     * that departmentWiseQuery opened.
     */
    class DepartmentWiseDataQuery extends APICallback<JsonObject> {

        public DepartmentWiseDataQuery(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            // The dialog and the range sheet are closed before parsing, so they close even when
            // parsing throws.
            CommonUtils.closeDialog(getActivity());
            timeRangeBottomSheetDialog.cancel();
            try {

                // Re-parses the Gson body text as org.json, whose opt methods return null or
                // defaults for missing keys.
                JSONObject jsonObject = new JSONObject(response.body().toString());
                JSONArray asset_count_by_designation = jsonObject.optJSONArray("asset_count_by_designation");

                Map<String, Integer> designationMap;

                List<String> designationName;

                designationMap = new HashMap<>();
                designationName = new LinkedList<>();
                // Each entry writes its count into designationMap, with the last duplicate
                // winning. designationName gains a designation only the first time it appears with
                // a positive count. Example: ("A","3"), ("B","0"), ("A","0") gives list [A] and
                // map {A:0, B:0}.
                for (int i = 0; asset_count_by_designation != null && i < asset_count_by_designation.length(); i++) {
                    if (!designationName.contains(asset_count_by_designation.optJSONObject(i).optString("designation"))) {
                        if (Integer.parseInt(asset_count_by_designation.optJSONObject(i).optString("asset_count")) > 0) {
                            designationName.add(asset_count_by_designation.optJSONObject(i).optString("designation"));
                        }
                    }
                    designationMap.put(asset_count_by_designation.optJSONObject(i).optString("designation"), Integer.parseInt(asset_count_by_designation.optJSONObject(i).optString("asset_count")));
                }

                // The label array matches the filtered name list in size, and is empty when the
                // response has no designation array.
                String[] designationDataSet = null;
                if (asset_count_by_designation != null) {
                    designationDataSet = new String[designationName.size()];
                } else {
                    designationDataSet = new String[0];
                }

                // Natural String order is case-sensitive, so the bar positions follow that
                // alphabetical order of names.
                Collections.sort(designationName);
                for (int i = 0; i < designationName.size(); i++) {
                    designationDataSet[i] = designationName.get(i);
                }

                barEntries = new ArrayList<>();
                // Each bar's x is its index in the sorted label array; for example i = 2 becomes
                // "2f", which parses to 2.0. A name whose final map count is zero gets no bar,
                // leaving a gap at its index.
                for (int i = 0; i < designationDataSet.length; i++) {
                    if (designationMap.get(designationDataSet[i]) > 0) {
                        barEntries.add(new BarEntry(Float.parseFloat(i + "f"), designationMap.get(designationDataSet[i])));
                    }
                }


                // Each element of asset_count_by_users is an array whose element 0 holds
                // "designation" and element 1 holds a "count" array. The LinkedHashMap keeps
                // first-seen order, and a repeated designation replaces its count array without
                // moving.
                Map<String, JSONArray> smp = new LinkedHashMap<>();
                List<String> keyList = new ArrayList<>();
                JSONArray asset_count_by_jsonArray = jsonObject.optJSONArray("asset_count_by_users");
                for (int i = 0; asset_count_by_jsonArray != null && i < asset_count_by_jsonArray.length(); i++) {
                    JSONArray array = asset_count_by_jsonArray.getJSONArray(i);
                    for (int j = 0; j < array.length(); j++) {
                        String designation = array.optJSONObject(0).getString("designation");
                        smp.put(designation, array.optJSONObject(1).getJSONArray("count"));
                        if (!keyList.contains(designation)) {
                            keyList.add(designation);
                        }
                    }
                }
                // The adapter receives the map and the ordered key list.
                OrganizationDepartmentInfoAdapter adaptor = new OrganizationDepartmentInfoAdapter(getActivity(), smp, keyList);
                LinearLayoutManager lv = new LinearLayoutManager(getActivity());
                // The view can be gone by the time the response arrives; returning here skips the
                // list and both charts.
                if (getView() == null) {
                    return;
                }
                RecyclerView recyclerView = getView().findViewById(R.id.recycleview);
                recyclerView.setLayoutManager(lv);
                recyclerView.setAdapter(adaptor);

                // Percentage per media type; keys missing or equal to zero are left out so no
                // empty slice is drawn. Being a HashMap, it gives no fixed slice order.
                Map<String, Double> map = new HashMap<>();


                if (jsonObject.has("per_for_image") && jsonObject.optDouble("per_for_image") != 0.0) {
                    map.put("Image", jsonObject.optDouble("per_for_image"));
                }

                if (jsonObject.has("per_for_video") && jsonObject.optDouble("per_for_video") != 0.0) {
                    map.put("Video", jsonObject.optDouble("per_for_video"));
                }

                if (jsonObject.has("per_for_audio") && jsonObject.optDouble("per_for_audio") != 0.0) {
                    map.put("Audio", jsonObject.optDouble("per_for_audio"));
                }

                if (jsonObject.has("per_for_anim") && jsonObject.optDouble("per_for_anim") != 0.0) {
                    map.put("PER_FOR_ANIM", jsonObject.optDouble("per_for_anim"));
                }

                if (jsonObject.has("per_for_doc") && jsonObject.optDouble("per_for_doc") != 0.0) {
                    map.put("Doc", jsonObject.optDouble("per_for_doc"));
                }

                if (jsonObject.has("per_for_others") && jsonObject.optDouble("per_for_others") != 0.0) {
                    map.put("Other", jsonObject.optDouble("per_for_others"));
                }

                // In pie mode the header shows only when there is at least one slice. In bar mode
                // both the header and the vertical axis label show only when there is at least one
                // bar.
                if (isPie) {
                    if (map.size() > 0) {
                        binding.designationText.setVisibility(View.VISIBLE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                    } else {
                        binding.designationText.setVisibility(View.GONE);
                        binding.verticalTextLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (barEntries.size() > 0) {
                        binding.verticalTextLayout.setVisibility(View.VISIBLE);
                        binding.designationText.setVisibility(View.VISIBLE);
                    } else {
                        binding.verticalTextLayout.setVisibility(View.GONE);
                        binding.designationText.setVisibility(View.GONE);
                    }
                }

                // Both charts are redrawn on every response whatever the tab; the toggle only
                // decides which one is visible.
                CommonUtils.showBarChart(getActivity(), designationDataSet, designationMap, binding.barchart, barEntries);
                CommonUtils.showPieChart(getActivity(), map, binding.pieChart);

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
            // The base class handles the error response first, then the progress dialog is closed.
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }
    }

    /**
     * Turns an x-axis value into a label by truncating it to an array index. Example: with values
     * ["A","B"], 1.0 gives "B" and 2.0 is out of range, so it falls back to "A".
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
     * Opens a calendar sheet for whichever date row was tapped. The from calendar is capped at the
     * chosen to date and the to calendar is floored at the chosen from date, so the picker cannot
     * produce a reversed range.
     */
    class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            BottomSheetDialog alertDialog = new BottomSheetDialog(getActivity());
            alertDialog.setContentView(R.layout.calendar_bottomsheet);
            alertDialog.setCancelable(true);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                    // The same rounded background and forced expansion as the time filter sheet.
                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);

                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                    // keep the sheet expanded instead of letting it collapse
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

            alertDialog.show();
            // The calendar is looked up after show(), once the sheet's content is attached.
            CalendarView calendarView = alertDialog.findViewById(R.id.calendar);
            // Limits are only applied when the other end of the range has been picked; otherwise
            // the calendar is unbounded.
            if (view.getId() == R.id.from_calendar) {
                if (dateRangeTo != null) {
                    Calendar maxDate = Calendar.getInstance();
                    maxDate.setTime(dateRangeTo);
                    calendarView.setMaximumDate(maxDate);
                }
            } else {
                if (dateRangeFrom != null) {
                    Calendar maxDate = Calendar.getInstance();
                    maxDate.setTime(dateRangeFrom);
                    calendarView.setMinimumDate(maxDate);
                }
            }

            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {

                    // Date.toString() always uses English names
                    SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
                    // Starts from the picked day's own instant, so date holds a value even when
                    // the parse below fails.
                    Date date = eventDay.getCalendar().getTime();
                    try {
                        // Round-trips the picked day through its text form. The result is the same
                        // instant, kept to whole seconds. If parsing fails, date keeps the picked
                        // instant.
                        date = inputFormat.parse(eventDay.getCalendar().getTime().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The switch uses the outer view, the date row that was tapped, not the
                    // calendar view.
                    alertDialog.cancel();
                    switch (view.getId()) {
                        case R.id.from_calendar:
                            TextView fromDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
                            // The display form uses the device's default locale for the month
                            // name, while the request form is "yyyy-MM-dd".
                            fromDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeFrom = date;
                            break;

                        case R.id.to_calendar:
                            TextView toDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
                            toDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeTo = date;
                            break;
                    }
                    // Re-checks both fields, so the range text and button tints update as soon as
                    // the second date is picked.
                    checkListener();
                }
            });
        }
    }

    /**
     * Handles the four rows of the time filter sheet. All time, week and month reset the range
     * sheet to its placeholder state, highlight their row, store the filter and query at once.
     * Date range only opens the range sheet and leaves the query to its check button.
     */
    class CommonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The sheet is cancelled first. Its views stay reachable afterwards because the dialog
            // keeps its content.
            timeBottomSheetDialog.cancel();
            TextView allTimeText = timeBottomSheetDialog.findViewById(R.id.all_time_text);
            TextView monthText = timeBottomSheetDialog.findViewById(R.id.month_text);
            TextView weekText = timeBottomSheetDialog.findViewById(R.id.week_text);
            TextView dateRangeText = timeBottomSheetDialog.findViewById(R.id.date_range_text);

            TextView fromDate = timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
            TextView toDate = timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
            ImageView refresh = timeRangeBottomSheetDialog.findViewById(R.id.refresh);
            ImageView check = timeRangeBottomSheetDialog.findViewById(R.id.check);

            // The lower rows are reset to black before the chosen one is turned blue in its case.
            weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
            monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
            dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));


            switch (view.getId()) {
                case R.id.all_time_layout:
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.All_time));
                    // The range sheet's fields and buttons are reset to the placeholder look, but
                    // selectedFromDate and selectedToDate keep their values and are still sent
                    // with this query.
                    binding.rangeText.setText("");
                    fromDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refresh.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    check.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refresh.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    check.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    selectValueOfTimeRange = Constants.ALL_TIME;
                    departmentWiseQuery(Constants.ALL_TIME);

                    break;
                case R.id.date_range_layout:
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Date_Range));
                    dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    // The filter is set to DATE_RANGE before any date is picked, so a tab switch
                    // now queries with DATE_RANGE and whatever dates are stored.
                    timeRangeBottomSheetDialog.setCancelable(true);
                    selectValueOfTimeRange = Constants.DATE_RANGE;
                    // A new show listener is set on each choice, replacing the earlier one on the
                    // reused range sheet.
                    timeRangeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {

                            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);

                            newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                            // keep the sheet expanded instead of letting it collapse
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
                    timeRangeBottomSheetDialog.show();
                    break;
                case R.id.Week_layout:
                    // The week choice clears the range text and resets the range sheet the same
                    // way as all time before querying.
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Week));
                    fromDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refresh.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    check.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refresh.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    check.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    weekText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.WEEK;
                    departmentWiseQuery(Constants.WEEK);

                    break;
                case R.id.month_layout:
                    // The month choice follows the same reset and query steps as week, with the
                    // MONTH filter.
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Month));
                    fromDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refresh.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    check.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refresh.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    check.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    monthText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.MONTH;
                    departmentWiseQuery(Constants.MONTH);

                    break;
            }
        }
    }
}
