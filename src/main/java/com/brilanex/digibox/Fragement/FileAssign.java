/*
 * Assigns one file to a user chosen by email search. On view creation it lists the users already
 * assigned to the file; typing in the email field waits 500 ms after the last change and then runs
 * a search, and clearing the field lists the assigned users again. Tapping a result stores it as
 * the selected user and copies its email into the field. Tapping done sends that user to the
 * server, and on success the field is cleared, which triggers the assigned-user list again through
 * the same text watcher. The listing, the search and the assignment all go through
 * ApiUtils.fileAssignedUsers, with different bodies and callbacks.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Adapters.AssignedUserListAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentFileAssignBinding;
import com.brilanex.digibox.listner.AdapterItemClicks;
import com.brilanex.digibox.model.AssignedUserDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is its own click listener for the done icon, its own watcher for the email field,
 * and its own item-click target for the user adapter.
 */
public class FileAssign extends Fragment implements View.OnClickListener, TextWatcher, AdapterItemClicks {
    private FragmentFileAssignBinding binding;
    private String TAG = getClass().getName();
    private String fileId;
    private String folderId;
    /**
     * Created with the fragment and shared by the watcher methods, which post and remove
     * searchRunnable on it to debounce typing.
     */
    private Handler handler = new Handler();
    /**
     * Set only by an adapter item click; while it is null the done button does nothing.
     */
    private AssignedUserDataModel selectedUser = null;

    public static FileAssign newInstance(String fileId, String folderId) {
        FileAssign f = new FileAssign();
        Bundle args = new Bundle();
        args.putString("file_id", fileId);
        args.putString("folder_id", folderId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null, and every request then carries null ids.
        if (getArguments() != null) {
            fileId = getArguments().getString("file_id");
            folderId = getArguments().getString("folder_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_assign, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.ivAssignDone.setOnClickListener(this);
        binding.etEmail.addTextChangedListener(this);
        // The first listing runs before the user types anything, so the list starts with the
        // current assignees.
        callAssignedUser();
    }

    /**
     * Request body for the listing, holding only the file id, e.g. {"file_id": fileId}.
     */
    private void callAssignedUser() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_id", fileId);
        ApiUtils.fileAssignedUsers(getActivity(), jsonObject, new FileAssignedUsersResponse(getActivity()));
    }

    private void callSearchUser() {
        JsonObject jsonObject = new JsonObject();
        // The search body uses selected_file, selected_folder and usersearch instead of file_id.
        // It goes to the same endpoint as the listing, with its own response handler.
        jsonObject.addProperty("selected_file", fileId);
        jsonObject.addProperty("selected_folder", folderId);
        // The current field text is read when the runnable fires, so it holds the last typed text,
        // not the text present when the search was scheduled.
        jsonObject.addProperty("usersearch", binding.etEmail.getText().toString());
        ApiUtils.fileAssignedUsers(getActivity(), jsonObject, new UserEmailSearchResponse(getActivity()));
    }

    @Override
    public void onClick(View v) {
        if(v == binding.ivAssignDone) {
            //assign api call
            JsonObject jsonObject1 = new JsonObject();
            // Nothing is sent until a user has been picked from a list.
            if (selectedUser == null) {
                return;
            }
            jsonObject1.addProperty("id", selectedUser.getId());
            jsonObject1.addProperty("fname", selectedUser.getName());
            // lname is sent as the four-letter string "null", not as a JSON null.
            jsonObject1.addProperty("lname", "null");
            jsonObject1.addProperty("email", selectedUser.getEmail());
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonObject1);
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("user_details", jsonArray);
            // The assignment body uses file_selected and folder_session, a third set of key names
            // for the same endpoint.
            jsonObject.addProperty("file_selected", fileId);
            jsonObject.addProperty("folder_session", folderId);
            ApiUtils.fileAssignedUsers(getActivity(), jsonObject, new FileAssignedToUser(getActivity()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Removing the pending search before every edit means only the last edit in a burst
        // schedules a search.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input shows the assigned users again; otherwise search after a short pause
        if(s.length() == 0) {
            callAssignedUser();
        } else {
            // Example: typing "ab" quickly cancels the search for "a", so one search runs 500 ms
            // after "b".
            handler.postDelayed(searchRunnable, 500);
        }
    }

    /**
     * Declared as a field so the same instance can be posted and removed by identity.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            callSearchUser();
        }
    };

    private class FileAssignedUsersResponse extends APICallback<JsonObject> {
        public FileAssignedUsersResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // Listing results come from the "data" array; a missing array makes the loop
                // throw, and the error is logged.
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                List<AssignedUserDataModel> assignedUserDataModelList = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    AssignedUserDataModel assignedUserDataModel = new AssignedUserDataModel();
                    // Listing entries get an image URL but no id, so picking one of them gives a
                    // selected user without a server id.
                    assignedUserDataModel.setImageUrl(Constants.IMAGE_BASE_URL + jsonArray.optJSONObject(i).optString("image_path"));
                    assignedUserDataModel.setName(jsonArray.optJSONObject(i).optString("fname"));
                    assignedUserDataModel.setEmail(jsonArray.optJSONObject(i).optString("email"));
                    assignedUserDataModelList.add(assignedUserDataModel);
                }
                // Each response builds a new adapter, replacing whatever list was shown before.
                AssignedUserListAdapter adapter = new AssignedUserListAdapter(getActivity(), assignedUserDataModelList,true, FileAssign.this);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
                binding.recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                Log.e(TAG,"Error in assigned users api",e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG,"Failure in assigned users api",t);
        }
    }

    private class UserEmailSearchResponse extends APICallback<JsonObject> {
        public UserEmailSearchResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(response.body().toString());
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                List<AssignedUserDataModel> assignedUserDataModelList = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    AssignedUserDataModel assignedUserDataModel = new AssignedUserDataModel();
                    assignedUserDataModel.setName(jsonArray.optJSONObject(i).optString("fname"));
                    // Search results carry the id, and optLong gives 0 when "id" is absent; they
                    // have no image URL.
                    assignedUserDataModel.setId(jsonArray.optJSONObject(i).optLong("id"));
                    assignedUserDataModel.setEmail(jsonArray.optJSONObject(i).optString("email"));
                    assignedUserDataModelList.add(assignedUserDataModel);
                }
                AssignedUserListAdapter adapter = new AssignedUserListAdapter(getActivity(), assignedUserDataModelList,true, FileAssign.this);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
                binding.recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                Log.e(TAG,"Error in users search api",e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Log.e(TAG,"Failure in users search api",t);
        }
    }

    @Override
    public void onClick(int position) {

    }

    @Override
    public void onClick(int position, Object data) {
        // The item data is cast to AssignedUserDataModel, so the adapter has to pass that type.
        selectedUser = (AssignedUserDataModel) data;
        // setText fires this fragment's text watcher, so a search for the picked email is
        // scheduled 500 ms later.
        binding.etEmail.setText(selectedUser.getEmail());
    }

    private class FileAssignedToUser extends APICallback<JsonObject> {

        public FileAssignedToUser(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                // Clearing the field runs afterTextChanged with length 0, which reloads the
                // assigned users and shows the new assignee; selectedUser is kept, so another tap
                // on done sends the same user again.
                binding.etEmail.setText("");
                Toast.makeText(getActivity(), "Assigned Successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(TAG,"Error in file assign to user api",e);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // On failure only a log line is written, and the field keeps the picked email.
            Log.e(TAG,"Failure in file assign to user api",t);
        }
    }
}
