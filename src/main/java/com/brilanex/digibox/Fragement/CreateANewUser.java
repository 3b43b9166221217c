/*
 * Shows a form that creates a user account or, when built with an existing user's JSON, edits one,
 * and sends the result to the server through ApiUtils. When the view is created it requests the
 * department and role lists. Their callbacks fill name-to-id maps and build tappable rows inside
 * bottom sheets made in advance, while a fixed MB/GB/TB list fills the size sheet. Typing in a
 * field or picking a row posts a delayed check that recolors the submit button once every required
 * field and selection is present. Submit repeats that check and then calls addUser or updateUser
 * with the selected* strings the sheets have set. A broadcast goes out when the fragment stops and
 * again when it is destroyed.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentCreateANewUserBinding;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class CreateANewUser extends Fragment {

    /**
     * Main-thread handler that runs runnable, the form completeness check, half a second after
     * each edit or pick; onDestroy removes any runs still pending.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * The three selector sheets are built once in onViewCreated and reused on every tap; the
     * department and role sheets get their rows only when the matching list response arrives.
     */
    private BottomSheetDialog departmentbottomsheetdialog;
    private BottomSheetDialog rolebottomsheetdialog;
    private BottomSheetDialog memorysizeBottomSheetDialog;
    /**
     * The chosen ids and unit, kept as strings; an empty string means nothing has been chosen yet
     * and blocks submit. selectedUnit is lowercased when picked from the size sheet but copied as
     * stored when editing.
     */
    private String selectedDepartmentId="";
    private String selectedUnit="";
    private String selectedRoleId = "";
    private FragmentCreateANewUserBinding binding;
    /**
     * Role names in server order, plus maps from role name to numeric id and back;
     * RoleListResponse rebuilds all three from scratch.
     */
    private List roleList;
    private Map  roleNameIdMap;
    private Map  roleIdNameMap;
    /**
     * Insertion-ordered maps from department name to id and from id to name. If a name appears
     * twice, put keeps only the last id for it.
     */
    private Map departmentMap;
    private Map departmentIdNameMap;
    /**
     * Set when an add request is sent, and never for updates; onDestroy reads it to decide which
     * broadcast to send.
     */
    private boolean isUserCreated = false;
    private Date dateRange=null;
    /**
     * Non-null means edit mode: the user's JSON, which prefills the form and makes submit call
     * updateUser.
     */
    private JSONObject userDetails;

    /**
     * Used for create mode and when the framework re-creates the fragment; in the second case edit
     * data comes back from the saved state in onCreate.
     */
    public CreateANewUser() {
    }

    /**
     * Edit-mode constructor; the JSON is kept as given and read in onViewCreated.
     */
    public CreateANewUser(JSONObject userDetails)
    {
        this.userDetails = userDetails;

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores edit mode after re-creation from the text saved in onSaveInstanceState; if that
        // text fails to parse, userDetails stays null and the form opens in create mode.
        if (savedInstanceState != null && savedInstanceState.getString("userDetails") != null) {
            try {
                userDetails = new JSONObject(savedInstanceState.getString("userDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userDetails != null) {
            // Stored as JSON text because a Bundle has no slot for a JSONObject.
            outState.putString("userDetails", userDetails.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through data binding and not attached to the container; the fragment manager
        // attaches the returned root.
        binding=DataBindingUtil.inflate(inflater, R.layout.fragment_create_a_new_user, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "already exists" notice stays hidden until AddUserResponse gets the duplicate-email
        // message.
        binding.exist.setVisibility(View.GONE);
        departmentMap = new LinkedHashMap();
        departmentIdNameMap = new LinkedHashMap();

        // Resize the window for the keyboard so that lower fields and the submit button can still
        // be scrolled to.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Units for the size sheet, uppercased from the mb, gb and tb string resources; a picked
        // unit is stored lowercased in selectedUnit.
        List units=new LinkedList<>();
        units.add(getActivity().getResources().getString(R.string.mb).toUpperCase());
        units.add(getActivity().getResources().getString(R.string.gb).toUpperCase());
        units.add(getActivity().getResources().getString(R.string.tb).toUpperCase());
        // Both requests start while the rest of the screen is still being set up. Their handlers
        // write departmentMap and look up layouts inside the role and department dialogs created
        // just below, so those must exist before any reply is handled.
        ApiUtils.dashboardUserList(getActivity(),new DashBoardUserListResponse(getActivity()));
        ApiUtils.roleList(getActivity(),new RoleListResponse(getActivity()));
        memorysizeBottomSheetDialog = new BottomSheetDialog(getActivity());
        memorysizeBottomSheetDialog.setContentView(R.layout.memory_size);
        LinearLayout layout = memorysizeBottomSheetDialog.findViewById(R.id.memory_main_layout);
        createDynamicSizeList(units,layout);
        rolebottomsheetdialog = new BottomSheetDialog(getActivity());
        rolebottomsheetdialog.setContentView(R.layout.role_select);
        departmentbottomsheetdialog = new BottomSheetDialog(getActivity());
        departmentbottomsheetdialog.setContentView(R.layout.department_select);
        if(userDetails!=null)
        {
            binding.header.setText(getActivity().getResources().getString(R.string.Edit_user));
            String unitName = userDetails.optString("storage_unit");
            String department = String.valueOf(userDetails.optInt("department_id"));
            String role = String.valueOf( userDetails.optInt("role"));
            binding.name.setText(userDetails.optString("fname"));
            binding.email.setText(userDetails.optString("email"));
            // The email cannot be changed in edit mode, so updateUser always receives the email as
            // loaded from userDetails.
            binding.email.setEnabled(false);
            binding.password.setText(userDetails.optString("visible_password"));
            binding.mobile.setText(userDetails.optString("mobile"));
            String orignalDateStayUnchanged = userDetails.optString("user_end_date");
            // The stored end date is a date-time in the pattern yyyy-MM-dd'T'HH:mm:ss. Only its
            // date part is shown, reformatted as yyyy-MM-dd. If the text does not match that
            // pattern, the date field keeps its layout text.
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                Date date = df2.parse(orignalDateStayUnchanged);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String   selectedDate = formatter.format(date);
                binding.dateText.setText(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            binding.designation.setText(userDetails.optString("designation"));
            // Prefilled selections let an unchanged edit pass the submit check; optInt turns a
            // missing role or department_id into 0, and "0" counts as chosen.
            selectedRoleId = String.valueOf(userDetails.optInt("role"));
            selectedDepartmentId = String.valueOf(userDetails.optInt("department_id"));
            selectedUnit = userDetails.optString("storage_unit");
            binding.fileSize.setText(selectedUnit);
            // Only the numeric size from CommonUtils goes into the amount field, and the unit
            // beside it comes from storage_unit. Double.parseDouble throws if
            // total_storage_allowed is missing or not a number.
            CommonUtils.Storage storageSize=
                    CommonUtils.getDifferentFileSizeFormat(getActivity(),Double.parseDouble(userDetails.optString("total_storage_allowed")));
            binding.storageAmount.setText(String.valueOf(storageSize.getSize()));
        }else
        {
            binding.header.setText(getActivity().getResources().getString(R.string.Create_new_user));
            binding.email.setEnabled(true);
        }

        // One listener class serves all three selector rows and picks which sheet to open from the
        // id of the clicked view.
        binding.roleLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
        binding.departmentLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
        binding.sizeLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
        binding.dateLayout.setOnClickListener(new CalendarClickListener());

        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; the removal still leads to the broadcasts in onStop and
                // onDestroy.
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()),CreateANewUser.this);
            }
        });
        binding.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refuses to submit unless every text field holds something other than spaces and
                // a department, a unit and a role are all chosen. Only the space character is
                // stripped, so a name of three spaces counts as empty but a tab does not. Nothing
                // is shown to the user when this returns.
                if(binding.name.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        binding.email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        binding.mobile.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        binding.password.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        binding.storageAmount.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        selectedDepartmentId.equalsIgnoreCase("")||
                        binding.designation.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        selectedUnit.equalsIgnoreCase("")||
                        selectedRoleId.equalsIgnoreCase(""))
                {
                    return;
                }


                    // The progress dialog opened here is closed by AddUserResponse on success or
                    // on network failure.
                    CommonUtils.openDialog(getContext());
                    String selectedDate ;
                    // When no date was picked, the field still shows the select_date prompt. That
                    // prompt must not be sent as a date, so the fixed Unix-epoch date is sent in
                    // its place.
                    if(binding.dateText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.select_date)))
                    {
                        selectedDate= "1970-01-01";
                    }else
                    {
                        selectedDate=binding.dateText.getText().toString();
                    }

                    // Create and update take the same arguments in the same order and share one
                    // response handler; only create sets isUserCreated.
                    if(userDetails==null) {
                        isUserCreated=true;
                        ApiUtils.addUser(getActivity(), binding.name.getText().toString(), binding.email.getText().toString(), selectedDepartmentId,
                               selectedRoleId, binding.mobile.getText().toString(), binding.password.getText().toString(),
                               binding.storageAmount.getText().toString(), binding.designation.getText().toString(), selectedDate, selectedUnit,
                                new AddUserResponse(getActivity()));
                    }else
                    {
                        ApiUtils.updateUser(getActivity(), binding.name.getText().toString(), binding.email.getText().toString(), selectedDepartmentId,
                                selectedRoleId, binding.mobile.getText().toString(), binding.password.getText().toString(),
                               binding.storageAmount.getText().toString(), binding.designation.getText().toString(), selectedDate, selectedUnit,
                                new AddUserResponse(getActivity()));
                    }




            }
        });


        // These watchers are added after the edit-mode prefill, so filling the fields does not
        // post checks. handler is assigned just below; no text changes in between, so no watcher
        // fires while it is null.
        binding.name.addTextChangedListener( new CommonTextWatcher());
        binding.email.addTextChangedListener( new CommonTextWatcher());
        binding.designation.addTextChangedListener( new CommonTextWatcher());
        binding.mobile.addTextChangedListener( new CommonTextWatcher());
        binding.password.addTextChangedListener( new CommonTextWatcher());
        binding.storageAmount.addTextChangedListener( new CommonTextWatcher());
        handler = new Handler();
        // Runs the same test as submit but only restyles the button: light background and black
        // text while anything is missing, blue background and white text once everything is
        // present. Each post is a separate run, so quick typing queues several, each ending in the
        // same state.
        runnable = new Runnable() {
            @Override
            public void run() {

                if(binding.name.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        binding.email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        binding.mobile.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        binding.password.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        binding.storageAmount.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")||
                        selectedDepartmentId.equalsIgnoreCase("")||
                        binding.designation.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") ||
                        selectedUnit.equalsIgnoreCase("")||
                        selectedRoleId.equalsIgnoreCase(""))
                {
                    binding.submit.setBackgroundResource(R.drawable.light_blue_backgroud_button);
                    binding.submit.setTextColor(getActivity().getResources().getColor(R.color.black));
                    return;

                }else
                {
                    binding.submit.setBackgroundResource(R.drawable.blue_background_round);
                    binding.submit.setTextColor(getActivity().getResources().getColor(R.color.white));
                }

            }
        };


    }
    /**
     * For each role name, adds a text row and a 2 px divider to the role sheet. Tapping a row
     * schedules the check, closes the sheet, and stores the role's id by looking up the shown name
     * in roleNameIdMap.
     */
    void createRoleList(List list,LinearLayout layout)
    {
        for(int i=0;i<list.size();i++)
        {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            tv.setText(list.get(i).toString());
            tv.setTextAppearance(getActivity(), R.style.semi_regular);
            tv.setTextSize(14);
            // Case-insensitive match against the current label. In edit mode RoleListResponse sets
            // that label before calling here, so the user's current role shows in blue.
            if(binding.roleText.getText().toString().equalsIgnoreCase(list.get(i).toString()))
            {
                tv.setTextColor(getActivity().getResources().getColor(R.color.blue));
            }else
            {
                tv.setTextColor(getActivity().getResources().getColor(R.color.black));
            }


            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            View view = new View(getActivity());
            view.setLayoutParams(params1);
            view.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            layout.addView(tv);
            layout.addView(view);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(runnable,500);
                    rolebottomsheetdialog.cancel();
                    // The id is found by name, so two roles with the same name both resolve to the
                    // id stored last in the map.
                    selectedRoleId=roleNameIdMap.get(tv.getText()).toString();
                    binding.roleText.setText(tv.getText());
                }
            });
        }
    }


    /**
     * Builds size rows the same way as role rows, without a highlight. A tap shows the unit as
     * written on the row and stores it lowercased; for example, a row reading GB stores gb.
     */
    void createDynamicSizeList(List list ,LinearLayout layout)
    {
        for(int i=0;i<list.size();i++)
        {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            tv.setText(list.get(i).toString());
            tv.setTextColor(getActivity().getResources().getColor(R.color.black));
            // getDimension returns a pixel value, and setTextSize reads that number as sp.
            tv.setTextSize(getActivity().getResources().getDimension(R.dimen.textSize));
           tv.setTextAppearance(getActivity(), R.style.semi_medium);

            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            View view = new View(getActivity());
            view.setLayoutParams(params1);
            view.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            layout.addView(tv);
            layout.addView(view);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(runnable,500);
                    binding.fileSize.setText(tv.getText());
                    selectedUnit=tv.getText().toString().toLowerCase();
                    memorysizeBottomSheetDialog.cancel();
                }
            });
        }
    }

    /**
     * Builds department rows like the others, with no highlight or text style. A tap stores the
     * matching id from departmentMap as a string, so the id, not the name, is what submit sends.
     */
    void createDynamicDepartmentList(List list ,LinearLayout layout)
    {
        for(int i=0;i<list.size();i++)
        {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            tv.setText(list.get(i).toString());
            tv.setTextColor(getActivity().getResources().getColor(R.color.black));
            tv.setTextSize(getActivity().getResources().getDimension(R.dimen.textSize));

            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            View view = new View(getActivity());
            view.setLayoutParams(params1);
            view.setPadding(0, (int)getActivity().getResources().getDimension(R.dimen.textPadding),0,(int)getActivity().getResources().getDimension(R.dimen.textPadding));
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
            layout.addView(tv);
            layout.addView(view);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(runnable,500);
                    departmentbottomsheetdialog.cancel();
                    binding.departmentText.setText(tv.getText());
                    selectedDepartmentId=departmentMap.get(tv.getText()).toString();

                }
            });
        }
    }

    class BottomSheetBehaviorClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {



            // Each branch sets up its prebuilt sheet and shows it. The show listener is set again
            // on every tap, and each new one replaces the one before.
            if(v.getId() == R.id.size_layout) {

                memorysizeBottomSheetDialog.setCancelable(true);
                memorysizeBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // design_bottom_sheet is the Material container inside a
                        // BottomSheetDialog. Giving it the rounded background and forcing
                        // STATE_EXPANDED makes the sheet open at full height.
                        FrameLayout frameLayout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                        frameLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(frameLayout);
                        newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        // Whenever the sheet settles collapsed it is pushed back to expanded, so
                        // it is either fully open or dismissed, never half open.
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
                memorysizeBottomSheetDialog.show();

            }else if(v.getId() == R.id.role_layout) {

                // Same expand-and-hold setup as the size sheet, applied to the role sheet.
                rolebottomsheetdialog.setCancelable(true);
                rolebottomsheetdialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        FrameLayout frameLayout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                        frameLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(frameLayout);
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
                rolebottomsheetdialog.show();

            }else if(v.getId() == R.id.department_layout) {


                // Same setup again for the department sheet, whose rows exist only once
                // DashBoardUserListResponse has run.
                departmentbottomsheetdialog.setCancelable(true);
                departmentbottomsheetdialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        FrameLayout frameLayout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                        frameLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                        BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(frameLayout);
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
                departmentbottomsheetdialog.show();


            }

        }
    }

    /**
     * Turns the department_data array of the dashboard reply into the department maps, the
     * edit-mode label and the department sheet's rows.
     */
    class DashBoardUserListResponse extends APICallback<JsonObject> {

        public DashBoardUserListResponse(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Cancel or a turn of the screen may have closed this screen before the reply came.
            if (getActivity() == null) {
                return;
            }
            // The Gson body is converted to an org.json object through its JSON text.
            JSONObject userList =new JSONObject(response.body().toString());
                JSONArray jsonArray;
                 List departmentList = new ArrayList();
                jsonArray=userList.getJSONArray("department_data");
                if (jsonArray != null) {
                    // Each entry adds to both maps and to the row list; the opt getters turn a
                    // missing id into 0 and a missing name into an empty string.
                    for (int k=0;k<jsonArray.length();k++){
                        departmentIdNameMap.put(jsonArray.optJSONObject(k).optInt("id"),jsonArray.optJSONObject(k).optString("name"));
                        departmentMap.put(jsonArray.optJSONObject(k).optString("name"),jsonArray.optJSONObject(k).optInt("id") );
                        departmentList.add(jsonArray.optJSONObject(k).optString("name"));
                    }
                }
                // In edit mode the department label is filled once names are known. If the user's
                // id is not among them, the label is left as is, while selectedDepartmentId still
                // holds that id from onViewCreated.
                if(userDetails!=null && departmentIdNameMap!=null && departmentIdNameMap.get(userDetails.optInt("department_id"))!=null) {
                    binding.departmentText.setText(departmentIdNameMap.get(userDetails.optInt("department_id")).toString());
                }
                LinearLayout layout = departmentbottomsheetdialog.findViewById(R.id.outer_layout);
                // Rows are added only now, so a department sheet opened before the reply arrives
                // has no rows.
                createDynamicDepartmentList(departmentList,layout);

        }

        /**
         * A failed request is ignored: the department sheet stays empty, so in create mode no
         * department can be chosen and submit stays blocked.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {


        }
    }

    /**
     * Turns the data array of the role reply into the role list and both role maps, then builds
     * the role sheet's rows.
     */
    class RoleListResponse extends APICallback<JsonObject> {

        public RoleListResponse(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            if (getActivity() == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response.body().toString());
            roleList = new LinkedList();
            roleNameIdMap = new LinkedHashMap();
            roleIdNameMap = new LinkedHashMap();
            JSONArray jsonArray;
            // Unlike the department reply, getString and getInt throw JSONException when an entry
            // lacks role or id, which ends the loop at that entry.
            jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                roleNameIdMap.put(jsonArray.getJSONObject(i).getString("role"),jsonArray.getJSONObject(i).getInt("id") );
                roleIdNameMap.put(jsonArray.getJSONObject(i).getInt("id"),jsonArray.getJSONObject(i).getString("role") );
                roleList.add(jsonArray.getJSONObject(i).getString("role"));
            }
            if(userDetails!=null) {
                // The edit-mode label is set before the rows are built so that createRoleList can
                // highlight the current role.
                binding.roleText.setText(roleIdNameMap.get(userDetails.optInt("role")).toString());
            }
            LinearLayout layout = rolebottomsheetdialog.findViewById(R.id.role_main_layout);
            createRoleList(roleList,layout);


        }

        /**
         * A failed request is ignored, leaving the role sheet without rows.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }
    /**
     * One handler serves both add and update replies; the form's mode is judged from the header
     * text.
     */
    class AddUserResponse extends APICallback<JsonObject> {

        public AddUserResponse(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {


            // Closes the progress dialog, asks for this fragment's removal and hides the keyboard,
            // then reads the body. The toast below still reads the bindings and the activity.
            CommonUtils.closeDialog(getActivity());
            CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()),CreateANewUser.this);
            CommonUtils.hideKeyboardFrom(getActivity(),getView());
            JSONObject jsonObject = new JSONObject(response.body().toString());
            // The header holds Edit_user only in edit mode. An edit shows the server's message,
            // and a create shows the entered name followed by the successfully_added text.
            if(binding.header.getText().toString().equals(getActivity().getResources().getString(R.string.Edit_user)))
            {
                Toast.makeText(getActivity(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
            }else
            {
                Toast.makeText(getActivity(),binding.name.getText().toString()+" "+getActivity().getResources().getString(R.string.successfully_added),Toast.LENGTH_SHORT).show();
            }


        }
        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // After the base handling, the server message is read from the body. A duplicate-email
            // message shows the inline notice and keeps the form open; any other message is shown
            // as a toast.
            super.onErrorResponse(response);
            JSONObject jsonObject = new JSONObject(response.body().toString());
            String message  = jsonObject.optString("message");
            if(message.equalsIgnoreCase(Constants.EMAIL_ALREADY_PRESENT))
            {
                binding.exist.setVisibility(View.VISIBLE);
            }else
            {
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }

        }
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Network failure closes the progress dialog and keeps the form open so the user can
            // submit again.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(),"Could not save user",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new calendar sheet on each tap instead of reusing one, so no day listener or state
     * carries over from an earlier pick.
     */
    class CalendarClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            final BottomSheetDialog calendarBottomSheet =new BottomSheetDialog(getActivity());
            calendarBottomSheet.setContentView(R.layout.calendar_bottomsheet);
            calendarBottomSheet.setCancelable(true);
            calendarBottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    FrameLayout frameLayout = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                    frameLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(frameLayout);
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
            calendarBottomSheet.show();
            // The calendar view is looked up after show() on the newly shown sheet.
            CalendarView calendarView= (CalendarView) calendarBottomSheet.findViewById(R.id.calendar);

            Calendar yesterday = Calendar.getInstance();
            calendarView.setMinimumDate(yesterday);
            yesterday.add(Calendar.DATE, -1);
            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    // The check is scheduled even when the tap is then ignored by the isEnabled
                    // test.
                    handler.postDelayed(runnable,500);
                    if (eventDay.isEnabled())
                        return;

                    // Date.toString() always uses English names, so parse with an English locale
                    SimpleDateFormat smp = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
                    try {
                        // Round-trips the day through Date.toString and the matching pattern, then
                        // keeps only the yyyy-MM-dd date part, which is the text submit sends. The
                        // sheet closes after the attempt whether or not parsing succeeded.
                        Date date = smp.parse((eventDay.getCalendar().getTime() .toString()));
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String   selectedDate = formatter.format(date);
                        binding.dateText.setText(selectedDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendarBottomSheet.cancel();
                }
            });


        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued checks so none of them touches the views after the fragment is gone.
        handler.removeCallbacks(runnable);
        // The payload's username is the current text of the email field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username",binding.email.getText().toString());
        } catch (JSONException e) {
            Log.e(getClass().getName(),e.getMessage(),e);
        }
        // After an add request the broadcast carries the username JSON; after an edit or a plain
        // exit it is sent with no payload.
        if(isUserCreated)
        {
            CommonUtils.sendBroadcast(getActivity(),jsonObject.toString());
        }else
        {
            CommonUtils.sendBroadcast(getActivity());
        }

    }

    /**
     * Every change to a watched field posts the completeness check with a 500 ms delay; the before
     * and after hooks do nothing.
     */
    private class CommonTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            handler.postDelayed(runnable,500);
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }



    }
    @Override
    public void onStop() {
        super.onStop();
        // Sent each time the fragment stops, in addition to the broadcast in onDestroy, so leaving
        // the screen can send two.
        CommonUtils.sendBroadcast(getActivity());
    }

}
