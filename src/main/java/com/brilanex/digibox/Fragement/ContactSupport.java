/*
 * Builds a support contact form whose submit button background shows whether three text fields are
 * all filled, and lets the user pick a category from a bottom sheet. Tapping the image or its
 * surrounding layout builds a new bottom-sheet dialog, shows it expanded, and attaches a click
 * listener to each of six category labels. Tapping a label copies its text into the category field
 * and cancels the sheet. Any text change in the three fields posts one shared runnable to a
 * handler half a second later, and that runnable re-checks all three fields and swaps the button
 * background. The dialog field is reassigned on every open, so the label listener always reads the
 * sheet shown most recently.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brilanex.digibox.R;

public class ContactSupport<handler, runnable> extends Fragment {

    ImageView imview;
    LinearLayout linear1;
    TextView categoryText1,categoryText2,categoryText3,categoryText4,categoryText5,categoryText6;
   EditText editText;
   private EditText sub,feed;
   /**
    * The handler and runnable are created in onViewCreated and shared by all three text watchers,
    * so they must be set before the first edit reaches onTextChanged.
    */
   private Handler handler;
   private Runnable runnable;
    private Button submitButton;
    /**
     * Reassigned each time the category sheet opens; CommonClickListener reads this field, so it
     * always refers to the last sheet shown.
     */
    private BottomSheetDialog categorySelectBottomSheetDialog;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up and wired in onViewCreated, once the
        // inflated tree exists.
        return inflater.inflate(R.layout.fragment_contact_support, container, false);
    }



    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        imview = (ImageView) view.findViewById(R.id.imview);
        // The layout and the image both open the same category sheet, each through its own
        // listener instance.
        LinearLayout imageVInear= (LinearLayout) view.findViewById(R.id.linearlayout);
        imageVInear.setOnClickListener(new BottomSheetBehaviorClickListener());
       imview.setOnClickListener(new BottomSheetBehaviorClickListener());
       editText=(EditText) view.findViewById(R.id.tedittext);
       sub=(EditText) view.findViewById(R.id.renewal);
       feed=(EditText) view.findViewById(R.id.feedback);
       submitButton = view.findViewById(R.id.button);
        // A Handler built without a Looper argument binds to the calling thread's looper, which is
        // the main thread here, so the runnable may touch views.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // A field counts as empty when removing every run of spaces leaves nothing: "   "
                // becomes "" and keeps the gray background, while " a " becomes "a". Only space
                // characters are stripped, not tabs or newlines.
                if (sub.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") || editText.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("") || feed.getText().toString().replaceAll("[ ]+", "").equalsIgnoreCase("")) {
                    submitButton.setBackgroundResource(R.drawable.gray_button_backgrounud);
                } else {
                    submitButton.setBackgroundResource(R.drawable.button_background);
                }
            }
        };
        // Each field gets its own watcher, but all of them post the same runnable.
        sub.addTextChangedListener(new CommonTextWatcher());
        editText.addTextChangedListener(new CommonTextWatcher());
        feed.addTextChangedListener(new CommonTextWatcher());

    }


    class CommonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v){
            // The sheet is cancelled first, and the labels are then looked up through the same
            // dialog object.
            categorySelectBottomSheetDialog.cancel();
            TextView accLoginText=categorySelectBottomSheetDialog.findViewById(R.id.acclogin);
            TextView spaceText=categorySelectBottomSheetDialog.findViewById(R.id.stspace);
            TextView enquiryText=categorySelectBottomSheetDialog.findViewById(R.id.Enquiry);
            TextView subscriptionText=categorySelectBottomSheetDialog.findViewById(R.id.subscription);
            TextView suggestionText=categorySelectBottomSheetDialog.findViewById(R.id.suggestion);
            TextView otherText=categorySelectBottomSheetDialog.findViewById(R.id.other);

            // Dispatch is by view id. Any id that is not among the first five falls to the else
            // branch and copies the "other" label's text. Only the login label is recolored, and
            // it sits in a sheet that is rebuilt on the next open.
            if(v.getId() == R.id.acclogin){
                editText.setText(accLoginText.getText());
                accLoginText.setTextColor(Color.BLUE);
            }else if(v.getId() == R.id.stspace) {
                editText.setText(spaceText.getText());
            }else if(v.getId() == R.id.Enquiry) {
                editText.setText(enquiryText.getText());
            }else if(v.getId() == R.id.subscription) {
                editText.setText(subscriptionText.getText());
            }else if(v.getId() == R.id.suggestion) {
                editText.setText(suggestionText.getText());
            }else{
                editText.setText(otherText.getText());
            }
        }
    }



    class BottomSheetBehaviorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A fresh dialog is built on every tap, so listeners and colors never carry over from
            // an earlier sheet.
            categorySelectBottomSheetDialog = new BottomSheetDialog(getActivity());
            categorySelectBottomSheetDialog.setContentView(R.layout.fragment_category_select);
            categorySelectBottomSheetDialog.setCancelable(true);
            categorySelectBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                    // design_bottom_sheet is the Material library's container for the sheet
                    // content; the rounded-top drawable is applied to it, and the behavior is
                    // obtained from it.
                    FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);

                    // Opens fully expanded instead of at peek height.
                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                        @Override
                        public void onStateChanged(View bottomSheet, int newState) {
                            // keep the sheet expanded instead of letting it collapse
                            if(newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onSlide(View bottomSheet, float slideOffset) {

                        }
                    });
                }
            });

            categorySelectBottomSheetDialog.show();
            TextView accLoginText=categorySelectBottomSheetDialog.findViewById(R.id.acclogin);
            TextView spaceText=categorySelectBottomSheetDialog.findViewById(R.id.stspace);
            TextView enquiryText=categorySelectBottomSheetDialog.findViewById(R.id.Enquiry);
            TextView subscriptionText=categorySelectBottomSheetDialog.findViewById(R.id.subscription);
            TextView suggestionText=categorySelectBottomSheetDialog.findViewById(R.id.suggestion);
            TextView otherText=categorySelectBottomSheetDialog.findViewById(R.id.other);

            // Each label gets its own CommonClickListener instance, and all of them share the same
            // id-based dispatch.
            accLoginText.setOnClickListener(new CommonClickListener());
            spaceText.setOnClickListener(new CommonClickListener());
            enquiryText.setOnClickListener(new CommonClickListener());
            subscriptionText.setOnClickListener(new CommonClickListener());
            suggestionText.setOnClickListener(new CommonClickListener());
            otherText.setOnClickListener(new CommonClickListener());

        }
    }

    private class CommonTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Posts the check 500 ms later without removing earlier posts, so typing "abc" queues
            // three runs, and each one evaluates the fields as they stand when it fires.
            handler.postDelayed(runnable, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    }


}
