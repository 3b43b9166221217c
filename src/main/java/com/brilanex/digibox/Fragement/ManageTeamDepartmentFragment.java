/*
 * Shows a searchable list of departments and briefly highlights one just added. When the view is
 * created it opens a dialog and requests the dashboard user list. DashBoardUserListResponse turns
 * "department_data" into JSONObjects, sets "new_created" on rows whose name equals
 * createdDepartmentName, and installs a new adapter that reuses any search text already typed. A
 * broadcast on Constants.BROADCAST_ACTION can carry a department name, which is stored before the
 * list reloads; three seconds later the name is cleared and the list reloads again without the
 * mark. Search typing filters the adapter and, after a delay, updates the search field's icons.
 */
package com.brilanex.digibox.Fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.ManageTeamDepartmentCardDesignAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.ManageTeamDepartmentFragmentBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageTeamDepartmentFragment extends Fragment {

    private ManageTeamDepartmentFragmentBindingImpl binding;
    private EditText departmentName;
    private Context context;
    private FragmentManager fragmentManager;
    private ManageTeamDepartmentCardDesignAdapter manageTeamDepartmentCardDesignAdapter;

    private List<JSONObject> departmentDataList;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Log tag, taken from the runtime class name.
     */
    private String TAG = getClass().getName();

    private Runnable runnable;
    /**
     * One handler runs both the delayed icon update and the delayed reload, so onDestroy can
     * cancel both with a single call.
     */
    private Handler handler;

    /**
     * Name reported by the last broadcast; while it is non-empty, matching rows get "new_created"
     * set to true.
     */
    private String createdDepartmentName = "";

    /**
     * The context and manager are kept only so they can be passed to DepartmentFragment when a
     * department is added; the no-argument constructor leaves both null.
     */
    public ManageTeamDepartmentFragment(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public ManageTeamDepartmentFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.manage_team_department_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is closed by the callback's success, failure and error handlers alike.
        CommonUtils.openDialog(getActivity());
        ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));

        ImageView back = view.findViewById(R.id.back);

        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Spaces are stripped before the check, so a field holding only "  " counts as
                // empty and shows just the search icon, while "ab" also gets the clear icon on the
                // right and shows clearText.
                if (!binding.search.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    binding.search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, ContextCompat.getDrawable(getActivity(), R.drawable.clear), null);
                    binding.clearText.setVisibility(android.view.View.VISIBLE);
                } else {
                    binding.search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, null, null);
                }
            }
        };

        binding.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Each keystroke posts another run. The runnable reads the field when it runs, so
                // it always uses the newest text.
                handler.postDelayed(runnable, 500);


                // The adapter stays null until the first response arrives, so text typed before
                // then is only applied when the response reuses it.
                if (manageTeamDepartmentCardDesignAdapter != null) {
                    manageTeamDepartmentCardDesignAdapter.getFilter().filter(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.addDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the department screen in add mode, with the add_department string and two
                // empty strings as arguments.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new DepartmentFragment(context, fragmentManager, getActivity().getResources().getString(R.string.add_department), "", ""), R.id.container);

            }
        });

        binding.search.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the right-hand (clear) drawable empties the search field
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The tap counts only when its X lies at or past the start of the right
                    // padding, where the clear icon is drawn.
                    if (event.getRawX() >= (binding.search.getRight() - binding.search.getTotalPaddingRight())) {

                        CommonUtils.hideKeyboardFrom(getActivity(), v);

                        binding.search.getText().clear();

                        binding.clearText.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the EditText still handle the touch as usual, for cursor
                // and focus.
                return false;
            }
        });

        binding.clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                binding.search.getText().clear();

                binding.clearText.setVisibility(View.GONE);

                binding.search.clearFocus();

                binding.search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, null, null);

            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is absent, the list reloads without marking anything. Bad JSON or a
                // missing "departmentName" is logged, and the previous name is kept.
                String newCreatedName = intent.getStringExtra(Intent.ACTION_ATTACH_DATA);

                if (newCreatedName != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(newCreatedName);
                        createdDepartmentName = jsonObject.getString("departmentName");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));
            }
        };

        // This registration is undone in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops pending icon updates and any pending 3-second reload, so neither runs after
            // the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        // unregisterReceiver throws if the receiver is not registered, and getActivity() can be
        // null by this point; both cases are only logged.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        super.onDestroy();
    }

    /**
     * An inner class, so it reads and writes the fragment's binding, handler and
     * createdDepartmentName directly.
     */
    class DashBoardUserListResponse extends APICallback<JsonObject> {

        public DashBoardUserListResponse(Context context) {
            super(context);
        }

        protected void onSuccessfullResponse(Response<JsonObject> jsonObjectResponse) throws JSONException {
            // The dialog is closed before parsing, so it closes even when parsing throws.
            CommonUtils.closeDialog(getActivity());
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectResponse.body().toString());
                // getJSONArray throws if "department_data" is missing, and the catch below then
                // leaves the current list on screen.
                JSONArray deptJsonArray = jsonObject.getJSONArray("department_data");

                List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
                List<String> newCreatedDeptNameList = new ArrayList<>();
                if (deptJsonArray != null) {
                    for (int i = 0; i < deptJsonArray.length(); i++) {
                        JSONObject deptObj = deptJsonArray.optJSONObject(i);
                        // For example, if createdDepartmentName is "Sales", only rows whose name
                        // is exactly "Sales" get true; all other rows get false.
                        deptObj.put("new_created", createdDepartmentName.equals(deptObj.optString("name")));
                        jsonObjects.add(deptObj);
                    }
                }

                // A new adapter is built for each response instead of updating the old one, which
                // resets the list's contents.
                manageTeamDepartmentCardDesignAdapter = new ManageTeamDepartmentCardDesignAdapter(getActivity(), getFragmentManager(), jsonObjects);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

                binding.recycleview.setLayoutManager(layoutManager);
                binding.recycleview.setAdapter(manageTeamDepartmentCardDesignAdapter);

                // A new adapter starts unfiltered, so any text already in the search field is
                // applied again.
                if (!binding.search.getText().toString().equalsIgnoreCase("")) {
                    manageTeamDepartmentCardDesignAdapter.getFilter().filter(binding.search.getText().toString());
                }

                // Reload after a delay so the "new_created" highlight is cleared
                if (!createdDepartmentName.equalsIgnoreCase("")) {
                    // After 3000 ms the name is cleared and the list reloads, so every row comes
                    // back with "new_created" false. That reload sees an empty name and schedules
                    // nothing more.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createdDepartmentName = "";
                            ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));
                        }
                    }, 3000);
                }

            } catch (Exception e) {
                // Parse failures are logged at debug level, and the list keeps whatever it showed
                // before.
                Log.d(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure only closes the dialog; the list is left as it was.
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> jsonObjectResponse) throws JSONException {
            // The base class handles the error response first, then the dialog is closed.
            super.onErrorResponse(jsonObjectResponse);
            CommonUtils.closeDialog(getActivity());
        }
    }
}
