/*
 * Verifies a one-time code typed into six text fields and, once it is accepted, requests recovery
 * of the digispace for the stored email and mobile. It then replaces itself with LoginFragement.
 * Verification starts from three places: the submit button, any text change while all six fields
 * are filled, and the keyboard's Done action. Each builds the code the same way and calls
 * ApiUtils.checkForValidOtpdigispace. Its success callback chains into ApiUtils.forgotDigispace. A
 * 30-second countdown reveals a resend link, and resending clears the fields and restarts the
 * countdown. One Dialog, built in onViewCreated, is shared by every callback to show results.
 */
package com.brilanex.digibox.Fragement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentDigispaceRecoveryBinding;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DigispaceRecoveryFragment extends Fragment {
    /**
     * Inflated in onCreateView; every listener and callback reads the six fields, the timer label
     * and the resend link through it.
     */
    private FragmentDigispaceRecoveryBinding binding;
    /**
     * Holds the countdown most recently started by setTimer; each call replaces the reference.
     */
    private CountDownTimer timer;
    private String TAG = getClass().getName();
    /**
     * Sent with every API request. Set by the two-argument constructor and restored from the saved
     * bundle after recreation.
     */
    private String email, mobile;
    /**
     * Shared result dialog. Each callback fills its heading, message and try_button before showing
     * it.
     */
    private Dialog dialog;

    /**
     * Used when the framework recreates the fragment. email and mobile are then filled in onCreate
     * from the saved state.
     */
    public DigispaceRecoveryFragment() {
    }

    public DigispaceRecoveryFragment(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps whatever the
            // constructor set.
            email = savedInstanceState.getString("email", email);
            mobile = savedInstanceState.getString("mobile", mobile);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
        outState.putString("mobile", mobile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_digispace_recovery, container, false);
        View view = binding.getRoot();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.setBack(getActivity(), binding.back, this, null, R.id.container);
        // Each watcher is given its own field so afterTextChanged can switch on that field's id to
        // decide where focus moves.
        binding.first.addTextChangedListener(new CommonTextChangeListener(binding.first));
        binding.second.addTextChangedListener(new CommonTextChangeListener(binding.second));
        binding.third.addTextChangedListener(new CommonTextChangeListener(binding.third));
        binding.fourth.addTextChangedListener(new CommonTextChangeListener(binding.fourth));
        binding.fifth.addTextChangedListener(new CommonTextChangeListener(binding.fifth));
        binding.six.addTextChangedListener(new CommonTextChangeListener(binding.six));

        // Pressing Done on any field tries verification, the same as the submit button.
        binding.first.setOnEditorActionListener(new CommonEditorAction());
        binding.second.setOnEditorActionListener(new CommonEditorAction());
        binding.third.setOnEditorActionListener(new CommonEditorAction());
        binding.fourth.setOnEditorActionListener(new CommonEditorAction());
        binding.fifth.setOnEditorActionListener(new CommonEditorAction());
        binding.six.setOnEditorActionListener(new CommonEditorAction());
        // Stays hidden until the countdown's onFinish makes it visible.
        binding.resendCode.setVisibility(View.GONE);

        // Created once per view. The callbacks look up heading, message and try_button inside this
        // custom layout.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the try_button listeners set by the callbacks can dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);
        binding.first.requestFocus();
        setTimer();
        binding.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six fields must be non-empty, otherwise the click does nothing. Fields
                // holding 1, 2, 3, 4, 5, 6 give the code "123456".
                if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) && !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) && !TextUtils.isEmpty(binding.six.getText())) {
                    String otp = binding.first.getText().toString() + binding.second.getText().toString() + binding.third.getText().toString() + binding.fourth.getText().toString() + binding.fifth.getText().toString() + binding.six.getText().toString();
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.checkForValidOtpdigispace(getActivity(), email, mobile, otp, new checkValidOtpResponce(getActivity()));
                }
            }
        });
        binding.resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing fires each field's watcher, and afterTextChanged moves focus backward
                // on empty text. Focus is set to first only after all six are cleared so it ends
                // there. Because the fields are empty, the watchers start no verification.
                binding.first.getText().clear();
                binding.second.getText().clear();
                binding.third.getText().clear();
                binding.fourth.getText().clear();
                binding.fifth.getText().clear();
                binding.six.getText().clear();
                binding.first.requestFocus();
                // The progress indicator opened here is closed by whichever ResendOtpReponse
                // method runs.
                CommonUtils.openDialog(getActivity());
                ApiUtils.sendOtpforDigispace(getActivity(), email, mobile, new ResendOtpReponse(getActivity()));
            }
        });
    }


    /**
     * Counts down 30000 ms in 1000 ms ticks. Integer division shows whole seconds, so 29500 ms
     * remaining displays " 29".
     */
    void setTimer() {
        timer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                binding.timer.setText(" " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                binding.resendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * Drives both automatic verification and moving focus between the six single-character fields.
     */
    class CommonTextChangeListener implements TextWatcher {
        private View view;

        private CommonTextChangeListener(View view) {
            this.view = view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit of any field. Verification starts as soon as the last empty field
            // gets a character. It starts again on each later edit that leaves all six filled, for
            // example replacing one character.
            if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) && !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) && !TextUtils.isEmpty(binding.six.getText())) {
                String otp = binding.first.getText().toString() + binding.second.getText().toString() + binding.third.getText().toString() + binding.fourth.getText().toString() + binding.fifth.getText().toString() + binding.six.getText().toString();
                CommonUtils.openDialog(getActivity());
                ApiUtils.checkForValidOtpdigispace(getActivity(), email, mobile, otp, new checkValidOtpResponce(getActivity()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A length of 1 moves focus forward and 0 moves it back. Typing "7" into third focuses
            // fourth, and deleting it focuses second. first has no backward step and six has no
            // forward step.
            String text = s.toString();
            switch (view.getId()) {
                case R.id.first:
                    if (text.length() == 1) {
                        binding.second.requestFocus();
                    }
                    break;

                case R.id.second:
                    if (text.length() == 1) {
                        binding.third.requestFocus();

                    } else if (text.length() == 0) {
                        binding.first.requestFocus();
                    }
                    break;

                case R.id.third:
                    if (text.length() == 1) {
                        binding.fourth.requestFocus();

                    } else if (text.length() == 0) {
                        binding.second.requestFocus();
                    }
                    break;

                case R.id.fourth:
                    if (text.length() == 1) {

                        binding.fifth.requestFocus();
                    } else if (text.length() == 0) {
                        binding.third.requestFocus();

                    }
                    break;

                case R.id.fifth:
                    if (text.length() == 1) {

                        binding.six.requestFocus();
                    } else if (text.length() == 0) {
                        binding.fourth.requestFocus();
                    }
                    break;

                case R.id.six:
                    if (text.length() == 0) {
                        binding.fifth.requestFocus();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class CommonEditorAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action tries verification. Returning true marks every editor action as
            // handled, whatever its id.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) && !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) && !TextUtils.isEmpty(binding.six.getText())) {
                    String otp = binding.first.getText().toString() + binding.second.getText().toString() + binding.third.getText().toString() + binding.fourth.getText().toString() + binding.fifth.getText().toString() + binding.six.getText().toString();
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.checkForValidOtpdigispace(getActivity(), email, mobile, otp, new checkValidOtpResponce(getActivity()));
                }
            }
            return true;
        }
    }

    /**
     * Handles the reply to the code check. A success leads straight to the recovery request.
     */
    class checkValidOtpResponce extends APICallback<JsonObject> {
        public checkValidOtpResponce(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            // The code is rebuilt from the fields as they are when the reply arrives, not from the
            // string that was sent. If a field was emptied in between, forgotDigispace is not
            // called.
            if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) && !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) && !TextUtils.isEmpty(binding.six.getText())) {
                String otp = binding.first.getText().toString() + binding.second.getText().toString() + binding.third.getText().toString() + binding.fourth.getText().toString() + binding.fifth.getText().toString() + binding.six.getText().toString();
                // Uses the same email, mobile and code. ForgotDigispaceResponse closes the
                // progress indicator opened before verification.
                ApiUtils.forgotDigispace(getActivity(), email, mobile, otp, new ForgotDigispaceResponse(getActivity()));

            }

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // The base APICallback handling runs before the local dialog is prepared.
            super.onErrorResponse(response);
            TextView heading = dialog.findViewById(R.id.heading);
            TextView message = dialog.findViewById(R.id.message);
            Button try_button = dialog.findViewById(R.id.try_button);
            try_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Only the two known messages show the dialog. A missing message makes optString
            // return an empty string, which matches neither, so nothing is shown. Any exception
            // while reading or parsing the body is caught and logged.
            try {
                JSONObject jObjError = new JSONObject(response.body().toString());
                String error_message = jObjError.optString("message");
                // Compared without regard to case against the constants.
                if (error_message.equalsIgnoreCase(Constants.INVALID_OTP)) {
                    heading.setText(getActivity().getResources().getString(R.string.Invalid_recovery_otp));
                    message.setText(getActivity().getResources().getString(R.string.Invalid_recovery_mess));
                    dialog.show();
                } else if (error_message.equalsIgnoreCase(Constants.INVALId_WORKSPACE)) {
                    heading.setText(getActivity().getResources().getString(R.string.expire_otp_header));
                    message.setText(getActivity().getResources().getString(R.string.expire_otp_message));
                    dialog.show();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Called when the request itself fails, rather than on an error reply; closes the
            // progress indicator and shows a toast.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not verify code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the reply to a resend request triggered from the resend link.
     */
    class ResendOtpReponse extends APICallback<JsonObject> {
        public ResendOtpReponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Restarts the 30-second countdown for the new code. The resend link keeps whatever
            // visibility it already had.
            setTimer();
            // The keyboard is hidden while the dialog is up. Its OK button reopens it on the first
            // field.
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            TextView title = dialog.findViewById(R.id.heading);
            TextView message = dialog.findViewById(R.id.message);
            Button try_button = dialog.findViewById(R.id.try_button);
            title.setText(getActivity().getResources().getString(R.string.OTP_send));
            message.setText(getActivity().getResources().getString(R.string.Opt_message));
            // The dialog is shared, so this label stays on the button for any later use of the
            // dialog.
            try_button.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();
            // A view keeps a single click listener, so this replaces any listener an earlier
            // callback set on the same button.
            try_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CommonUtils.showKeyboardFrom(getActivity(), getView(), binding.first);
                }
            });
        }

        /**
         * After the base handling, only the progress indicator is closed; no dialog is shown.
         */
        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not resend code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the reply to the recovery request, the last step after a successful code check. It
     * has no onErrorResponse override, so error replies get only the base APICallback handling.
     */
    class ForgotDigispaceResponse extends APICallback<JsonObject> {
        public ForgotDigispaceResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            TextView title = dialog.findViewById(R.id.heading);
            TextView message = dialog.findViewById(R.id.message);
            Button try_button = dialog.findViewById(R.id.try_button);
            title.setText(getActivity().getResources().getString(R.string.email_send));
            message.setText(getActivity().getResources().getString(R.string.email_text_message));
            try_button.setText(getActivity().getResources().getString(R.string.OK));
            // The listener is attached right after show and only dismisses the dialog.
            dialog.show();
            try_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is its own window, so it stays on screen while this fragment is replaced
            // with LoginFragement in the same container.
            CommonUtils.replaceFragment(getActivity().getSupportFragmentManager(), new LoginFragement(), R.id.container);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Called when the recovery request itself fails: closes the progress indicator left
            // open since verification and shows a toast.
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getActivity(), "Could not recover digispace", Toast.LENGTH_SHORT).show();
        }
    }
}
