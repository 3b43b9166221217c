/*
 * Shows organization counts grouped by designation or by department and lets the user filter them
 * by all time, week, month or a chosen date range. onViewCreated builds the bottom sheets, sends a
 * first designation query for all time, and wires the mode toggle, the time filter and the
 * view-options button. Each choice is stored in shared fields (mode flag, selected range keyword,
 * chosen dates), and organizationQuery then picks the department or designation endpoint.
 * OrganizationQueryResponse sums the returned counts and fills the recycler view. The date-range
 * sheet is built once and reused, so its labels and chosen dates stay between openings until
 * refresh or a fixed period resets them.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.UserListAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentOrganizationFragementBindingImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Needs an attached activity whenever its listeners and callbacks run, since almost every step
 * calls getActivity() for resources, dialogs and requests.
 */
public class OrganizationFragement extends Fragment {
    private FragmentOrganizationFragementBindingImpl binding;
    /**
     * The time sheet is rebuilt on each time-filter tap and CommonClickListener always works on
     * the latest one. The options sheet stays null until the view button is tapped, but its cases
     * in CommonClickListener only fire from that sheet. The date-range sheet is created once and
     * never replaced.
     */
    private BottomSheetDialog timeBottomSheetDialog, assetsOrgOptionBottomSheetDialog, timeRangeBottomSheetDialog;
    /**
     * The range keyword is "" until an option is picked or after refresh, otherwise one of
     * Constants ALL_TIME, WEEK, MONTH or DATE_RANGE. The two dates are yyyy-MM-dd strings sent to
     * the API, and are "" while unset.
     */
    private String selectValueOfTimeRange = "", selectedFromDate = "", selectedToDate = "";
    /**
     * Parsed forms of the chosen dates, used only to bound the other calendar; null means that
     * side is open-ended.
     */
    private Date dateRangeFrom, dateRangeTo;
    /**
     * Passed to UserListAdapter with each result; stays blank until the toggle first changes, even
     * though the first load is a designation query.
     */
    private String toggleData = Constants.BLANK_STRING;
    /**
     * isDepartmentQuery picks both the endpoint and the count key summed in the response.
     * isAssetLayout is set once the assets screen replaces this one and is never cleared here;
     * after that, responses no longer touch the list.
     */
    private boolean isDepartmentQuery = false, isAssetLayout = false;


