/*
 * Runs the settings screen: a version label, a two-factor authentication switch and a
 * change-password form that opens and closes. The switch starts from the "twoFactAuth" preferences
 * file, and toggling it sends an update request. UpdateTowFactorResponse writes "true" or "false"
 * back to that same key on success, so the next time the view is built it shows the state the
 * server accepted. The password form is checked when the done button is pressed, then sent with
 * ChangePasswordResponse, which resets the form on success. A shared Handler and Runnable, posted
 * by CommonTextWatcher on each edit, show the done button only while all three fields hold
 * non-blank text.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.PrefKey;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SettingFragment extends Fragment {

    /**
     * Used as the log tag when ChangePasswordResponse catches an exception while resetting the
     * form.
     */
    private String TAG = getClass().getName();
    LinearLayout chnagePasswordLayout;
    ImageView imageView, imageView1;
    TextView versionView;
    SwitchCompat btnToggle;
    LinearLayout llViewPassword;
    /**
     * Tracks whether llViewPassword is shown; the layout click toggles it, and a successful
     * password change sets it back to false so the next click opens the form again.
     */
    private Boolean isOpenPass = false;
    private EditText old_pw, new_pw, confirm_pw;
    private ImageButton imageButton;
    private TextInputLayout Old_Password, New_Password, Confirm_Password;

    /**
     * Both are assigned in onViewCreated before any text watcher is attached, so CommonTextWatcher
     * never posts a null runnable.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chnagePasswordLayout = view.findViewById(R.id.layout);
        imageView = view.findViewById(R.id.next);
        imageView1 = view.findViewById(R.id.back);
        versionView = view.findViewById(R.id.version);
        btnToggle = view.findViewById(R.id.btnToggle);
        llViewPassword = view.findViewById(R.id.llViewPassword);
        old_pw = view.findViewById(R.id.OldPassword);
        new_pw = view.findViewById(R.id.NewPassword);
        confirm_pw = view.findViewById(R.id.CNewPassword);
        imageButton = view.findViewById(R.id.iv_done);
        Old_Password = view.findViewById(R.id.Old_Password);
        New_Password = view.findViewById(R.id.New_Password);
        Confirm_Password = view.findViewById(R.id.Confirm_Password);

        versionView.setText("2.6");

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("twoFactAuth", Context.MODE_PRIVATE);
        // A missing key yields "", so first use shows the switch off; only "true", in any letter
        // case, turns it on, and any other stored value leaves it off.
        String twhoFactAuth = sharedPreferences.getString(PrefKey.TWOFACTORAUTH, "");
        if (twhoFactAuth != null && !TextUtils.isEmpty(twhoFactAuth)) {
            if (twhoFactAuth.equalsIgnoreCase("true")) {
                // The switch is set before the listener is attached below, so restoring the saved
                // state does not send a request to the server.
                btnToggle.setChecked(true);
            } else {

                btnToggle.setChecked(false);
            }
        } else {
            btnToggle.setChecked(false);
        }

        btnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends 1 when the switch is turned on and 0 when it is turned off, and passes the
                // new state to the callback, which saves it only on success; on failure only a
                // toast is shown and the preference keeps its earlier value.
                if (isChecked) {
                    ApiUtils.updateTwoFactorAuthentication(getActivity(), true, 1, new UpdateTowFactorResponse(getActivity(), true));
                } else {
                    ApiUtils.updateTwoFactorAuthentication(getActivity(), true, 0, new UpdateTowFactorResponse(getActivity(), false));
                }
            }
        });

        CommonUtils.setBack(getActivity(), imageView1, this, null, R.id.container);

        chnagePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips the form between visible and gone, keeping isOpenPass in step
                // with llViewPassword.
                if (isOpenPass) {
                    isOpenPass = false;
                    llViewPassword.setVisibility(View.GONE);
                } else {
                    isOpenPass = true;
                    llViewPassword.setVisibility(View.VISIBLE);
                }


            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtils.hideKeyboardFrom(getActivity(), getView());
                // Only space characters are removed before the emptiness check, so "   " counts as
                // blank; if any field is blank the tap does nothing beyond hiding the keyboard.
                if (!old_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") && !new_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") && !confirm_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    // The comparisons use the raw text, spaces included, so "abc " and "abc" count
                    // as different; the same-as-old check runs before the confirmation check.
                    if (new_pw.getText().toString().equals(old_pw.getText().toString())) {
                        Toast.makeText(getActivity(), "Old & new Password can't be the same", Toast.LENGTH_LONG).show();
                    } else {
                        if (!new_pw.getText().toString().equals(confirm_pw.getText().toString())) {
                            Toast.makeText(getActivity(), "The new passwords do not match", Toast.LENGTH_LONG).show();
                        } else {
                            // The dialog opened here is closed by ChangePasswordResponse on
                            // success, error and failure.
                            CommonUtils.openDialog(getActivity());
                            ApiUtils.changePasswordSet(getActivity(), old_pw.getText().toString(), new_pw.getText().toString(), confirm_pw.getText().toString(), new ChangePasswordResponse(getActivity()));
                        }
                    }
                }
            }
        });

        // The no-argument Handler binds to the current thread's looper; onViewCreated runs on the
        // main thread, so the runnable can change views.
        handler = new Handler();

        // Define the task that should be perform
        runnable = new Runnable() {
            @Override
            public void run() {
                // This is the inverse of the done-button check: if any of the three fields is
                // blank after removing spaces, the button is hidden.
                if (old_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")
                        || new_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")
                        || confirm_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    imageButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                    imageButton.setVisibility(View.GONE);
                } else {
                    imageButton.setVisibility(View.VISIBLE);
                    imageButton.setBackgroundResource(R.drawable.button_background);

                }
            }
        };

        // Each field gets its own watcher, but all of them post the same runnable, which re-reads
        // all three fields on every run.
        old_pw.addTextChangedListener(new CommonTextWatcher());

        new_pw.addTextChangedListener(new CommonTextWatcher());

        confirm_pw.addTextChangedListener(new CommonTextWatcher());

    }

    /**
     * Handles the result of changePasswordSet and always closes the progress dialog opened before
     * the request.
     */
    class ChangePasswordResponse extends APICallback<JsonObject> {

        public ChangePasswordResponse(Context context) {
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                // The dialog is closed before the null checks, so it is dismissed even when the
                // fragment has lost its activity.
                CommonUtils.closeDialog(getActivity());
                if (response == null || getActivity() == null) {
                    return;
                } else {
                    isOpenPass = false;
                    Old_Password.setHint("Old password");
                    New_Password.setHint("New password");
                    Confirm_Password.setHint("Confirm new password");
                    // Clearing the fields fires the text watchers, and their delayed runnable then
                    // finds blank fields and keeps the done button hidden.
                    old_pw.setText("");
                    new_pw.setText("");
                    confirm_pw.setText("");
                    old_pw.clearFocus();
                    new_pw.clearFocus();
                    confirm_pw.clearFocus();
                    imageButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                    imageButton.setVisibility(View.GONE);
                    llViewPassword.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.password_chnaged_successfully), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                // Any exception during the reset is logged and swallowed, so the UI may be left
                // partly reset.
                Log.d(TAG, e.getMessage(), e);
            }
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
            // Only the exact message "Incorrect Old Password" is shown as it is; any other
            // message, or none, is replaced with the password-rules text.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            if (jsonObject.optString("message").equals("Incorrect Old Password")) {
                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "New password should be 8-14 characters, must include one upper, one lower case, one number and one special character", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // On a network failure the dialog is closed and no message is shown.
            CommonUtils.closeDialog(getActivity());

        }
    }

    /**
     * Saves the switch state once the server accepts the two-factor update.
     */
    class UpdateTowFactorResponse extends APICallback<JsonObject> {

        /**
         * The state the switch was moved to, saved as "true" or "false" on success.
         */
        Boolean isCheck;
        private final Context appContext;

        public UpdateTowFactorResponse(Context context, boolean b) {
            super(context);
            isCheck = b;
            // The application context is kept so the preference write and the toast still work
            // after the fragment's activity is gone.
            appContext = context.getApplicationContext();
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("twoFactAuth", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isCheck) {
                editor.putString(PrefKey.TWOFACTORAUTH, "true");

            } else {
                editor.putString(PrefKey.TWOFACTORAUTH, "false");
            }

            // apply() writes in the background; the value is read back from the same file and key
            // the next time onViewCreated runs.
            editor.apply();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            Toast.makeText(appContext, "failuer", Toast.LENGTH_SHORT).show();

        }
    }

    private class CommonTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Each keystroke queues another run 500 ms later. Typing three quick characters queues
            // three runs, and each one checks the current text, so the last run reflects the final
            // input.
            handler.postDelayed(runnable, 500);

        }
    }
}
