/*
 * Collects a six-digit one-time code, typed one character per field, and sends it to the server
 * call chosen by navigationType. Inner APICallback subclasses handle each reply. The email,
 * password, workspace and navigationType given at construction are written to the saved-instance
 * bundle and read back on recreation. onViewCreated builds two dialogs, makes focus move forward
 * and back between the fields as characters are typed or deleted, and starts a 30-second countdown
 * that reveals the resend button when it ends. A successful sign-in stores token and account
 * fields in preferences, fetches user details, and only then replaces this fragment with the
 * folder screen. A successful forgotPassword or forgotDigispace submission shows a confirmation
 * and returns to the login screen.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.databinding.FragmentPasswordRecoveryFragementBinding;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordRecoveryFragement extends Fragment {
    /**
     * Set in onCreateView. Every listener and callback reads the six digit fields through it, so
     * none of them may run before the view is inflated.
     */
    private FragmentPasswordRecoveryFragementBinding binding;
    /**
     * Sent unchanged with every API call below, together with workspace; the password goes only to
     * the verify, activate and userLogin calls.
     */
    private String email;
    private String TAG = getClass().getName();
    private String workspace;
    /**
     * Selects the flow. 'forgotPassword', 'VerifyOtp' and 'VerifyOtpForDev' are matched
     * case-insensitively; any other value, including null or empty, takes the forgotDigispace
     * branch on submit and the sendOtpforDigispace branch on resend.
     */
    private String navigationType;
    /**
     * Dialog built in onViewCreated with the invalid-password layout; in the shown callbacks only
     * ForgotPasswordResponse fills and shows it.
     */
    Dialog dialog3;
    private String password;
    /**
     * Replaced by each setTimer call, which assigns a newly started countdown.
     */
    private CountDownTimer timer;

    /**
     * The fragment framework uses this when it recreates the fragment; onCreate then fills the
     * fields from the saved bundle.
     */
    public PasswordRecoveryFragement() {
    }

    /**
     * Holds the values that the submit and resend handlers send. They are not placed in the
     * arguments bundle, so onSaveInstanceState is what keeps them across recreation.
     */
    public PasswordRecoveryFragement(String email, String password, String workspace, String navigationType) {
        this.email = email;
        this.workspace = workspace;
        this.navigationType = navigationType;
        this.password = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation. Each getString falls back to the current field value when its
        // key is absent.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString("email", email);
            password = savedInstanceState.getString("password", password);
            workspace = savedInstanceState.getString("workspace", workspace);
            navigationType = savedInstanceState.getString("navigationType", navigationType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same four keys that onCreate reads. The password is included so that the
        // verify and resend-login calls still have it after recreation.
        outState.putString("email", email);
        outState.putString("password", password);
        outState.putString("workspace", workspace);
        outState.putString("navigationType", navigationType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_password_recovery_fragement, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created with the activity as context. Because setCancelable(false) is set, it closes
        // only through the button listener that ForgotPasswordResponse attaches.
        dialog3 = new Dialog(getActivity());
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setCancelable(false);
        dialog3.setContentView(R.layout.custom_dialog_message_invalid_password);

        // Hands the back button to a shared helper along with this fragment and the same container
        // id that the replaceFragment calls here use.
        CommonUtils.setBack(getActivity(), binding.back, PasswordRecoveryFragement.this, null, R.id.container);

        // Each field gets its own watcher that holds its view, so afterTextChanged can tell from
        // the view id which field changed and where focus goes next.
        binding.first.addTextChangedListener(new CommonTextChangeListener(binding.first));
        binding.second.addTextChangedListener(new CommonTextChangeListener(binding.second));
        binding.third.addTextChangedListener(new CommonTextChangeListener(binding.third));
        binding.fourth.addTextChangedListener(new CommonTextChangeListener(binding.fourth));
        binding.fifth.addTextChangedListener(new CommonTextChangeListener(binding.fifth));
        binding.six.addTextChangedListener(new CommonTextChangeListener(binding.six));

        // The same kind of handler is set on all six fields. It returns true for every action, so
        // keyboard actions on these fields are consumed here.
        binding.first.setOnEditorActionListener(new CommonEditorAction());
        binding.second.setOnEditorActionListener(new CommonEditorAction());
        binding.third.setOnEditorActionListener(new CommonEditorAction());
        binding.fourth.setOnEditorActionListener(new CommonEditorAction());
        binding.fifth.setOnEditorActionListener(new CommonEditorAction());
        binding.six.setOnEditorActionListener(new CommonEditorAction());

        // Starts hidden; the countdown's onFinish makes it visible.
        binding.resendCode.setVisibility(View.GONE);

        // Shared message dialog used by the resend, forgot-password, dev-login and code-check
        // callbacks. Each one sets the heading, message and button before showing it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);

        binding.first.requestFocus();

        // Starts the first 30-second wait before a resend is offered.
        setTimer();

        binding.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission goes ahead only when all six fields hold text. Otherwise the click
                // does nothing and shows no message.
                if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) &&
                        !TextUtils.isEmpty(binding.third.getText()) && !TextUtils.isEmpty(binding.fourth.getText()) &&
                        !TextUtils.isEmpty(binding.fifth.getText()) && !TextUtils.isEmpty(binding.six.getText())) {

                    // Joined in field order, so the digits 4, 8, 1, 5, 9, 2 give otp "481592".
                    String otp = binding.first.getText().toString() + binding.second.getText().toString() + binding.third.getText().toString()
                            + binding.fourth.getText().toString() + binding.fifth.getText().toString() + binding.six.getText().toString();

                    // Shows the shared progress dialog before the request; the response callbacks
                    // close it through CommonUtils.closeDialog.
                    CommonUtils.openDialog(getActivity());

                    // 'forgotPassword' sends the code with email and workspace. Both verify
                    // branches also send the password and share LoginResponse, which keeps the otp
                    // so it can retry after an 'Active session found' error. Any other
                    // navigationType, including null, uses forgotDigispace.
                    if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("forgotPassword"))
                        ApiUtils.forgotPassword(getActivity(), email, workspace, otp, new ForgotPasswordResponse(getActivity()));

                    else if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("VerifyOtp"))
                        ApiUtils.verifyOtp(workspace, email, password, otp, new LoginResponse(getActivity(), otp));

                    else if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("VerifyOtpForDev"))
                        ApiUtils.verifyOtpForDev(workspace, email, password, otp, new LoginResponse(getActivity(), otp));

                    else ApiUtils.forgotDigispace(getActivity(), email, workspace, otp, new ForgotPasswordResponse(getActivity()));
                }
            }
        });
        binding.resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing a field fires afterTextChanged with length 0, which moves focus
                // backward. The requestFocus after all the clears puts focus on the first field
                // whatever that order did.
                binding.first.getText().clear();
                binding.second.getText().clear();
                binding.third.getText().clear();
                binding.fourth.getText().clear();
                binding.fifth.getText().clear();
                binding.six.getText().clear();
                binding.first.requestFocus();


                // In the 'forgotPassword' and default branches, the countdown restarts only when
                // ResendOtpReponse reports success. The dev branch restarts it and hides the
                // resend button at once, then repeats the login call so the server issues a new
                // code.
                if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("forgotPassword")) {
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.sendOtp(getActivity(), email, workspace, new ResendOtpReponse(getActivity()));

                } else if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("VerifyOtpForDev")) {
                    CommonUtils.openDialog(getActivity());
                    setTimer();
                    binding.resendCode.setVisibility(View.GONE);
                    ApiUtils.userLogin(workspace, email, password, new LoginResponseForDev(getActivity()));
                } else {
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.sendOtpforDigispace(getActivity(), email, workspace, new ResendOtpReponse(getActivity()));
                }
            }
        });

    }

    /**
     * Declared after onViewCreated but assigned inside it. The callbacks read it, so they rely on
     * onViewCreated having run.
     */
    private Dialog dialog;

    void setTimer() {
        // 30000 ms in total with a 1000 ms tick. The label shows the whole seconds left after a
        // leading space; for example, 12400 ms remaining gives " 12".
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.timer.setText(" " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Reveals the resend button when the countdown ends. Among the handlers shown,
                // only the dev resend branch hides it again.
                binding.resendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Keyboard action handler for the digit fields. On IME_ACTION_DONE it checks that all six
     * fields are filled, and it returns true for every action.
     */
    class CommonEditorAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_DONE) {
                if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) &&
                        !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) &&
                        !TextUtils.isEmpty(binding.six.getText())) {

                    binding.first.getText().toString();
                    binding.second.getText().toString();
                    binding.third.getText().toString();
                    binding.fourth.getText().toString();
                    binding.fifth.getText().toString();
                    binding.six.getText().toString();
                }
            }
            return true;
        }
    }

    /**
     * Gives six single-character fields the feel of one code box. One character moves focus
     * forward, and an emptied field moves it back.
     */
    class CommonTextChangeListener implements TextWatcher {

        private View view;

        private CommonTextChangeListener(View view) {

            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // On every change, applies the same all-six-filled check that the submit button uses.
            if (!TextUtils.isEmpty(binding.first.getText()) && !TextUtils.isEmpty(binding.second.getText()) && !TextUtils.isEmpty(binding.third.getText()) &&
                    !TextUtils.isEmpty(binding.fourth.getText()) && !TextUtils.isEmpty(binding.fifth.getText()) &&
                    !TextUtils.isEmpty(binding.six.getText())) {

                binding.first.getText().toString();
                binding.second.getText().toString();
                binding.third.getText().toString();
                binding.fourth.getText().toString();
                binding.fifth.getText().toString();
                binding.six.getText().toString();
            }
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The choice rests on the field's full length after the edit, not on the size of the
            // change. Length 1 moves forward, length 0 moves back, and any other length leaves
            // focus where it is.
            String text = editable.toString();
            switch (view.getId()) {

                // The first field has no earlier field, so emptying it keeps focus there.
                case R.id.first:
                    if (text.length() == 1)
                        binding.second.requestFocus();
                    break;

                case R.id.second:
                    if (text.length() == 1)
                        binding.third.requestFocus();
                    else if (text.length() == 0)
                        binding.first.requestFocus();
                    break;

                case R.id.third:
                    if (text.length() == 1)
                        binding.fourth.requestFocus();
                    else if (text.length() == 0)
                        binding.second.requestFocus();
                    break;

                case R.id.fourth:
                    if (text.length() == 1)
                        binding.fifth.requestFocus();
                    else if (text.length() == 0)
                        binding.third.requestFocus();
                    break;

                case R.id.fifth:
                    if (text.length() == 1)
                        binding.six.requestFocus();
                    else if (text.length() == 0)
                        binding.fourth.requestFocus();
                    break;

                // The sixth field only moves back. A character typed there leaves focus in place.
                case R.id.six:
                    if (text.length() == 0)
                        binding.fifth.requestFocus();
                    break;
            }
        }
    }

    /**
     * Callback for the verify and activate calls. It keeps the otp so that an 'Active session
     * found' error can repeat the request through the matching activate endpoint with the same
     * code.
     */
    class LoginResponse extends APICallback<JsonObject> {
        String otp;

        public LoginResponse(Context context, String otp) {

            super(context);
            this.otp = otp;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {
            // Leaves the progress dialog open; UserDetailsResponse closes it once the details
            // arrive.
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            Toast.makeText(getActivity(), "Signed In", Toast.LENGTH_SHORT).show();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(body.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString returns an empty string for a missing key, so absent fields are stored as
            // empty strings rather than skipped.
            CommonUtils.savePreference(getActivity(), PrefKey.TOKEN, jsonObject.optString("token"));
            CommonUtils.savePreference(getActivity(), PrefKey.ORGANIZATION_ID, jsonObject.optString("organization_id"));
            CommonUtils.savePreference(getActivity(), PrefKey.DIGISPACE, jsonObject.optString("digispace"));
            CommonUtils.savePreference(getActivity(), PrefKey.EMAIL, jsonObject.optString("email"));
            CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonObject.optString("id"));
            ApiUtils.userDetails(getContext(), new UserDetailsResponse(getActivity()));
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {

            // Closes the progress dialog before inspecting the error message.
            super.onErrorResponse(body);
            CommonUtils.closeDialog(getActivity());
            JSONObject obj = null;
            try {

                obj = new JSONObject(body.body().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only this message, compared case-insensitively, triggers the activate retry. Each
            // retry gets a new LoginResponse holding the same otp, so a repeated 'Active session
            // found' reply would retry again.
            if (obj.optString("message").equalsIgnoreCase("Active session found")) {

                // The dev flow retries through verifyOtpForDevActivate; every other
                // navigationType, including 'VerifyOtp', uses verifyOtpActivate.
                if (!TextUtils.isEmpty(navigationType) && navigationType.equalsIgnoreCase("VerifyOtpForDev"))
                    ApiUtils.verifyOtpForDevActivate(workspace, email, password, otp, new LoginResponse(getActivity(), otp));
                else
                    ApiUtils.verifyOtpActivate(workspace, email, password, otp, new LoginResponse(getActivity(), otp));
            }
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback that forwards its otp to forgotPassword on success. On error it fills the shared
     * dialog according to the server message.
     */
    class checkValidOtpResponce extends APICallback<JsonObject> {
        String otp;

        public checkValidOtpResponce(Context context, String otp) {
            super(context);
            this.otp = otp;
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {
            ApiUtils.forgotPassword(getActivity(), email, workspace, otp, new ForgotPasswordResponse(getActivity()));
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            Log.d("PasswordRecovery", t.getMessage());
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {

            super.onErrorResponse(body);

            JSONObject obj = null;
            TextView heading = dialog.findViewById(R.id.heading);
            TextView textView = dialog.findViewById(R.id.message);
            Button btn = dialog.findViewById(R.id.try_button);
            // The button listener is replaced on every error so that OK simply dismisses the
            // shared dialog.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            try {
                obj = new JSONObject(body.body().toString());
                String msg = obj.optString("message");

                // Only the two messages defined in Constants are handled. Any other error message
                // shows nothing, and the dialog stays hidden.
                if (msg.equalsIgnoreCase(Constants.INVALID_OTP)) {

                    heading.setText(getActivity().getResources().getString(R.string.Invalid_recovery_otp));
                    textView.setText(getActivity().getResources().getString(R.string.Invalid_recovery_mess));
                    dialog.show();

                } else if (msg.equalsIgnoreCase(Constants.INVALId_WORKSPACE)) {
                    heading.setText(getActivity().getResources().getString(R.string.expire_otp_header));
                    textView.setText(getActivity().getResources().getString(R.string.expire_otp_message));
                    dialog.show();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Callback for sendOtp and sendOtpforDigispace, issued by the resend button.
     */
    class ResendOtpReponse extends APICallback<JsonObject> {
        public ResendOtpReponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            // Restarts the countdown only after the server confirms the new code was sent. In
            // these branches the resend button stays visible while the new countdown runs.
            setTimer();
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            TextView heading = dialog.findViewById(R.id.heading);
            TextView textView = dialog.findViewById(R.id.message);
            Button btn = dialog.findViewById(R.id.try_button);
            heading.setText(getActivity().getResources().getString(R.string.OTP_send));
            textView.setText(getActivity().getResources().getString(R.string.Opt_message));
            btn.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();

            // The listener is attached after show and replaces any listener another callback set
            // on the same button. It brings the keyboard back on the first field.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    CommonUtils.showKeyboardFrom(getActivity(), getView(), binding.first);
                }
            });

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {
            super.onErrorResponse(body);
            CommonUtils.closeDialog(getActivity());
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for forgotPassword and forgotDigispace, the two flows that end on the login screen.
     */
    class ForgotPasswordResponse extends APICallback<JsonObject> {
        public ForgotPasswordResponse(Context context) {

            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {
            // On success the confirmation is shown and LoginFragement replaces this fragment in
            // the same step. The dialog was created with the activity, so it stays up after the
            // replacement until OK dismisses it.
            CommonUtils.closeDialog(getActivity());
            CommonUtils.hideKeyboardFrom(getActivity(), getView());
            TextView heading = dialog.findViewById(R.id.heading);
            TextView textView = dialog.findViewById(R.id.message);
            Button btn = dialog.findViewById(R.id.try_button);
            heading.setText(getActivity().getResources().getString(R.string.email_send));
            textView.setText(getActivity().getResources().getString(R.string.email_text_message));
            btn.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            CommonUtils.replaceFragment(getActivity().getSupportFragmentManager(), new LoginFragement(), R.id.container);
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {
            super.onErrorResponse(body);

            JSONObject obj = null;

            try {

                obj = new JSONObject(body.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses dialog3 rather than the shared dialog, with the heading text drawn in grey.
            TextView message = dialog3.findViewById(R.id.heading);
            ImageButton btn = dialog3.findViewById(R.id.tryagainpass);
            message.setTextColor(getResources().getColor(R.color.gray));

            // Only 'Invalid OTP' shows the dialog. The text shown is the server's message_format
            // field, not the message itself.
            if (obj.optString("message").equalsIgnoreCase("Invalid OTP")) {
                message.setText(obj.optString("message_format"));
                dialog3.show();

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After dismissal, sets the activity's soft-input mode to always visible
                        // so the keyboard returns for a corrected code.
                        dialog3.dismiss();
                        ((FragmentActivity) Objects.requireNonNull(getActivity())).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
            }

        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step of sign-in. It stores profile fields, closes the progress dialog and opens the
     * folder screen.
     */
    class UserDetailsResponse extends APICallback<JsonObject> {
        public UserDetailsResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {

            JSONObject object = null;

            try {
                object = new JSONObject(body.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optInt gives 0 when package_type_id is absent, so "0" is stored in that case.
            JSONArray array = object.optJSONArray("data");
            CommonUtils.savePreference(getActivity(), PrefKey.PACKAGE_TYPE_ID, String.valueOf(object.optInt("package_type_id")));
            CommonUtils.closeDialog(getActivity());

            // Each element writes the same keys, so with several entries the last one's role,
            // name, storage and id are kept. The id also overwrites the value that the login reply
            // saved. getInt throws JSONException when an element has no numeric role, which leaves
            // the method before the image URL is saved and before the screen changes.
            for (int i = 0; i < array.length(); i++) {
                CommonUtils.savePreference(getActivity(), PrefKey.ROLE_ID, String.valueOf(array.optJSONObject(i).getInt("role")));
                CommonUtils.savePreference(getActivity(), PrefKey.NAME, array.optJSONObject(i).optString("fname"));
                CommonUtils.savePreference(getActivity(), PrefKey.TOTAL_STORAGE_ALLOWED, array.optJSONObject(i).optString("total_storage_allowed"));
                CommonUtils.savePreference(getActivity(), PrefKey.ID, array.optJSONObject(i).optString("id"));
            }

            CommonUtils.savePreference(getActivity(), PrefKey.IMAGE_URL, object.optString("profile_image"));
            // Navigation happens only after all the preferences above are written.
            CommonUtils.replaceFragment(CommonUtils.getActFragManger(getActivity()), new FolderFragement(Constants.CREATED_BY), R.id.container);
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {
            super.onErrorResponse(body);
        }

        @Override
        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the repeated userLogin issued by the dev resend branch. The reply is either a new
     * code or a direct sign-in.
     */
    class LoginResponseForDev extends APICallback<JsonObject> {
        public LoginResponseForDev(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> body) throws JSONException {
            try {
                JSONObject jsonObject = new JSONObject(body.body().toString());
                // A message of 'OTP Send', compared case-insensitively, means a new code was sent.
                // Any other successful message is treated as a sign-in and stored the same way as
                // in LoginResponse.
                if (jsonObject.optString("message").equalsIgnoreCase("OTP Send")) {
                    CommonUtils.closeDialog(getActivity());
                    TextView heading = dialog.findViewById(R.id.heading);
                    TextView textView = dialog.findViewById(R.id.message);
                    Button btn = dialog.findViewById(R.id.try_button);
                    heading.setText(getActivity().getResources().getString(R.string.OTP_send));
                    textView.setText(getActivity().getResources().getString(R.string.Opt_message));
                    btn.setText(getActivity().getResources().getString(R.string.OK));
                    dialog.show();
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Sets the soft-input mode so the keyboard shows again for the new
                            // code.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    });
                } else {
                    // This path leaves the progress dialog open for UserDetailsResponse to close.
                    CommonUtils.hideKeyboardFrom(getActivity(), getView());
                    Toast.makeText(getActivity(), "Signed In", Toast.LENGTH_SHORT).show();
                    CommonUtils.savePreference(getActivity(), PrefKey.TOKEN, jsonObject.optString("token"));
                    CommonUtils.savePreference(getActivity(), PrefKey.ORGANIZATION_ID, jsonObject.optString("organization_id"));
                    CommonUtils.savePreference(getActivity(), PrefKey.DIGISPACE, jsonObject.optString("digispace"));
                    CommonUtils.savePreference(getActivity(), PrefKey.EMAIL, jsonObject.optString("email"));
                    CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonObject.optString("id"));
                    ApiUtils.userDetails(getContext(), new UserDetailsResponse(getActivity()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            Toast.makeText(getContext(), "failure", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> body) throws JSONException {

            // Closes the progress dialog without showing the user any message.
            CommonUtils.closeDialog(getActivity());

            try {
                new JSONObject(body.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
