/*
 * Collects feedback through three text fields and a category picker shown in a bottom sheet.
 * Tapping the category row or its icon builds a fresh dialog, and choosing an entry copies that
 * entry's text into the category field and closes the sheet. Each edit to any field schedules a
 * check half a second later that switches the submit button between a gray background and the
 * normal one. The dialog and the check are kept in fields so the listeners can reach them.
 */
package com.brilanex.digibox.Fragement;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brilanex.digibox.R;

public class FeedBackFragement extends Fragment {
    ImageView imview;
    EditText categoryText,spaceNameText,feedText;
    Button bt;
    Context context;
    /**
     * Replaced on each tap of the category row or icon, so the option listeners always act on the
     * dialog that is currently showing.
     */
    private BottomSheetDialog categorySelectDialog;
    /**
     * Created in onViewCreated and used only to delay the button check after each edit.
     */
    private Handler handler;
    private Runnable runnable;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_back_fragement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout row and the icon get separate listener instances, but both open the same
        // category picker.
        imview=view.findViewById(R.id.imview);
        LinearLayout linearLayout=view.findViewById(R.id.linearlayout);
        linearLayout.setOnClickListener(new BottomSheetBehaviorClickListener());
        imview.setOnClickListener(new BottomSheetBehaviorClickListener());
        categoryText=(EditText)view.findViewById(R.id.categorytext);
        spaceNameText=(EditText)view.findViewById(R.id.space_name);
        feedText=(EditText)view.findViewById(R.id.feed);
        bt=(Button)view.findViewById(R.id.login_button);
        // Must be set before the text watchers are added, because any text change calls
        // handler.postDelayed.
        handler=new Handler();
        // Highlights the submit button only when every field has non-blank text
        runnable=new Runnable() {
            @Override
            public void run() {
                // Only plain spaces are stripped, so "   " counts as blank and keeps the gray
                // button, while text made only of tabs or newlines counts as filled and turns the
                // button normal.
                if(categoryText.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase("") || spaceNameText.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase("") ||feedText.getText().toString().replaceAll("[ ]+","").equalsIgnoreCase("")){
                    bt.setBackgroundResource(R.drawable.gray_button_backgrounud);
                }
                else {
                    bt.setBackgroundResource(R.drawable.button_background);
                }
            }
        };
        categoryText.addTextChangedListener(new CommonTextWatcher());
        spaceNameText.addTextChangedListener(new CommonTextWatcher());
        feedText.addTextChangedListener(new CommonTextWatcher());

    }
    class CommonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The dialog is closed first, and the option views are then looked up inside it to
            // read the chosen label.
            categorySelectDialog.cancel();
            TextView designText=(TextView)categorySelectDialog.findViewById(R.id.design);
            TextView featuresText=(TextView)categorySelectDialog.findViewById(R.id.features);
            TextView pricingText=(TextView)categorySelectDialog.findViewById(R.id.pricing);
            TextView suggestionText=(TextView)categorySelectDialog.findViewById(R.id.suggestion);
            TextView otherText=(TextView)categorySelectDialog.findViewById(R.id.other);
            if(v.getId()==R.id.design){
               categoryText.setText(designText.getText());
            }
            else  if(v.getId()==R.id.features){
                categoryText.setText(featuresText.getText());
            }
            else  if(v.getId()==R.id.pricing){
                categoryText.setText(pricingText.getText());
            }
            else  if(v.getId()==R.id.suggestion){
                categoryText.setText(suggestionText.getText());
            }
            else {
                categoryText.setText(otherText.getText());
            }
        }
    }
    class BottomSheetBehaviorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new dialog is built on every tap, so the option listeners below are attached again
            // each time it opens.
            categorySelectDialog = new BottomSheetDialog(getActivity());
            categorySelectDialog.setContentView(R.layout.feedback_category_select);
            categorySelectDialog.setCancelable(true);

            categorySelectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                    // design_bottom_sheet is the container that BottomSheetDialog wraps the
                    // content in, so the rounded background and the behavior apply to the whole
                    // sheet.
                    final FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                    bottomSheet.setBackground(getActivity().getResources().getDrawable(R.drawable.top_corner_white_background));
                    final BottomSheetBehavior newFolderCreateUIBehaviour = BottomSheetBehavior.from(bottomSheet);
                    // Opening fully expanded shows every option at once instead of a partly shown
                    // peek.
                    newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    newFolderCreateUIBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View view, int i) {
                            // Any move into the collapsed state is pushed back to expanded, so the
                            // sheet is either fully open or dismissed.
                            if (newFolderCreateUIBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                newFolderCreateUIBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View view, float v) {

                        }
                    });
                }
            });

            categorySelectDialog.show();
            // The lookups come after show(), and each option gets its own CommonClickListener,
            // which tells the options apart by view id.
            TextView designText=(TextView)categorySelectDialog.findViewById(R.id.design);
            TextView featuresText=(TextView)categorySelectDialog.findViewById(R.id.features);
            TextView pricingText=(TextView)categorySelectDialog.findViewById(R.id.pricing);
            TextView suggestionText=(TextView)categorySelectDialog.findViewById(R.id.suggestion);
            TextView otherText=(TextView)categorySelectDialog.findViewById(R.id.other);
            designText.setOnClickListener(new CommonClickListener());
            featuresText.setOnClickListener(new CommonClickListener());
            pricingText.setOnClickListener(new CommonClickListener());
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
            // Each change posts another check 500 ms later without removing earlier ones, so
            // several checks may run; each reads the current text, so the final button state
            // matches the last edit.
            handler.postDelayed(runnable,500);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
