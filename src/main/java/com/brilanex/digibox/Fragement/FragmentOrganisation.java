/*
 * Inflates the organisation menu through data binding, wires its back icon through
 * CommonUtils.setBack, and makes each of its two rows add a new screen over this one in the
 * activity's R.id.container.
 */
package com.brilanex.digibox.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.databinding.FragmentOrganisationBinding;

/**
 * Organisation menu: the team screen and the Resources section, each opened on top in
 * R.id.container.
 */
public class FragmentOrganisation extends Fragment {
    FragmentOrganisationBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding field is set here and read in onViewCreated, which runs after this method,
        // so the listeners find it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_organisation, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.setBack(getActivity(), binding.back, this, null, R.id.container);

        binding.teamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ManageTeamFragment is created on each tap.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ManageTeamFragment(), R.id.container);
            }
        });
        binding.resourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constants.RESOURCES is the view_type the folder list sends, so it opens on the
                // Resources section rather than on CREATED_BY, which MainActivity starts with.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new FolderFragement(Constants.RESOURCES), R.id.container);
            }
        });
    }
}
