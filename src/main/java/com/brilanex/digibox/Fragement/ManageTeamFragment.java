/*
 * Landing screen for team management that shows department and user counts and opens the
 * department or user screens. It requests the dashboard user list when the view is created and
 * again on each Constants.BROADCAST_ACTION broadcast. The callback writes "departmentCount" and
 * "usersCount" into the two labels. The receiver lives from onViewCreated until onDestroyView.
 */
package com.brilanex.digibox.Fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.ManageTeamFragmentBindingImpl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageTeamFragment extends Fragment {

    private ManageTeamFragmentBindingImpl binding;
    private EditText departmentName;
    /**
     * Set to null after it is unregistered, so a repeated onDestroyView does not unregister it
     * twice.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.manage_team_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView back = view.findViewById(R.id.back);
        LinearLayout department = view.findViewById(R.id.department);
        LinearLayout user_name = view.findViewById(R.id.users_name);

        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);

        ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));

        department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity and fragment manager on; the department screen forwards them
                // when it opens its add screen.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ManageTeamDepartmentFragment(getActivity(), getFragmentManager()), R.id.container);
            }
        });

        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ManageTeamUsersFragment(getActivity(), getFragmentManager()), R.id.container);
            }
        });


        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast on this action refreshes the counts, for example after a
                // department is added on another screen.
                ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));
            }
        };

        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_ACTION));
    }

    @Override
    public void onDestroyView() {
        // getActivity() is null once the fragment is detached; in that case unregistering is
        // skipped.
        if (broadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroyView();
    }

    class DashBoardUserListResponse extends APICallback<JsonObject> {

        public DashBoardUserListResponse(Context context) {
            super(context);
        }

        protected void onSuccessfullResponse(Response<JsonObject> jsonObjectResponse) throws JSONException {
            // The Gson object is turned into text and parsed again with org.json; a JSONException
            // goes back to the caller.
            JSONObject jsonObject = new JSONObject(jsonObjectResponse.body().toString());

            // A response can arrive after the fragment is detached, and then the labels are left
            // untouched.
            if (getActivity() != null) {
                // optInt gives 0 for a missing key. For example, {"departmentCount":4} shows 4
                // followed by the departments_added text, and the users label shows 0.
                binding.assetCountDepartment.setText(jsonObject.optInt("departmentCount") + " " + getActivity().getResources().getString(R.string.departments_added));
                binding.assetCountUsers.setText(jsonObject.optInt("usersCount") + " " + getActivity().getResources().getString(R.string.users_added));
            }
        }

        /**
         * On failure the labels keep their previous text.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
    }

}
