/*
 * Builds the account menu screen: it inflates a data-bound layout, wires back navigation, and adds
 * the settings, profile or analytics screen into R.id.container when the matching row is tapped.
 * Which rows are visible depends on two stored preferences, the role id and the package type id,
 * which are read once when the view is created.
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
import com.brilanex.digibox.Value.PrefKey;
import com.brilanex.digibox.databinding.FragmentAccountBinding;

public class AccountFragment extends Fragment {
    /**
     * Set in onCreateView; onViewCreated and the click listener depend on that call having run
     * first.
     */
    FragmentAccountBinding binding;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_account, container, false);
        return binding.getRoot();

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes null as the fragment argument, where AnnouncementFragment passes the fragment it
        // was constructed with.
        CommonUtils.setBack(getActivity(), binding.back, this, null, R.id.container);

        // May be null when no role is stored; the check below then treats the user as not an admin
        // and hides both rows.
        String RoleId = CommonUtils.fetchPreference(getActivity(), PrefKey.ROLE_ID);

        // Each row gets its own listener instance, but they share no state, so all four rows
        // behave as if they used one listener.
        binding.dashboardLayout.setOnClickListener(new CommomClickLaistener());
        binding.settingLayout.setOnClickListener(new CommomClickLaistener());
        binding.profileLayout.setOnClickListener(new CommomClickLaistener());
        binding.subscriptionLayout.setOnClickListener(new CommomClickLaistener());

        String SMBS_package = CommonUtils.fetchPreference(getActivity(), PrefKey.PACKAGE_TYPE_ID);
        // Dashboard and subscription are only shown to admins on the SMBS package
        if (RoleId != null && RoleId.equalsIgnoreCase(Constants.ADMIN)
                && SMBS_package.equalsIgnoreCase(Constants.SMBS_PACKAGE_TYPE_ID)) {
            binding.dashboardLayout.setVisibility(View.VISIBLE);
            binding.subscriptionLayout.setVisibility(View.VISIBLE);
        } else {
            binding.dashboardLayout.setVisibility(View.GONE);
            binding.subscriptionLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Maps the tapped row's id to the screen that is added over R.id.container. Each tap creates a
     * new fragment instance, so repeated taps add repeated screens.
     */
    class CommomClickLaistener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.setting_layout:
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new SettingFragment()
                            , R.id.container);
                    break;
                case R.id.profile_layout:
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ManageProfileFragment()
                            , R.id.container);
                    break;
                case R.id.dashboard_layout:
                    CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new ManageAnalytics()
                            , R.id.container);
            }
        }
    }
}