    public OrganizationFragement() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_organization_fragement, container, false);
        View view = binding.getRoot();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This instance is replaced on each time-filter tap, but it has to exist from the start:
        // CommonClickListener cancels it and reads views from it on every click, including clicks
        // from the view-options sheet before any time sheet was opened.
        timeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeBottomSheetDialog.setContentView(R.layout.time_options_layout);

        // Built once so the from and to labels, and the button tints set by checkListener, survive
        // between openings of the sheet.
        timeRangeBottomSheetDialog = new BottomSheetDialog(getActivity());
        timeRangeBottomSheetDialog.setContentView(R.layout.selected_option_date_layout);
        RelativeLayout fromCalendarLayout = (RelativeLayout) timeRangeBottomSheetDialog.findViewById(R.id.from_calendar);
        RelativeLayout toCalendarLayout = (RelativeLayout) timeRangeBottomSheetDialog.findViewById(R.id.to_calendar);
        TextView from = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        TextView to = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        ImageView refreshButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.refresh);
        ImageView checkButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.check);
        // Looked up in the fragment's own view, not in a sheet.
        ImageView back = (ImageView) view.findViewById(R.id.back);
        // One listener class serves both sides; it tells from and to apart by the clicked view's
        // id.
        fromCalendarLayout.setOnClickListener(new CalendarClickListener());
        toCalendarLayout.setOnClickListener(new CalendarClickListener());

        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);
        // A progress dialog is opened before each request and closed in the success or failure
        // handler.
        CommonUtils.openDialog(getActivity());
        // First load: designation mode, blank dates, ALL_TIME. selectValueOfTimeRange stays "", so
        // the time sheet highlights no option in its branches until one is picked.
        ApiUtils.designationWiseCountQuery(getActivity(), "", "", Constants.ALL_TIME, new OrganizationQueryResponse(getActivity()));

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder text is also the marker that checkListener and the check button
                // compare against (ignoring case), so both labels must be set back to exactly this
                // string.
                from.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                to.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                selectedFromDate = "";
                selectedToDate = "";
                dateRangeFrom = null;
                dateRangeTo = null;
                // With the keyword cleared, the next toggle change falls back to ALL_TIME in
                // organizationQueryForTimeRange.
                selectValueOfTimeRange = "";
                // Both labels now show the placeholder, so checkListener takes its dimmed branch;
                // that branch does not clear rangeText.
                checkListener();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In designation mode, the request is sent only when both labels show a chosen
                // date. In department mode, the same rule applies.
                if (!isDepartmentQuery) {
                    // The empty body means no request is sent while either side still shows the
                    // placeholder.
                    if (from.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date)) || to.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
                    } else {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.designationWiseCountQuery(getActivity(), selectedFromDate, selectedToDate, Constants.DATE_RANGE, new OrganizationQueryResponse(getActivity()));
                    }
                } else if (!from.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date)) && !to.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.departmentWiseCountQuery(getActivity(), selectedFromDate, selectedToDate, Constants.DATE_RANGE, new OrganizationQueryResponse(getActivity()));
                }
                // Runs on every path, so the sheet closes even when no request was sent.
                timeRangeBottomSheetDialog.cancel();
            }
        });

        binding.toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Each case sets the mode, the label passed to the adapter and the two text
                    // colors, so that the checked option reads white and the other black.
                    case R.id.department_wise:
                        isDepartmentQuery = true;
                        toggleData = Constants.DEPARTMENTS;
                        binding.usersWise.setTextColor(getActivity().getResources().getColor(R.color.black));
                        binding.departmentWise.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;

                    case R.id.users_wise:
                        isDepartmentQuery = false;
                        toggleData = Constants.USERS;
                        binding.usersWise.setTextColor(getActivity().getResources().getColor(R.color.white));
                        binding.departmentWise.setTextColor(getActivity().getResources().getColor(R.color.black));
                        break;
                }

                // Re-queries with the current time range in the new mode; this path opens the
                // progress dialog itself.
                organizationQueryForTimeRange();
            }
        });

        binding.timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog on each tap, so its listeners and highlight colors start again from
                // the layout.
                timeBottomSheetDialog = new BottomSheetDialog(getActivity());
                timeBottomSheetDialog.setContentView(R.layout.time_options_layout);
                timeBottomSheetDialog.setCancelable(true);

                timeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour;
                        // design_bottom_sheet is the Material container view of the dialog.
                        // Forcing it expanded, and snapping back to expanded whenever it is
                        // dragged to collapsed, leaves the sheet either fully open or dismissed.
                        newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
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

                TextView allTimeText = (TextView) timeBottomSheetDialog.findViewById(R.id.all_time_text);
                TextView weekText = (TextView) timeBottomSheetDialog.findViewById(R.id.week_text);
                TextView monthText = (TextView) timeBottomSheetDialog.findViewById(R.id.month_text);
                TextView dateRangeText = (TextView) timeBottomSheetDialog.findViewById(R.id.date_range_text);

                // allTimeText is not reset here; it keeps its layout color unless one of the
                // branches below sets it.
                weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
                monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
                dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));

                // Comparison ignores case. An empty keyword matches none of the branches, so
                // nothing is recolored blue on the first opening or after refresh.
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
                // Shown before the option rows are looked up; findViewById works here because the
                // content view was already set above.
                timeBottomSheetDialog.show();

                LinearLayout allTimeLayout = (LinearLayout) timeBottomSheetDialog.findViewById(R.id.all_time_layout);
                LinearLayout monthLayout = (LinearLayout) timeBottomSheetDialog.findViewById(R.id.month_layout);
                LinearLayout weekLayout = (LinearLayout) timeBottomSheetDialog.findViewById(R.id.Week_layout);
                LinearLayout dateRangeLayout = (LinearLayout) timeBottomSheetDialog.findViewById(R.id.date_range_layout);

                // All four rows share CommonClickListener, which tells them apart by view id.
                allTimeLayout.setOnClickListener(new CommonClickListener());
                monthLayout.setOnClickListener(new CommonClickListener());
                weekLayout.setOnClickListener(new CommonClickListener());
                dateRangeLayout.setOnClickListener(new CommonClickListener());
            }
        });


        binding.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap, like the time sheet.
                assetsOrgOptionBottomSheetDialog = new BottomSheetDialog(getActivity());
                assetsOrgOptionBottomSheetDialog.setContentView(R.layout.assets_organization_option_layout);
                assetsOrgOptionBottomSheetDialog.setCancelable(true);

                assetsOrgOptionBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                        bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour;
                        newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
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

                TextView orgaText = (TextView) assetsOrgOptionBottomSheetDialog.findViewById(R.id.ogra_text);
                CardView orgaCardView = (CardView) assetsOrgOptionBottomSheetDialog.findViewById(R.id.orga_cardView);
                ImageView organisationImage = (ImageView) assetsOrgOptionBottomSheetDialog.findViewById(R.id.organisationview);

                // The organization option is always drawn as the active one, since this is the
                // organization screen.
                orgaText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                orgaCardView.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background_all_circular_corner));
                organisationImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));


                assetsOrgOptionBottomSheetDialog.show();

                LinearLayout assetsLayout = (LinearLayout) assetsOrgOptionBottomSheetDialog.findViewById(R.id.assets_Layout);
                LinearLayout orgaLayout = (LinearLayout) assetsOrgOptionBottomSheetDialog.findViewById(R.id.orga_Layout);

                // These rows share CommonClickListener with the time options; the assets and
                // organization cases fall through into the all-time reset.
                assetsLayout.setOnClickListener(new CommonClickListener());
                orgaLayout.setOnClickListener(new CommonClickListener());
            }
        });

    }

    /**
     * Handles taps from both the time sheet and the view-options sheet. It first closes the time
     * sheet and dims three of the four options, then each case updates the labels, stores the
     * keyword and calls organizationQuery, which does not open a progress dialog on its own.
     */
    class CommonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Runs for every id, including taps that come from the view-options sheet.
            timeBottomSheetDialog.cancel();

            TextView allTimeText = (TextView) timeBottomSheetDialog.findViewById(R.id.all_time_text);
            TextView monthText = (TextView) timeBottomSheetDialog.findViewById(R.id.month_text);
            TextView weekText = (TextView) timeBottomSheetDialog.findViewById(R.id.week_text);
            TextView dateRangeText = (TextView) timeBottomSheetDialog.findViewById(R.id.date_range_text);
            // Views on the reusable date-range sheet; choosing a fixed period puts them back to
            // the placeholder and dimmed state.
            TextView fromUploadedDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
            TextView toUploadedDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
            ImageView refreshButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.refresh);
            ImageView checkButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.check);

            weekText.setTextColor(getActivity().getResources().getColor(R.color.black));
            monthText.setTextColor(getActivity().getResources().getColor(R.color.black));
            dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.black));

            switch (v.getId()) {
                case R.id.assets_Layout:
                    // Swaps this fragment for AssetsFragement in the container. The flag set below
                    // keeps any later response, including the one sent after the fall-through,
                    // from filling this fragment's list.
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), OrganizationFragement.this);
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new AssetsFragement(), R.id.container);
                    assetsOrgOptionBottomSheetDialog.cancel();
                    isAssetLayout = true;
                    // falls through

                case R.id.orga_Layout:
                    assetsOrgOptionBottomSheetDialog.cancel();
                    // falls through to reset the filter to all time

                case R.id.all_time_layout:
                    // Fixed periods clear rangeText, reset both date labels and dim both buttons.
                    // selectedFromDate, selectedToDate and the two Date bounds are left as they
                    // were, so reopened calendars keep their limits.
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.All_time));
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    selectValueOfTimeRange = Constants.ALL_TIME;
                    // Sends blank start and end values together with the keyword.
                    organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.ALL_TIME);
                    break;

                case R.id.Week_layout:
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Week));
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    weekText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.WEEK;
                    organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.WEEK);
                    break;

                case R.id.month_layout:
                    binding.rangeText.setText("");
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Month));
                    fromUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    toUploadedDate.setText(getActivity().getResources().getString(R.string.Choose_upload_date));
                    refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
                    refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
                    monthText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    selectValueOfTimeRange = Constants.MONTH;
                    organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.MONTH);
                    break;

                case R.id.date_range_layout:
                    // Marks the date-range option and sends a DATE_RANGE query with blank dates at
                    // once; the request carrying real dates comes later from the check button.
                    // rangeText and the date labels are left as they were.
                    binding.timeFilterText.setText(getActivity().getResources().getString(R.string.Date_Range));
                    dateRangeText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    allTimeText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    timeRangeBottomSheetDialog.setCancelable(true);
                    selectValueOfTimeRange = Constants.DATE_RANGE;
                    organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.DATE_RANGE);
                    // Set again on each selection, replacing the listener from the last time.
                    timeRangeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                            bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                            BottomSheetBehavior newFolderCreateUIBehaviour;
                            newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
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

                    // The reused sheet still shows any dates chosen earlier.
                    timeRangeBottomSheetDialog.show();

                    break;
            }
        }
    }

    /**
     * Opens a new calendar sheet per tap. The tapped day is written to the from or the to side
     * depending on which layout opened it, and then checkListener refreshes the buttons and the
     * range text.
     */
    class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BottomSheetDialog calendarBottomSheet = new BottomSheetDialog(getActivity());
            calendarBottomSheet.setContentView(R.layout.calendar_bottomsheet);
            calendarBottomSheet.setCancelable(true);

            calendarBottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    BottomSheetBehavior newFolderCreateUIBehaviour;
                    newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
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

            calendarBottomSheet.show();

            CalendarView calendarView = (CalendarView) calendarBottomSheet.findViewById(R.id.calendar);

            // The from calendar cannot go past the chosen to date and the to calendar cannot go
            // before the chosen from date, which keeps from on or before to. A side with nothing
            // chosen leaves the other calendar unbounded.
            if (v.getId() == R.id.from_calendar) {
                if (dateRangeTo != null) {
                    Calendar calendarRangeTo = Calendar.getInstance();
                    calendarRangeTo.setTime(dateRangeTo);
                    calendarView.setMaximumDate(calendarRangeTo);
                }
            } else {
                if (dateRangeFrom != null) {
                    Calendar calendarRangeFrom = Calendar.getInstance();
                    calendarRangeFrom.setTime(dateRangeFrom);
                    calendarView.setMinimumDate(calendarRangeFrom);
                }
            }

            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {

                    // Days outside the bound are disabled. Tapping one does nothing and the
                    // calendar stays open. The calendar's isEnabled() is true for such a day.
                    if (eventDay.isEnabled())
                        return;


                    // Starts as the calendar's time. The parse below reads the Date's toString
                    // text back with an English-locale pattern; if it fails, date keeps this first
                    // value.
                    Date date = eventDay.getCalendar().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
                    try {
                        date = sdf.parse(eventDay.getCalendar().getTime().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Closed before the labels change, so the date-range sheet below is in view
                    // again.
                    calendarBottomSheet.cancel();
                    TextView fromDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
                    TextView toDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
                    // v is the from or to layout captured from the outer onClick, not the
                    // calendar.
                    switch (v.getId()) {
                        case R.id.from_calendar:
                            // The label uses a long default-locale form, the API string uses
                            // yyyy-MM-dd, and the Date is kept to bound the opposite calendar.
                            fromDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedFromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeFrom = date;
                            break;

                        case R.id.to_calendar:
                            toDate.setText(new SimpleDateFormat("dd MMMM,yyyy").format(date));
                            selectedToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                            dateRangeTo = date;
                            break;
                    }
                    // Recolors the buttons and, once both sides are chosen, writes the range text.
                    checkListener();

                }
            });
        }
    }

    /**
     * Decides from the label text alone whether both dates are chosen. Only then does it highlight
     * refresh and check in blue with white icons and write the range into rangeText.
     */
    private void checkListener() {
        TextView fromDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.from_uploaded_date);
        TextView toDate = (TextView) timeRangeBottomSheetDialog.findViewById(R.id.to_uploaded_date);
        ImageView checkButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.check);
        ImageView refreshButton = (ImageView) timeRangeBottomSheetDialog.findViewById(R.id.refresh);

        if (fromDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date)) || toDate.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.Choose_upload_date))) {
            checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
            refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.lightBlue)));
            refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.black)));
        } else {
            checkButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            checkButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));
            refreshButton.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.blue)));
            refreshButton.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.white)));

            // Re-parses the stored yyyy-MM-dd strings so they can be shown as dd-MM-yyyy; if a
            // parse fails, that Date stays null.
            Date fromDateT = null, toDateT = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                fromDateT = sdf.parse(selectedFromDate);
                toDateT = sdf.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The shown text is the from date, the localized To string and the to date, separated
            // by single spaces.
            binding.rangeText.setText(new SimpleDateFormat("dd-MM-yyyy").format(fromDateT) + " " + getActivity().getResources().getString(R.string.To) + " " + new SimpleDateFormat("dd-MM-yyyy").format(toDateT));
        }
    }

    /**
     * Opens the progress dialog, then maps the stored keyword to a request; only the toggle calls
     * it.
     */
    private void organizationQueryForTimeRange() {
        CommonUtils.openDialog(getActivity());
        if (selectValueOfTimeRange.equals(Constants.DATE_RANGE)) {
            // The dates can still be "" if none were chosen since the range was selected.
            organizationQuery(selectedFromDate, selectedToDate, selectValueOfTimeRange);
        } else if (selectValueOfTimeRange.equals(Constants.BLANK_STRING)) {
            // An empty keyword (first load or after refresh) is sent as ALL_TIME, matching the
            // first request in onViewCreated.
            organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, Constants.ALL_TIME);
        } else {
            organizationQuery(Constants.BLANK_STRING, Constants.BLANK_STRING, selectValueOfTimeRange);
        }
    }

    /**
     * The single place that picks the endpoint from isDepartmentQuery. Each call gets a new
     * OrganizationQueryResponse, which closes the progress dialog whether the request succeeds or
     * fails.
     */
    private void organizationQuery(String startTime, String endTime, String timeRange) {
        if (isDepartmentQuery) {
            ApiUtils.departmentWiseCountQuery(getActivity(), startTime, endTime, timeRange, new OrganizationQueryResponse(getActivity()));
        } else {
            ApiUtils.designationWiseCountQuery(getActivity(), startTime, endTime, timeRange, new OrganizationQueryResponse(getActivity()));
        }
    }

    /**
     * Turns a count response into the list. It uses the mode flag as it stands when the response
     * arrives, not when the request was sent.
     */
    class OrganizationQueryResponse extends APICallback<JsonObject> {


        public OrganizationQueryResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Closed first, so the dialog goes away even if the parsing below fails.
            CommonUtils.closeDialog(getActivity());
            JSONArray resultOfJsonArray = null;
            List<JSONObject> arrayList = new ArrayList<>();
            int totalUser = 0;
            try {
                // The Gson JsonObject is turned back into text and parsed again with org.json.
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // optJSONArray gives null when "data" is missing or is not an array. The list then
                // stays empty, the total stays 0, and an empty adapter is still set.
                resultOfJsonArray = jsonObject.optJSONArray("data");
                if (resultOfJsonArray != null) {
                    for (int i = 0; i < resultOfJsonArray.length(); i++) {
                        arrayList.add(resultOfJsonArray.getJSONObject(i));
                        // In designation mode each element's "count" is added, in department mode
                        // its "asset_count"; a missing key adds 0 through optInt. For example,
                        // count values 3 and 5 give a total of 8.
                        totalUser += !isDepartmentQuery ? resultOfJsonArray.optJSONObject(i).optInt("count") : resultOfJsonArray.optJSONObject(i).optInt("asset_count");
                    }
                }

                // Skipped once the assets screen has taken over or the view is gone. Each response
                // builds a new adapter and layout manager rather than updating the old ones.
                if (!isAssetLayout && getView() != null) {
                    UserListAdapter userListAdapter = new UserListAdapter(getActivity(), arrayList, totalUser, getFragmentManager(), toggleData);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycleview);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setAdapter(userListAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Only the progress dialog is closed; the list keeps whatever it last showed.
            CommonUtils.closeDialog(getActivity());
        }
    }
}
