/*
 * Lets the user pick English or Hindi and apply the choice. The language field holds the pending
 * choice: it starts from the stored preference, defaulting to "en", and each tap on a language
 * card restyles both cards and updates the field. Tapping the change card applies the field's
 * value to the app, saves it, and restarts MainActivity.
 */
package com.brilanex.digibox.Fragement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.databinding.ChnageLanguageFragementBinding;

public class ChangeLanguage extends Fragment {
    ChnageLanguageFragementBinding binding;
    /**
     * After onViewCreated this is always "en" or "hi": the initial performClick below replaces any
     * other stored value with "en".
     */
    String language;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding= DataBindingUtil.inflate(inflater, R.layout.chnage_language_fragement,container,false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back=(ImageView) view.findViewById(R.id.back);
        language=CommonUtils.fetchPreference(getActivity(), PrefKey.LANGUAGE);
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to
        // English.
        if (!TextUtils.isEmpty(language)){}else {language="en";}
        CommonUtils.setBack(getActivity(),back,this,null, R.id.container);
        binding.Hindi.setOnClickListener(new OnCommonClickListner());
        binding.English.setOnClickListener(new OnCommonClickListner());
        binding.changeLanguageCard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CommonUtils.changeAppLanguage(getActivity(),language);
                // Saved after it is applied, so the restarted activity and later visits to this
                // screen read the new value.
                CommonUtils.savePreference(getActivity(),PrefKey.LANGUAGE,language);
                // Restart the main activity so the new locale takes effect
                Intent intent=new Intent(getActivity(), MainActivity.class);
                getActivity().finish();
                getActivity().startActivity(intent);
            }
        });
        // Simulating a click runs the listener, so the highlighted card and the language field
        // start in step. A stored "hi" selects Hindi; any other value, for example "fr", selects
        // English.
        if (language.equals("hi")){
            binding.Hindi.performClick();
        }else {
            binding.English.performClick();
        }
    }

    /**
     * Each case restyles both cards: the chosen one gets the active icon and blue colours, the
     * other the inactive icon and light blue, so the two cards never look selected together.
     */
    class OnCommonClickListner implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.English:
                    binding.hindiImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.deactivate_language_icon));
                    binding.hindiCardview.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
                    binding.hindiText.setTextColor(getActivity().getResources().getColor(R.color.black));

                    binding.englishImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_selection_active));
                    binding.englishCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    binding.englishText.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    language="en";
                    break;
                case R.id.Hindi:
                    binding.hindiImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_selection_active));
                    binding.hindiCardview.setCardBackgroundColor(getActivity().getResources().getColor(R.color.blue));
                    binding.hindiText.setTextColor(getActivity().getResources().getColor(R.color.blue));


                    binding.englishImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.deactivate_language_icon));
                    binding.englishCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.lightBlue));
                    binding.englishText.setTextColor(getActivity().getResources().getColor(R.color.black));
                    language="hi";
                    break;
            }
        }
    }
}
