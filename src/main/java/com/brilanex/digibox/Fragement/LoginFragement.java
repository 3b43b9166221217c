/*
 * Runs a login screen: three text fields are checked for non-blank input and sent to
 * ApiUtils.userLogin, and nested APICallback subclasses route the server's reply. A success either
 * shows an OTP notice and opens PasswordRecoveryFragement, or stores the token and account fields
 * as preferences, fetches user details and replaces the screen with FolderFragement. Error replies
 * are matched by their message text to retry an active session or to show a dialog built in
 * onViewCreated. The callbacks read the EditText fields when the reply arrives, and a delayed
 * Runnable shared through handler restyles the screen while typing.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.brilanex.digibox.CheckConnection.CheckInternetConnection;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is hosted in the activity's R.id.container. The forgot-password, sign-up and OTP
 * screens are opened with CommonUtils.addFragment, while a completed login goes through
 * CommonUtils.replaceFragment.
 */
public class LoginFragement extends Fragment {

    private EditText workSpace, email, password;
    private LinearLayout layout;
    private Button loginButton;

    /**
     * dialog carries the OTP notice and dialog2 the invalid username or password notice. All three
     * dialogs are built once per view in onViewCreated and reused, so every response callback
     * expects onViewCreated to have run first.
     */
    private Dialog dialog, dialog2;
    /**
     * Shows the server's message_format text after an "Invalid Password" reply, with an image
     * button that dismisses it.
     */
    private Dialog dialog3;

    /**
     * handler and runnable are shared by CommonTextWatcher, which posts runnable 500 ms after each
     * text change, and onDestroyView, which removes the runnable from the queue once the view is
     * gone.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * A public no-argument constructor lets the framework re-create the fragment, for example
     * after a configuration change.
     */
    public LoginFragement() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_login_fragement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each dialog has no title and cannot be cancelled with back or an outside tap, so it
        // closes only through the button wired when it is shown.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_fragement);

        dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.custom_dialog_fragement2);


        dialog3 = new Dialog(getActivity());
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setCancelable(false);
        dialog3.setContentView(R.layout.custom_dialog_message_invalid_password);

        workSpace = view.findViewById(R.id.space_name);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);

        layout = view.findViewById(R.id.main_layout);
        loginButton = view.findViewById(R.id.login_button);
        TextView createNewAccount = view.findViewById(R.id.create_new_account);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, which lowers the scroll view's
        // height that getScrollPage uses to scroll the form's bottom into view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final ScrollView scrollView = view.findViewById(R.id.scrollview);

        // The focus listener fires on both gaining and losing focus, so each focus move between
        // fields triggers another delayed scroll to the bottom.
        password.setOnFocusChangeListener(new CustomeFocusChangeLitener());
        email.setOnFocusChangeListener(new CustomeFocusChangeLitener());
        workSpace.setOnFocusChangeListener(new CustomeFocusChangeLitener());

        TextView forgotPassword = view.findViewById(R.id.forgot_password);
        TextView forgotDigiSpace = view.findViewById(R.id.forgot_digispace);

        // The visible-password variation keeps the text readable while keyboards typically stop
        // offering suggestions and autocorrect for the workspace and email values.
        workSpace.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // With IME_ACTION_DONE the keyboard's action key on the password field sends DONE, which
        // the editor listener below turns into a login attempt.
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Returning false from CustomeTouchListener lets each EditText still handle the touch. A
        // View holds a single OnTouchListener, so the listener set on password further down
        // replaces this one for that field.
        workSpace.setOnTouchListener(new CustomeTouchListener());
        email.setOnTouchListener(new CustomeTouchListener());
        password.setOnTouchListener(new CustomeTouchListener());

        layout.setVisibility(View.VISIBLE);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The forgot-password and forgot-workspace links open their screens in
                // R.id.container through CommonUtils.addFragment.
                FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
                Fragment createScreen = new ForgotPasswordFragement();
                CommonUtils.addFragment(fragmentManager, createScreen, R.id.container);

            }
        });

        forgotDigiSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
                Fragment webFragement = new ForgotDigispaceFragment();
                CommonUtils.addFragment(fragmentManager, webFragement, R.id.container);
            }
        });

        // Replaces the scroll listener on password. The release point's raw X is compared with
        // password.getRight() minus getTotalPaddingRight(), the span that holds the end drawable.
        // Returning false lets the EditText still process the touch, such as placing the cursor.
        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // a tap on the clear icon at the right edge empties the field
                if ( event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (password.getRight() - password.getTotalPaddingRight())) {

                        CommonUtils.hideKeyboardFrom(getActivity(), view);

                        // Clearing the text fires CommonTextWatcher, which schedules runnable to
                        // remove the clear icon and turn the button grey.
                        password.getText().clear();

                    }

                }
                return false;
            }

        });

        createNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard using the fragment's root view before WebFragement is added
                // on top.
                CommonUtils.hideKeyboardFrom(getActivity(),getView());

                FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
                Fragment webFragement = new WebFragement();
                CommonUtils.addFragment(fragmentManager, webFragement, R.id.container);
            }
        });

        // A Handler built without a Looper binds to the calling thread; onViewCreated runs on the
        // main thread, so runnable updates the views there.
        handler = new Handler();

        // shows the clear icon and enables the login button once the fields are filled
        runnable = new Runnable() {
            @Override public void run() {

                // The blank test removes only space characters: "   " becomes "" and counts as
                // empty, " a " becomes "a" and counts as filled, while tabs or newlines count as
                // content. equalsIgnoreCase("") has the same effect as isEmpty here.
                if (!(password.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {

                    // The close drawable sits in the end (right) slot, the area the password touch
                    // listener treats as a clear button.
                    password.setCompoundDrawablesWithIntrinsicBounds( null, null, getActivity().getResources().getDrawable(R.drawable.close), null);

                } else {

                    password.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);

                }

                // Only the background changes and the button stays clickable; its click handler
                // repeats the same three blank checks, so a grey button sends no login request.
                if (!(workSpace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) && !(email.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) && !(password.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))) {

                    loginButton.setBackgroundResource(R.drawable.button_background);

                } else {

                    loginButton.setBackgroundResource(R.drawable.gray_button_backgrounud);

                }
            }
        };

        // Each field gets its own watcher instance, but all three post the same runnable on the
        // shared handler.
        workSpace.addTextChangedListener(new CommonTextWatcher());
        email.addTextChangedListener(new CommonTextWatcher());
        password.addTextChangedListener(new CommonTextWatcher());

        // NEXT on an empty workspace field returns true and consumes the action, so focus stays on
        // the empty field. Otherwise false lets the default behaviour move focus onward.
        workSpace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (v.getText().length() <= 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Same rule for the email field: NEXT is swallowed while the field is empty.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (v.getText().length() <= 0) {
                        return true;
                    }
                }
                return false;
            }
        });


        password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The password field consumes every editor action, not only Done. Done with all
                // three fields filled starts login like the button does, but skips the
                // connectivity check that the login button performs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {

                    if( !(workSpace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))
                            && !(email.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase(""))
                            && !(password.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase(""))) {

                        // The progress dialog opened here stays up until a callback calls
                        // CommonUtils.closeDialog: on the OTP path, on failure or error, or in
                        // UserDetailsResponse after a plain sign-in.
                        CommonUtils.openDialog(getActivity());
                        // The raw texts are sent without trimming; the blank check above only
                        // decides whether to send.
                        ApiUtils.userLogin(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(), new LoginResponseForDev(getActivity()));

                    }

                    return true;
                }
                return true;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When checkConnectionroot returns true, only the snackbar is shown and no request
                // is made; the field checks and the login request run on the false branch.
                CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getContext(), loginButton);
                if (checkInternetConnection.checkConnectionroot()) {
                    checkInternetConnection.checkConnectionSnackbarnoloop();
                } else {

                    if( !(workSpace.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase(""))
                            && !(email.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase(""))
                            && !(password.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase(""))) {
                        CommonUtils.openDialog(getActivity());
                        ApiUtils.userLogin(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(), new LoginResponseForDev(getActivity()));

                    }
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any runnable still queued by the text watchers.
        handler.removeCallbacks(runnable);
    }

    /**
     * Waits 200 ms so the keyboard resize and layout can settle, then scrolls by the gap between
     * the viewport bottom and the content bottom. For example, last child bottom 1800 plus padding
     * 20 gives 1820; with scrollY 300 and height 1000, delta is 520 and the view scrolls down 520.
     * With bottom 900, scrollY 0 and height 1200, delta is -300 and ScrollView clamps it to its
     * range, so nothing moves.
     */
    void getScrollPage(){

        // getView() is read when the method is called, so callers must invoke it while the
        // fragment's view exists.
        final ScrollView scrollView = getView().findViewById(R.id.scrollview);
        scrollView.postDelayed(new  Runnable() {
            @Override
            public void run() {

                int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                int sy = scrollView.getScrollY();
                int sh = scrollView.getHeight();
                int delta = bottom - (sy + sh);

                scrollView.smoothScrollBy(0, delta);
            }
        }, 200L);
    }

    private class CustomeFocusChangeLitener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {

            getScrollPage();
        }
    }

    private class CustomeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            getScrollPage();
            return false;
        }
    }

    /**
     * onTextChanged posts runnable again on every change without removing earlier posts, so a
     * burst of keystrokes runs it several times, each 500 ms after its own keystroke. Each change
     * also schedules another scroll.
     */
    private class CommonTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            handler.postDelayed(runnable, 500);
            getScrollPage();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Handles the userLogin reply sent by the login button and by DONE on the password field, and
     * also the userLoginActivate retry, since that retry creates another instance of this class.
     */
    class LoginResponseForDev extends APICallback<JsonObject> {

        public LoginResponseForDev(Context context){
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            try {
                // The Gson body is turned back into JSON text and parsed with org.json so the opt
                // getters can be used; optString returns "" for a missing key.
                JSONObject jsonObject = new JSONObject(response.body().toString());
                // Only a message equal to "OTP Send", ignoring case, starts the OTP path; any
                // other successful body is handled as a completed sign-in.
                if(jsonObject.optString("message").equalsIgnoreCase("OTP Send")){

                    CommonUtils.closeDialog(getActivity());
                    TextView heading = dialog.findViewById(R.id.heading);
                    TextView message1 = dialog.findViewById(R.id.message);
                    Button tryButton = dialog.findViewById(R.id.try_button);
                    heading.setText(getActivity().getResources().getString(R.string.OTP_send));
                    message1.setText(getActivity().getResources().getString(R.string.Opt_message));
                    tryButton.setText(getActivity().getResources().getString(R.string.OK));

                    dialog.show();

                    tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard
                            // again after the notice closes.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        }
                    });

                    FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
                    // Passes email, password and workspace in that order, read from the fields
                    // now, together with the mode string "VerifyOtpForDev".
                    Fragment createScreen = new PasswordRecoveryFragement(email.getText().toString(),password.getText().toString(),workSpace.getText().toString(),"VerifyOtpForDev");

                    CommonUtils.addFragment(fragmentManager, createScreen, R.id.container);

                }else{

                    CommonUtils.hideKeyboardFrom(getActivity(),getView());

                    Toast.makeText(getActivity(), "Signed In", Toast.LENGTH_SHORT).show();

                    // Missing keys are saved as empty strings because optString returns "" for
                    // them.
                    CommonUtils.savePreference(getActivity(), PrefKey.TOKEN, jsonObject.optString("token"));
                    CommonUtils.savePreference(getActivity(), PrefKey.ORGANIZATION_ID, jsonObject.optString("organization_id"));
                    CommonUtils.savePreference(getActivity(), PrefKey.DIGISPACE, jsonObject.optString("digispace"));
                    CommonUtils.savePreference(getActivity(), PrefKey.EMAIL, jsonObject.optString("email"));
                    // ID is saved here and overwritten later from the data array in
                    // UserDetailsResponse.
                    CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonObject.optString("id"));

                    // The progress dialog is still open at this point; UserDetailsResponse closes
                    // it.
                    ApiUtils.userDetails(getContext(),new UserDetailsResponse(getActivity()));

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

        /**
         * Unlike LoginResponse and verifyOtpResponse, this override does not call super. The three
         * message tests run one after another, each ignoring case, so a single reply can reach
         * only the branch whose text it matches.
         */
        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {

            CommonUtils.closeDialog(getActivity());
            JSONObject JsonObject = null;
        try {
            JsonObject = new JSONObject(response.body().toString());
        } catch (JSONException e) {

            e.printStackTrace();

        }
        // The same credentials are sent again through userLoginActivate.
        if(JsonObject.optString("message").equalsIgnoreCase("Active session found")){
            // The retry uses a new LoginResponseForDev, so its reply goes through the same OTP,
            // sign-in and error handling as the first attempt.
            ApiUtils.userLoginActivate(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(),new LoginResponseForDev(getActivity()));
        }

        if(JsonObject.optString("message").equalsIgnoreCase("Invalid credentials")){
                TextView heading = dialog2.findViewById(R.id.heading);
                Button tryAgain = dialog2.findViewById(R.id.try_button);
                heading.setText(R.string.Invalid_username_password);

                dialog2.show();

                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
            }

        // dialog3's heading is coloured grey on every error reply, even when dialog3 is not shown.
        TextView heading = dialog3.findViewById(R.id.heading);
        ImageButton imageButton = dialog3.findViewById(R.id.tryagainpass);

        heading.setTextColor(getResources().getColor(R.color.gray));

            if(JsonObject.optString("message").equalsIgnoreCase("Invalid Password")){

                // The heading shows the server's message_format text, so dialog3 displays the
                // server's own wording.
                heading.setText(JsonObject.optString("message_format"));

                dialog3.show();

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog3.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });

            }

        }
    }


    /**
     * Handles the userDetails reply issued once a login reply has stored the token and account
     * fields. On success it stores profile data and moves to the folder screen.
     */
    class UserDetailsResponse extends APICallback<JsonObject> {

        public UserDetailsResponse(Context context){
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {

                e.printStackTrace();

            }

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // optInt returns 0 when package_type_id is missing, so "0" is stored in that case.
            CommonUtils.savePreference(getActivity(), PrefKey.PACKAGE_TYPE_ID, String.valueOf(jsonObject.optInt("package_type_id")));

            // Closes the progress dialog opened before the login request.
            CommonUtils.closeDialog(getActivity());

            // Every element writes the same keys, so with several entries the last one's values
            // remain; an empty array saves none of them. getInt("role"), unlike the opt calls,
            // throws JSONException when role is missing, which ends the method before the screen
            // changes.
            for (int i = 0 ; i < jsonArray.length(); i++){

                CommonUtils.savePreference(getActivity(), PrefKey.ROLE_ID, String.valueOf(jsonArray.optJSONObject(i).getInt("role")));
                CommonUtils.savePreference(getActivity(), PrefKey.NAME, jsonArray.optJSONObject(i).optString("fname"));
                CommonUtils.savePreference(getActivity(), PrefKey.TOTAL_STORAGE_ALLOWED, jsonArray.optJSONObject(i).optString("total_storage_allowed"));
                // Overwrites the ID that the login reply stored.
                CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonArray.optJSONObject(i).optString("id"));

            }

            CommonUtils.savePreference(getActivity(),PrefKey.IMAGE_URL,jsonObject.optString("profile_image"));

            FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());

            Fragment fragement = new FolderFragement(Constants.CREATED_BY);

            // Replaces rather than adds, so the login screen gives way to FolderFragement built
            // with Constants.CREATED_BY.
            CommonUtils.replaceFragment(fragmentManager, fragement, R.id.container);
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            CommonUtils.closeDialog(getActivity());

            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // Defers to APICallback's default error handling.
            super.onErrorResponse(response);
        }
    }

    /**
     * Works like LoginResponseForDev's sign-in branch but without the OTP check. It is created by
     * UpdateTowFactorResponse when the two-factor reply is not "Enabled", and by its own
     * active-session retry.
     */
    class LoginResponse extends APICallback<JsonObject> {

        public LoginResponse(Context context){
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            // The progress dialog is not closed here; UserDetailsResponse closes it after the
            // details arrive.
            CommonUtils.hideKeyboardFrom(getActivity(),getView());

            Toast.makeText(getActivity(), "Signed In", Toast.LENGTH_SHORT).show();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {

                e.printStackTrace();

            }
                CommonUtils.savePreference(getActivity(), PrefKey.TOKEN, jsonObject.optString("token"));
                CommonUtils.savePreference(getActivity(), PrefKey.ORGANIZATION_ID, jsonObject.optString("organization_id"));
                CommonUtils.savePreference(getActivity(), PrefKey.DIGISPACE, jsonObject.optString("digispace"));
                CommonUtils.savePreference(getActivity(), PrefKey.EMAIL, jsonObject.optString("email"));
                CommonUtils.savePreference(getActivity(), PrefKey.ID, jsonObject.optString("id"));

                ApiUtils.userDetails(getContext(),new UserDetailsResponse(getActivity()));

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            CommonUtils.closeDialog(getActivity());

            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            // Runs APICallback's default handling first, then checks the message itself. This
            // class has no "Invalid credentials" branch.
            super.onErrorResponse(response);

            JSONObject JsonObject = null;
            try {
                JsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(JsonObject.optString("message").equalsIgnoreCase("Active session found")){
                // The retry uses a new LoginResponse, so the second reply follows the same path as
                // the first.
                ApiUtils.userLoginActivate(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(),new LoginResponse(getActivity()));
            }

            TextView heading = dialog3.findViewById(R.id.heading);
            ImageButton imageButton = dialog3.findViewById(R.id.tryagainpass);

            heading.setTextColor(getResources().getColor(R.color.gray));

            if(JsonObject.optString("message").equalsIgnoreCase("Invalid Password")){

                heading.setText(JsonObject.optString("message_format"));

                dialog3.show();

                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog3.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });

            }

        }
    }

    /**
     * Handles the userLoginNew reply that UpdateTowFactorResponse sends when two-factor is
     * enabled. Any successful reply shows the OTP notice and opens PasswordRecoveryFragement with
     * the mode "VerifyOtp", whatever the body's message.
     */
    class verifyOtpResponse extends APICallback<JsonObject> {

        public verifyOtpResponse(Context context){
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {

                e.printStackTrace();

            }

            TextView heading = dialog.findViewById(R.id.heading);
            TextView message1 = dialog.findViewById(R.id.message);
            Button tryButton = dialog.findViewById(R.id.try_button);

            heading.setText(getActivity().getResources().getString(R.string.OTP_send));
            message1.setText(getActivity().getResources().getString(R.string.Opt_message));
            tryButton.setText(getActivity().getResources().getString(R.string.OK));

            dialog.show();

            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            FragmentManager fragmentManager = CommonUtils.getActFragManger(getActivity());
            // Same argument order as on the OTP path of LoginResponseForDev, but with the mode
            // string "VerifyOtp".
            Fragment fragement = new PasswordRecoveryFragement(email.getText().toString(),password.getText().toString(),workSpace.getText().toString(),"VerifyOtp");
            CommonUtils.addFragment(fragmentManager, fragement, R.id.container);

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            Toast.makeText(getContext(), "failure", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {
            super.onErrorResponse(response);

            JSONObject JsonObject = null;
            try {
                JsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only "Invalid credentials", ignoring case, shows dialog2; other error messages are
            // left to APICallback's default handling called above.
            if(JsonObject.optString("message").equalsIgnoreCase("Invalid credentials")){

                TextView heading = dialog2.findViewById(R.id.heading);
                Button tryAgain = dialog2.findViewById(R.id.try_button);
                heading.setText(R.string.Invalid_username_password);

                dialog2.show();

                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Chooses the login route from the two-factor setting reply: message "Enabled", ignoring case,
     * calls userLoginNew with verifyOtpResponse, and any other message calls userLogin with
     * LoginResponse. Both calls read the three fields at reply time.
     */
    class UpdateTowFactorResponse extends APICallback<JsonObject> {

        public UpdateTowFactorResponse(Context context){
            super(context);
        }

        @Override
        protected void onSuccessfullResponse(Response<JsonObject> response) throws JSONException {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(response.body().toString());

                if(jsonObject.optString("message").equalsIgnoreCase("Enabled")){
                    ApiUtils.userLoginNew(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(),new verifyOtpResponse(getActivity()));
                }else{
                    ApiUtils.userLogin(workSpace.getText().toString(), email.getText().toString(), password.getText().toString(),new LoginResponse(getActivity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            Toast.makeText(getContext(), "failure", Toast.LENGTH_SHORT).show();

        }

        /**
         * Any error reply shows the invalid username or password notice in dialog2, whatever its
         * message says.
         */
        @Override
        protected void onErrorResponse(Response<JsonObject> response) throws JSONException {

            JSONObject JsonObject = null;
            try {
                JsonObject = new JSONObject(response.body().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

                TextView heading = dialog2.findViewById(R.id.heading);
                Button tryAgain = dialog2.findViewById(R.id.try_button);
                heading.setText(R.string.Invalid_username_password);

                dialog2.show();

                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });

        }
    }
}
