/*
 * Fetches the team's users from the dashboard user-list API, shows them in a RecyclerView and
 * filters them by the search box text. onViewCreated opens a progress dialog, sends the request,
 * wires the add-user, search and clear controls, and registers a receiver on
 * Constants.BROADCAST_ACTION. Each broadcast sends the request again; if it carries JSON with
 * "username", createdUserName is set first. DashBoardUserListResponse builds a new adapter for
 * each reply, flags the matching user with "new_created" and applies the current search text
 * again. While a name is pending, it clears the name three seconds later and sends the request
 * once more, which removes the flag. The handler runs both the search-icon update and that delayed
 * request, and onDestroy cancels both.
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

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.ManageTeamUsersCardAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.ManageTeamUsersFragmentBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ManageTeamUsersFragment extends Fragment {

    private String TAG = getClass().getName();
    private Context context;
    private ManageTeamUsersFragmentBindingImpl binding;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Stays null until the first successful reply, which is why the text watcher checks it. Each
     * later reply puts a new instance here.
     */
    private ManageTeamUsersCardAdapter manageTeamDepartmentCardDesignAdapter;
    private EditText departmentName;
    private FragmentManager fragmentManager;
    private Runnable runnable;
    private Handler handler;
    /**
     * An empty string means no user to flag. The receiver sets it, each reply reads it, and the
     * delayed request resets it to empty.
     */
    private String createdUserName="";

    public ManageTeamUsersFragment() {
    }

    /**
     * Only stores the two values. The no-argument constructor leaves both null.
     */
    public ManageTeamUsersFragment(Context context, FragmentManager fragmentManager) {
        this.context=context;
        this.fragmentManager=fragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding= DataBindingUtil.inflate(inflater, R.layout.manage_team_users_fragment, container, false);
        return binding.getRoot();
    }

        @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommonUtils.setBack(getActivity(), binding.back, this,null,R.id.container);


        // DashBoardUserListResponse closes this dialog on success, on an error response and on
        // failure.
        CommonUtils.openDialog(getActivity());

        ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));

        binding.addUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new CreateANewUser(null), R.id.container);

            }
        });


        /*Shows the clear icon when the search text isn't blank*/
        handler = new Handler();
        // Runs 500 ms after a text change. Only spaces are stripped, so "  " counts as blank and
        // gets just the search drawable, while "  a" also gets the clear drawable on the right and
        // shows clearText.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!binding.search.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    binding.search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, ContextCompat.getDrawable(getActivity(), R.drawable.clear), null);
                    binding.clearText.setVisibility(View.VISIBLE);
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
                // The filter is applied at once, while the icon waits 500 ms. Before the first
                // reply there is no adapter, so the text is applied once the list arrives instead.
                handler.postDelayed(runnable, 500);
                if (manageTeamDepartmentCardDesignAdapter != null) {
                    manageTeamDepartmentCardDesignAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts an ACTION_UP at or past the start of the right compound padding,
                    // where the clear drawable sits, as a tap on that drawable.
                    if (event.getRawX() >= (binding.search.getRight() - binding.search.getTotalPaddingRight())) {
                        CommonUtils.hideKeyboardFrom(getActivity(), v);
                        binding.search.getText().clear();
                        binding.clearText.setVisibility(View.GONE);
                    }
                }

                // Returning false lets the EditText go on handling the touch, so focus and the
                // cursor still work.
                return false;
            }
        });

        // Does the same reset as the drawable tap, and also drops focus and puts back the
        // search-only icon.
        binding.clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.search.getText().clear();
                binding.clearText.setVisibility(View.GONE);
                binding.search.clearFocus();
                binding.search.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.search), null, null, null);
            }
        });



        // Looks for the JSON payload under the Intent.ACTION_ATTACH_DATA extra key. With no extra,
        // or JSON that fails to parse (which is logged), the list is still requested and the
        // pending name is left unchanged.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String Message = intent.getStringExtra(Intent.ACTION_ATTACH_DATA);
                if (Message != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(Message);
                        createdUserName = jsonObject.getString("username");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // No dialog is opened for this request, though the callback still calls
                // closeDialog when it ends.
                ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));             }
        };
        // The receiver is registered on the activity, so it is unregistered through the activity
        // in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Constants.BROADCAST_ACTION));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null drops every pending runnable, so neither the icon update nor the
            // three-second request runs after the fragment is gone.
            handler.removeCallbacksAndMessages(null);
        }
        // Any exception from unregistering, for example when getActivity() returns null or the
        // receiver is no longer registered, is logged and not rethrown.
        try{
            if(broadcastReceiver != null){
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        }catch (Exception err){
            Log.e(TAG,err.getMessage(),err);
        }
        super.onDestroy();
    }


    /**
     * Callback for one user-list request. It is used for the first load, for each broadcast and
     * for the delayed request.
     */
    class DashBoardUserListResponse extends APICallback<JsonObject> {

        public DashBoardUserListResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(final Response<JsonObject> response) throws JSONException {

            CommonUtils.closeDialog(getActivity());
            try {
                // The Gson body is turned back into text and parsed with org.json. If "user_data"
                // is missing, getJSONArray throws; the catch below logs it and the old adapter
                // stays.
                JSONObject responseObject = new JSONObject(response.body().toString());
                List<JSONObject> userListList = new ArrayList<>();

                JSONArray jsonArray = responseObject.getJSONArray("user_data");

                if (jsonArray != null) {
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String username = jsonObject.optString("email");
                        // Case-insensitive match against "email". optString gives "" for a missing
                        // email, so users are only flagged while a name is pending.
                        jsonObject.put("new_created",((!createdUserName.isEmpty() && createdUserName.equalsIgnoreCase(username))?true:false));
                        userListList.add(jsonObject);
                    }

                    // Each reply creates a new adapter, so any filtering applied to the previous
                    // one is lost; the check below applies the search text again.
                    manageTeamDepartmentCardDesignAdapter = new ManageTeamUsersCardAdapter(getActivity(),getFragmentManager(),userListList);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    binding.recycleview.setLayoutManager(mLayoutManager);
                    binding.recycleview.setAdapter(manageTeamDepartmentCardDesignAdapter);
                }



                // This compares the raw text, so a search made only of spaces is still sent to the
                // filter, although the icon runnable treats it as blank.
                if(!binding.search.getText().toString().equalsIgnoreCase("")){
                    manageTeamDepartmentCardDesignAdapter.getFilter().filter(binding.search.getText().toString());
                }

                if(!createdUserName.equalsIgnoreCase("")){

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createdUserName="";
                            ApiUtils.dashboardUserList(getActivity(), new DashBoardUserListResponse(getActivity()));
                        }
                    },3000);

                }



            } catch (Exception err) {
                // Parse errors are logged at debug level only; the dialog was already closed
                // above.
                Log.d(TAG, err.getMessage(), err);
            }

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // The base APICallback handling runs before the dialog is closed.
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // On a transport failure the dialog is closed and the list already shown stays as it
            // is.
            CommonUtils.closeDialog(getActivity());
        }
    }

}
