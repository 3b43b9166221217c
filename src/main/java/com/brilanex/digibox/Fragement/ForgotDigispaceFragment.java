/*
 * Runs a recovery form that takes an email and a mobile number and asks the server, through
 * ApiUtils.sendOtpforDigispace, to send an OTP. onViewCreated wires every view. The submit button,
 * a tap on the lower layout and the Done key on the email field all start the same request, but
 * only once both fields hold something other than spaces. Text changes post a delayed runnable
 * that recolors the submit button, and they scroll the form to its bottom. forgotdigispaceResponse
 * reads the reply and shows one of two non-cancelable dialogs built up front. On success it also
 * stacks a PasswordRecoveryFragement that carries both entered values.
 */
package com.brilanex.digibox.Fragement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.brilanex.digibox.CheckConnection.CheckInternetConnection;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotDigispaceFragment extends Fragment {

    /**
     * Both are set in onViewCreated and read by CommonTextChangeListener, which posts runnable on
     * handler at every text change.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * dialog takes its heading, message and button from custom_dialog_fragement and serves both
     * the success reply and field errors. dialog2 serves only the invalid credentials reply. Each
     * is built once per view and reused, so every reply overwrites the texts that the last reply
     * set.
     */
    private Dialog dialog,dialog2;
    private EditText email,mobile;
    public ForgotDigispaceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_digispace, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-cancelable, so back presses and outside taps leave it open; only the try button
        // listeners set in the callback dismiss it.
        dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.custom_dialog_fragement2);
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);
        email = (EditText) view.findViewById(R.id.emaildigispace);
        mobile = (EditText) view.findViewById(R.id.mobilenumber);
        mobile.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mobile.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ImageView backImage=(ImageView)view.findViewById(R.id.back);
        // CustomeTouchListener returns false, so the field still takes focus and places the
        // cursor; the touch only schedules the scroll to the bottom.
        mobile.setOnTouchListener(new CustomeTouchListener());
        email.setOnTouchListener(new CustomeTouchListener());
        Button submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new OnClickListener());
        LinearLayout layout=(LinearLayout)view.findViewById(R.id.below_layout);
        ScrollView top=(ScrollView)view.findViewById(R.id.top_layout);
        CommonUtils.setBack(getActivity(),backImage,this,null,R.id.container );
        email.addTextChangedListener(new CommonTextChangeListener());
        mobile.addTextChangedListener(new CommonTextChangeListener());
        // The no-argument Handler binds to the thread running onViewCreated, the main thread, so
        // runnable may change the button's background.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Only space characters are stripped. For example, "  " counts as empty and gives
                // the gray background, while " a b " becomes "ab" and, with the other field also
                // filled, gives button_background.
                if (!(mobile.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) && !(email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                    submitButton.setBackgroundResource(R.drawable.button_background);
                } else {
                    submitButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                }
            }
        };
        mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Returning true consumes Next on an empty mobile field, so focus stays there.
                    // Otherwise false lets the default action move focus on.
                    if (v.getText().length() <= 0) {

                        return true;
                    }
                }
                return false;

            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Same emptiness test as the click path; returning true keeps Done from acting
                    // on an incomplete form.
                    if ((mobile.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) || (email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                        return true;
                    }
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    // Unlike the button path, this one sends the request without the
                    // CheckInternetConnection check.
                    CommonUtils.openDialog(getActivity());
                    ApiUtils.sendOtpforDigispace(getActivity(),email.getText().toString(), mobile.getText().toString(), new forgotdigispaceResponse(getActivity()));
                    // Returning false after sending still lets the default Done handling run.
                    return false;
                }

                return false;
            }
        });
        // Any touch on the scroll area hides the keyboard; returning false lets the ScrollView
        // keep scrolling.
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboardFrom(getActivity(),v);
                return false;
            }
        });
        // The submit button's listener type is reused, so a tap on below_layout goes through the
        // same switch.
        layout.setOnClickListener(new OnClickListener());
    }
    class OnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // below_layout hides the keyboard and then runs the submit_button case. Views with any
            // other id do nothing.
            switch(v.getId())
            {
                case R.id.below_layout:
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    // falls through: tapping below the form also submits it
                case R.id.submit_button:
                    // If either field holds only spaces or nothing, the tap is ignored without any
                    // message.
                    if ((mobile.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) || (email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                        return;
                    }
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getActivity(), email);
                    // When checkConnectionroot returns true, only the snackbar is shown and no
                    // request is sent. Otherwise CommonUtils.openDialog runs first, and
                    // forgotdigispaceResponse closes that dialog later.
                    if(checkInternetConnection.checkConnectionroot())
                    {
                        checkInternetConnection.checkConnectionSnackbarnoloop();
                    }
                    else {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.sendOtpforDigispace(getActivity(), email.getText().toString(), mobile.getText().toString(), new forgotdigispaceResponse(getActivity()));
                    }
                    break;
            }
        }
    }
    /**
     * Scrolls top_layout so the bottom edge of its last child, plus the bottom padding, lines up
     * with the bottom of the visible area. The 200 ms delay reads the sizes after the current
     * touch or keystroke has been handled. getView() must be non-null when this is called.
     */
    void getScrollPage(){
        final ScrollView sv=(ScrollView) getView().findViewById(R.id.top_layout);
        sv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a last child bottom of 1200, padding 20, scrollY 300 and height 800
                // give 1220 − 1100 = 120, so the view scrolls down 120 px; a negative result
                // scrolls up.
                int scrollAmount = (sv.getChildAt(sv.getChildCount() - 1).getBottom() + sv.getPaddingBottom()) - (sv.getScrollY() + sv.getHeight());

                sv.smoothScrollBy(0, scrollAmount);
            }
        },200);
    }
    private class CustomeTouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            getScrollPage();
            return false;
        }
    }
    class CommonTextChangeListener implements TextWatcher
    {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke queues one more run 500 ms later and leaves the earlier ones queued.
            // Every run reads the fields as they are at that moment, so the last run sets the
            // final color.
            handler.postDelayed(runnable, 500);
            getScrollPage();
        }
    }
    /**
     * Handles the reply to sendOtpforDigispace in three ways: onSuccessfullResponse,
     * onErrorResponse for replies that APICallback treats as errors, and onFailure when the call
     * itself fails.
     */
    class forgotdigispaceResponse extends APICallback<JsonObject> {
        public forgotdigispaceResponse(Context context) {
            super(context);
        }
        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            CommonUtils.closeDialog(getActivity());
            TextView heading=(TextView)dialog.findViewById(R.id.heading);
            TextView message=(TextView)dialog.findViewById(R.id.message);
            Button tryButton=(Button)dialog.findViewById(R.id.try_button);
            heading.setText(getActivity().getResources().getString(R.string.OTP_send));
            message.setText(getActivity().getResources().getString(R.string.Opt_message));
            tryButton.setText(getActivity().getResources().getString(R.string.OK));
            dialog.show();
            // The listener is set after show() but before any tap can reach it. It replaces
            // whatever listener an earlier reply left on the shared button.
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // Added while the OTP dialog is still showing. The arguments go in this order: email,
            // an empty string, mobile number, then the tag "forgotDigiSpace".
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),new PasswordRecoveryFragement(email.getText().toString(),"",mobile.getText().toString(),"forgotDigiSpace"),R.id.container);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            // Every call failure ends in the connection snackbar, whatever the throwable was.
            new CheckInternetConnection(getActivity(), email).checkConnectionSnackbarnoloop();
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);
            TextView heading=(TextView)dialog.findViewById(R.id.heading);
            TextView message=(TextView)dialog.findViewById(R.id.message);
            Button tryButton=(Button)dialog.findViewById(R.id.try_button);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // The body is parsed as JSON and its "message" is read with optString, so a missing
            // key matches none of the branches below.
            JSONObject responseObject=new JSONObject(response.body().toString());
            String errorMessage=responseObject.optString("message");
            // Matching ignores case. Any message other than the three handled here shows no
            // dialog, and the form stays as it is.
            if(errorMessage.equalsIgnoreCase("Invalid mobile"))
            {
                mobile.requestFocus();
                heading.setText(getActivity().getResources().getString(R.string.Invalid_digispace));
                message.setText(getActivity().getResources().getString(R.string.Invalid_digispace_message));
                dialog.show();
            }
            else if(errorMessage.equalsIgnoreCase("Invalid Email"))
            {
                email.requestFocus();
                heading.setText(getActivity().getResources().getString(R.string.Invalid_Email_address));
                message.setText(getActivity().getResources().getString(R.string.Invalid_email_message));
                dialog.show();
            }
            // Checked separately from the chain above. This case uses dialog2, and only its
            // heading is set.
            if(responseObject.optString("message").equalsIgnoreCase("Invalid credentials"))
            {
                TextView heading1=(TextView)dialog2.findViewById(R.id.heading);
                Button tryButton1=(Button)dialog2.findViewById(R.id.try_button);
                heading1.setText(R.string.Invalid_username_password);
                dialog2.show();
                tryButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
            }
        }
    }
}
