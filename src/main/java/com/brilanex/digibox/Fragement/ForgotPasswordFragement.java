/*
 * Runs a form that takes an email and a workspace value and asks the server, through
 * ApiUtils.sendOtp, to send an OTP for a password reset. onViewCreated wires the button, the lower
 * layout and the Done key on the email field to one request. That request goes out only when both
 * fields hold more than spaces. Text changes queue a runnable that recolors the button, and they
 * scroll the form to its end. forgotPasswordResponse fills one shared non-cancelable dialog for
 * success or a field error. Success also stacks a PasswordRecoveryFragement, and a failed call
 * shows a toast.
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
import android.widget.Toast;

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

public class ForgotPasswordFragement extends Fragment {

    /**
     * Set in onViewCreated and read later by the listeners and the response callback. None of them
     * is usable before the view exists.
     */
    private EditText email,workspace;
    /**
     * Built once per view from custom_dialog_fragement and shared by every reply. Whichever reply
     * arrives last decides its heading, message and button listener.
     */
    private Dialog dialog;
    private Handler handler;
    private Runnable runnable;

    public ForgotPasswordFragement() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_fragement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setCancelable(false) means only the try button listeners below can close it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);
        email = (EditText) view.findViewById(R.id.email45);
        workspace = (EditText) view.findViewById(R.id.workspace);
        workspace.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        workspace.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ImageView backImage=(ImageView)view.findViewById(R.id.back);
        // Touching either field schedules the bottom scroll. Because CustomeTouchListener returns
        // false, focus and cursor handling still happen.
        workspace.setOnTouchListener(new CustomeTouchListener());
        email.setOnTouchListener(new CustomeTouchListener());
        Button forgotPasswordSenOtp = (Button) view.findViewById(R.id.submit_button);
        forgotPasswordSenOtp.setOnClickListener(new OnClickListener());
        LinearLayout layout=(LinearLayout)view.findViewById(R.id.below_layout);
        ScrollView top=(ScrollView)view.findViewById(R.id.top_layout);
        CommonUtils.setBack(getActivity(),backImage,this,null,R.id.container );
        email.addTextChangedListener(new CommonTextChangeListener());
        workspace.addTextChangedListener(new CommonTextChangeListener());
        // Created on the main thread, so the posted runnable runs there and may change the
        // button's background.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Spaces are removed before the test, so " " counts as empty while "x y" counts as
                // filled. Both fields must be filled for button_background; otherwise
                // gray_button_backgrounud is used.
                if (!(workspace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) && !(email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                    forgotPasswordSenOtp.setBackgroundResource(R.drawable.button_background);
                } else {
                    forgotPasswordSenOtp.setBackgroundResource(R.drawable.gray_button_backgrounud);
                }
            }
        };
        workspace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // An empty workspace consumes Next, keeping focus in place; with text, false
                    // lets focus move to the next field.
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
                    // Done on an incomplete form is consumed and sends nothing.
                    if ((workspace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) || (email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                        return true;
                    }
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    // This path sends without the connection check that the button path makes.
                    CommonUtils.openDialog(getActivity());
                    // The email is passed first and the workspace second, the same order as the
                    // click path.
                    ApiUtils.sendOtp(getActivity(),email.getText().toString(), workspace.getText().toString(), new forgotPasswordResponse(getActivity()));
                    return false;
                }

                return false;
            }
        });
        // Touching the scroll area hides the keyboard, and returning false leaves scrolling to the
        // ScrollView.
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboardFrom(getActivity(),v);
                return false;
            }
        });
        // below_layout shares the submit handler, so tapping it can send the request too.
        layout.setOnClickListener(new OnClickListener());
    }

    class OnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // Only below_layout and submit_button are handled; below_layout closes the keyboard
            // before running the submit case.
            switch(v.getId())
            {
                case R.id.below_layout:
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    // falls through: tapping below the form also submits it
                case R.id.submit_button:
                    // Incomplete input ends the click silently, without a dialog or toast.
                    if ((workspace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) || (email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {
                        return;
                    }
                    CommonUtils.hideKeyboardFrom(getActivity(),v);
                    CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getActivity(), email);
                    // A true result from checkConnectionroot shows the snackbar and skips the
                    // request. Otherwise the CommonUtils.openDialog dialog stays up until
                    // forgotPasswordResponse closes it.
                    if(checkInternetConnection.checkConnectionroot())
                    {
                        checkInternetConnection.checkConnectionSnackbarnoloop();
                    }
                    else {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.sendOtp(getActivity(), email.getText().toString(), workspace.getText().toString(), new forgotPasswordResponse(getActivity()));
                    }
                    break;
            }
        }
    }

    /**
     * Waits 200 ms, then smooth-scrolls top_layout until its last child's bottom, plus the bottom
     * padding, meets the lower edge of the viewport. It needs getView() to be non-null at call
     * time.
     */
    void getScrollPage(){
        final ScrollView sv=(ScrollView) getView().findViewById(R.id.top_layout);
        sv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For instance, bottom 900 plus padding 10, minus scrollY 0 plus height 700, gives
                // 210 px down. When the content already ends above the viewport's bottom, the
                // result is negative and the view scrolls up.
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
            // Earlier posts are not removed, so fast typing queues several runs. Each run rechecks
            // both fields, so the last one leaves the color that matches the final text.
            handler.postDelayed(runnable, 500);
            getScrollPage();
        }
    }


    /**
     * Turns the reply to sendOtp into UI: a success dialog and the next fragment, a field-specific
     * error dialog, or a toast on call failure.
     */
    class forgotPasswordResponse extends APICallback<JsonObject> {
        public forgotPasswordResponse(Context context) {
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
            // Setting the listener after show() still takes effect before any tap, and it replaces
            // the one from any earlier reply.
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // The new fragment gets the email, an empty string, the workspace value and the tag
            // "forgotPassword", so it can tell this flow from the digispace one.
            CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()),new PasswordRecoveryFragement(email.getText().toString(),"",workspace.getText().toString(),"forgotPassword"),R.id.container);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            CommonUtils.closeDialog(getActivity());
            // Shows the throwable's localized message for LENGTH_LONG instead of a connection
            // snackbar.
            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // The superclass handling runs before the body is read.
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
            // "message" is read with optString, so when the key is missing no branch matches and
            // no dialog appears.
            JSONObject responseObject=new JSONObject(response.body().toString());
            String errorMessage=responseObject.optString("message");
            // The comparison ignores case. "Invalid Workspace" reuses the digispace heading and
            // message strings and moves focus to the workspace field. "Invalid Email" focuses the
            // email field.
            if(errorMessage.equalsIgnoreCase("Invalid Workspace"))
            {
                workspace.requestFocus();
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
        }
    }
}
