/*
 * Runs the change-password form. A text watcher on each of the three fields schedules a check half
 * a second later that shows the done button only when every field holds more than spaces. Tapping
 * done hides the keyboard and checks that the new password differs from the old one and matches
 * the confirmation. Only then does it show the progress dialog and send all three values.
 * ChangePasswordResponse closes that dialog, then either reports success and removes this fragment
 * or shows an error message.
 */
package com.brilanex.digibox.Fragement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePassword extends Fragment {
    private Handler handler;
    private Runnable runnable;
    private ImageButton imageButton;
    private EditText old_pw;
    private EditText new_pw;
    private EditText confirm_pw;
    private ImageView imageView;
    private Dialog dialog;
    /**
     * Log tag for ChangePasswordResponse, taken from the runtime class name.
     */
    private String TAG=getClass().getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);

        old_pw = (EditText) view.findViewById(R.id.OldPassword);
        new_pw = (EditText) view.findViewById(R.id.NewPassword);
        confirm_pw = (EditText) view.findViewById(R.id.CNewPassword);
        imageButton = (ImageButton) view.findViewById(R.id.iv_done);
        imageView = (ImageView) view.findViewById(R.id.back);
        CommonUtils.setBack(getActivity(), imageView, this, null, R.id.container);


        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboardFrom(getActivity(), getView());
                // Only space characters are stripped before the empty check, so a field of spaces
                // counts as empty and the tap does nothing, while tabs or other whitespace count
                // as content.
                if (!old_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    if (!new_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                        if (!confirm_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                            // These comparisons use the raw text with spaces kept, so "abc " and
                            // "abc" count as different passwords.
                            if (new_pw.getText().toString().equals(old_pw.getText().toString())) {
                                Toast.makeText(getActivity(), "Old & new Password can't be the same", Toast.LENGTH_LONG).show();
                            } else if (!new_pw.getText().toString().equals(confirm_pw.getText().toString())) {
                                Toast.makeText(getActivity(), "New password don’t match", Toast.LENGTH_LONG).show();
                            } else {
                                CommonUtils.openDialog(getActivity());
                                // The confirmation is sent too, even though by this point it
                                // always equals the new password.
                                ApiUtils.changePasswordSet(getActivity(),old_pw.getText().toString(),new_pw.getText().toString(),confirm_pw.getText().toString(),new ChangePasswordResponse(getActivity()));

                            }
                        }
                    }
                }

            }
        });

        // Created on the main thread inside onViewCreated, so the runnable also runs there and is
        // able to change the views.
        handler = new Handler();
        // Shows the done button only while all three fields are filled in
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reads the current text every time it runs, so several queued runs from fast
                // typing all end in the same button state.
                if (!old_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    if (!new_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                        if (!confirm_pw.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {

                            imageButton.setVisibility(View.VISIBLE);
                            imageButton.setBackgroundResource(R.drawable.button_background);


                        } else {
                            imageButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                            imageButton.setVisibility(View.GONE);
                        }
                    } else {
                        imageButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                        imageButton.setVisibility(View.GONE);

                    }
                } else {
                    imageButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                    imageButton.setVisibility(View.GONE);

                }

            }

        };

        old_pw.addTextChangedListener(new CommonTextWatcher());
        new_pw.addTextChangedListener(new CommonTextWatcher());
        confirm_pw.addTextChangedListener(new CommonTextWatcher());
    }

    private class CommonTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each change queues another run 500 ms later without removing earlier ones, so the
            // last run decides what the button shows.
            handler.postDelayed(runnable, 500);


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class ChangePasswordResponse extends APICallback<JsonObject> {
        public ChangePasswordResponse(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            try {
                CommonUtils.closeDialog(getActivity());
                // Only the toast checks for a live activity; for any non-null response the
                // fragment removal always runs.
                if (response!=null){
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.password_chnaged_successfully), Toast.LENGTH_SHORT).show();
                    }
                    CommonUtils.removeFragment(CommonUtils.getActFragManger(getActivity()),ChangePassword.this);
                }


            } catch (Exception exception) {
                Log.d(TAG,exception.getMessage(),exception );

            }

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            CommonUtils.closeDialog(getActivity());
            // Parses the response body as JSON and picks the toast from its message field. The
            // server's text is shown only for an exact "Incorrect Old Password"; every other
            // message is replaced by the fixed password-rules text.
            JSONObject jsonObject = new JSONObject(response.body().toString());
            if ((jsonObject.optString("message")).equals("Incorrect Old Password")){
                Toast.makeText(getActivity(),jsonObject.optString("message") , Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getActivity(),"New password should be 8-14 characters, must include one upper, one lower case, one number and one special character" , Toast.LENGTH_LONG).show();
            }


        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Network failures only close the dialog and show the user no message.
            CommonUtils.closeDialog(getActivity());

        }
    }

}
