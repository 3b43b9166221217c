/*
 * Shows a form that either creates a department or renames an existing one, choosing the mode by
 * comparing the heading text with the edit_department string resource. The arguments arrive
 * through the constructor and survive recreation through the saved-instance bundle. As the name
 * field changes, a delayed runnable swaps the submit button background. Submit sends an add or
 * update request through ApiUtils with AddUpdateDepartmentResponse as the callback, which shows a
 * toast and removes the fragment on success, or reveals the duplicate label on that specific
 * error. A broadcast is sent on stop and again on destroy, and it carries the entered name only
 * after a create request was issued.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.databinding.DepartmentCreateUpdateFragmentBinding;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DepartmentFragment extends Fragment {

    private FragmentManager fragmentManager;
    private DepartmentCreateUpdateFragmentBinding binding;
    /**
     * headText doubles as the mode flag: a value equal to the edit_department string means update,
     * and anything else means create. deptId is used only in update mode.
     */
    private String headText, deptName, deptId;
    private Context context;
    private EditText departmentName;
    private Handler handler;
    private Runnable runnable;
    /**
     * Set just before an add request is sent; onDestroy reads it to decide whether the broadcast
     * carries the department name.
     */
    private boolean isCreated = false;

    /**
     * Leaves every field null. When the system recreates the fragment through this constructor,
     * onCreate refills the three strings from the saved bundle. headText must be set by
     * onViewCreated, which calls equals on it.
     */
    public DepartmentFragment() {
    }

    /**
     * Only the three strings are written to the saved bundle; context and fragmentManager are not.
     */
    public DepartmentFragment(Context context,FragmentManager fragmentManager, String headText, String deptName, String deptId) {
        this.headText = headText;
        this.deptName = deptName;
        this.deptId = deptId;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps whatever the
            // constructor set.
            headText = savedInstanceState.getString("headText", headText);
            deptName = savedInstanceState.getString("deptName", deptName);
            deptId = savedInstanceState.getString("deptId", deptId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("headText", headText);
        outState.putString("deptName", deptName);
        outState.putString("deptId", deptId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.department_create_update_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Edit mode starts with the active blue background because the name is prefilled, while
        // create mode starts light blue until text is entered.
        if (headText.equals(getActivity().getResources().getString(R.string.edit_department)))
            binding.submit.setBackgroundResource(R.drawable.blue_background_all_circular_corner);
        else
            binding.submit.setBackgroundResource(R.drawable.light_blue_backgroud_button);

        binding.headName.setText(headText);
        // The duplicate-name label stays hidden until onErrorResponse reports that case.
        binding.exist.setVisibility(View.GONE);
        if (headText.equals(getActivity().getResources().getString(R.string.edit_department)))
            binding.departmentName.setText(deptName);
        departmentName = binding.departmentName;

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Uses the same space-stripping test as submit: " Sales " counts as filled, while
                // "   " does not.
                if (!binding.departmentName.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))
                    binding.submit.setBackgroundResource(R.drawable.blue_background_all_circular_corner);
                else
                    binding.submit.setBackgroundResource(R.drawable.light_blue_backgroud_button);
            }
        };


        binding.departmentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queues a check 500 ms after each change without cancelling the earlier ones.
                handler.postDelayed(runnable, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only removes the fragment and sends no request.
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), DepartmentFragment.this);
            }
        });

        binding.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names made only of spaces are ignored without feedback. Names that pass are sent
                // untrimmed.
                if (!binding.departmentName.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    if (headText.equals(getActivity().getResources().getString(R.string.edit_department)))
                        ApiUtils.updateDepartment(getActivity(), departmentName.getText().toString(), deptId, new AddUpdateDepartmentResponse(getActivity()));
                    else {
                        // Set before any reply arrives, so it stays true even when the add request
                        // fails.
                        isCreated = true;
                        ApiUtils.addDepartment(getActivity(), departmentName.getText().toString(), new AddUpdateDepartmentResponse(getActivity()));
                    }

                    // The keyboard is hidden only when a request was actually sent.
                    CommonUtils.hideKeyboardFrom(getActivity(), v);
                }


            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The name is read from the binding and stored under the key departmentName.
        JSONObject object = new JSONObject();
        try {
            object.put("departmentName", binding.departmentName.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a create request the broadcast carries {"departmentName": "..."}; in every other
        // case the overload without a payload is used.
        if (isCreated)
            CommonUtils.sendBroadcast(getActivity(), object.toString());
        else
            CommonUtils.sendBroadcast(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the screen is only sent to the background, and before
        // onDestroy, so closing the form sends the payload-free broadcast first.
        CommonUtils.sendBroadcast(getActivity());
    }


    class AddUpdateDepartmentResponse extends APICallback<JsonObject> {

        public AddUpdateDepartmentResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // Cancel may have closed the screen before the reply came.
            if (getActivity() == null) {
                return;
            }
            try {
                // The Gson body is re-parsed through its string form into an org.json object.
                JSONObject object = new JSONObject(response.body().toString());
                // Edit mode shows the server's message, while create mode builds its own text from
                // the entered name and the successfully_added string.
                if (headText.equals(getActivity().getResources().getString(R.string.edit_department)))
                    Toast.makeText(getActivity(), object.optString("message"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), binding.departmentName.getText().toString() + " " + getActivity().getResources().getString(R.string.successfully_added), Toast.LENGTH_SHORT).show();
                // The fragment is removed only after the body parses successfully; a parse failure
                // leaves the form open.
                CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), DepartmentFragment.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            System.out.println(response);
            super.onErrorResponse(response);
            JSONObject object = new JSONObject(response.body().toString());
            // Only the exact message "Department already exist" reveals the inline label, and any
            // other message produces no visible change here.
            if (object.has("message")) {
                if (object.optString("message").equals("Department already exist"))
                    binding.exist.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(getActivity(), object.optString("message"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure is only printed, and the form stays open for another attempt.
            System.out.println(t);
        }
    }

}
