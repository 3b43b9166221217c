/*
 * Shows a screen where the user sets a new password, using a key that is sent with the request and
 * kept across recreation. Edits to either field schedule a check, 500 ms later, that recolours the
 * reset button. The reset button and the keyboard's Done action on the second field share one
 * submit path: both fields need non-space text and must match exactly. A match shows the progress
 * dialog and calls ApiUtils.resetPassword. A mismatch shows the shared dialog.
 * ResetPasswordResponse closes the progress dialog and reuses that same dialog to confirm success,
 * and its OK button removes this fragment.
 */
package com.brilanex.digibox.Fragement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.databinding.FragmentResetPasswordFragementBinding;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordFragement extends Fragment {
    FragmentResetPasswordFragementBinding binding;
    /**
     * One dialog serves both the mismatch message and the success message, and its message and
     * button text are rewritten before each show. It is built in onViewCreated, so it exists
     * before any handler can show it.
     */
    private Dialog dialog;
    private Handler handler;
    /**
     * Shared with CommonTextWatcher. Both are assigned below, after the watchers are attached, but
     * the watchers only use them once the user edits text.
     */
    private Runnable runnable;
    /**
     * Sent as the key with every reset request. It is saved in onSaveInstanceState and restored in
     * onCreate, because a fragment the system recreates goes through the no-argument constructor
     * and would otherwise lose it.
     */
    String keyVal;

    public ResetPasswordFragement() {
    }

    public ResetPasswordFragement(String key) {
        keyVal = key;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fallback is the current keyVal, so a bundle without the entry keeps the value
            // from the constructor.
            keyVal = savedInstanceState.getString("keyVal", keyVal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyVal", keyVal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_reset_password_fragement, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling off, back presses and outside taps do not close the dialog; only its
        // button dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);
        // This sets the mode on the host activity's window, so it also applies to other screens in
        // that activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        CommonUtils.setBack(getActivity(), binding.back, this, null, R.id.container);

        binding.newPassword.addTextChangedListener(new CommonTextWatcher());
        binding.newResetPassword.addTextChangedListener(new CommonTextWatcher());

        handler = new Handler();
        // Highlights the reset button once both password fields contain non-space text
        runnable = new Runnable() {
            @Override
            public void run() {
                // Only spaces are stripped before the comparison with "". So "   " counts as empty
                // and gives the gray background, while "ab" gives the active one.
                if (!binding.newPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") && !binding.newResetPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    binding.reset.setBackgroundResource(R.drawable.button_background);
                } else {
                    binding.reset.setBackgroundResource(R.drawable.gray_button_backgrounud);
                }
            }
        };


        binding.newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {

                    // When the first field is empty, returning true consumes the Next action and
                    // focus stays put. With any text, it returns false and the default handling
                    // moves focus on.
                    return !(textView.getText().length() > 0);
                }
                return false;
            }
        });
        binding.newResetPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {

                    // This is the same rule as the reset button. If either field is only spaces it
                    // returns true, so the Done action is swallowed and nothing is sent. Otherwise
                    // it falls through to false, so the default Done handling still runs after the
                    // submit.
                    if (!binding.newPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") && !binding.newResetPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                        // The match uses plain equals, which is case-sensitive and keeps spaces,
                        // unlike the emptiness check. So "abc " and "abc" count as different and
                        // lead to the mismatch dialog.
                        if (binding.newPassword.getText().toString().equals(binding.newResetPassword.getText().toString())) {
                            // The progress dialog opened here is closed by ResetPasswordResponse
                            // in both the success path and the failure path.
                            CommonUtils.openDialog(getActivity());
                            ApiUtils.resetPassword(getActivity(), binding.newPassword.getText().toString(), binding.newResetPassword.getText().toString(), keyVal, new ResetPasswordResponse(getActivity()));
                        } else {
                            final TextView msg = dialog.findViewById(R.id.message);
                            final Button try_Again = dialog.findViewById(R.id.try_button);
                            msg.setText(getActivity().getResources().getString(R.string.newPassword_and_resetPasswor));
                            try_Again.setText(getActivity().getResources().getString(R.string.OK));
                            dialog.show();
                            // A new listener replaces the old one on each show, so the button only
                            // ever dismisses the dialog.
                            try_Again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        return true;
                    }

                }
                return false;
            }
        });


        binding.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When either field is blank, a click does nothing at all, with no message.
                if (!binding.newPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") && !binding.newResetPassword.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    if (binding.newPassword.getText().toString().equals(binding.newResetPassword.getText().toString())) {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.resetPassword(getActivity(), binding.newPassword.getText().toString(), binding.newResetPassword.getText().toString(), keyVal, new ResetPasswordResponse(getActivity()));
                    } else {
                        final TextView msg = dialog.findViewById(R.id.message);
                        final Button try_Again = dialog.findViewById(R.id.try_button);
                        msg.setText(getActivity().getResources().getString(R.string.newPassword_and_resetPasswor));
                        try_Again.setText(getActivity().getResources().getString(R.string.OK));
                        dialog.show();
                        try_Again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Handles the result of the reset request and reports it through the shared dialog or a toast.
     */
    class ResetPasswordResponse extends APICallback<JsonObject> {

        public ResetPasswordResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Hides the keyboard so the confirmation dialog is not covered.
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            final TextView heading = dialog.findViewById(R.id.heading);
            final TextView msg = dialog.findViewById(R.id.message);
            final Button try_Again = dialog.findViewById(R.id.try_button);
            msg.setText(getActivity().getResources().getString(R.string.password_chnaged_successfully));
            try_Again.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();
            try_Again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The screen closes only after the user acknowledges the success message.
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()), ResetPasswordFragement.this);
                }
            });
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            // optString returns "" when "message" is absent, so the toast can be empty.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            String message = jsonObject.optString("message");
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Closes the progress dialog so the user can try again, then shows the throwable's
            // message.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private class CommonTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Earlier posts are not removed, so every edit inside 500 ms queues its own run. Each
            // run reads the current text, and the last one leaves the correct colour.
            handler.postDelayed(runnable, 500);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
