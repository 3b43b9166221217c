package com.brilanex.digibox.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.ResetPasswordFragement;
import com.brilanex.digibox.Fragement.SplashScreenFragement;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;

/**
 * The single activity: every screen is a fragment in R.id.container. On a fresh start it shows
 * the home list when a session is stored, else the intro slides, and over them the reset-password
 * screen for a reset link.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonUtils.refreshFragment detaches and attaches in one transaction to rebuild a
        // screen's view; only the older fragment state manager does that.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        // The saved language is applied before any view is inflated.
        String language = CommonUtils.fetchPreference(this, PrefKey.LANGUAGE);
        if (!TextUtils.isEmpty(language)) {
            CommonUtils.changeAppLanguage(this, language);
        }
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            String resetKey = resetKey(getIntent().getData());
            if (!TextUtils.isEmpty(CommonUtils.fetchPreference(this, PrefKey.TOKEN))) {
                fragment = new FolderFragement(Constants.CREATED_BY);
            } else {
                fragment = new SplashScreenFragement();
            }
            CommonUtils.addFragment(getSupportFragmentManager(), fragment, R.id.container);
            if (!TextUtils.isEmpty(resetKey)) {
                CommonUtils.addFragment(getSupportFragmentManager(), new ResetPasswordFragement(resetKey), R.id.container);
            }
        }
    }

    /**
     * The key of a reset link: its "key" query parameter, else its last path segment, e.g.
     * http://host/reset-password/abc or http://host/reset-password?key=abc. Null otherwise.
     */
    private String resetKey(Uri data) {
        if (data == null || !String.valueOf(data.getScheme()).matches("https?")
                || !String.valueOf(data.getPath()).startsWith("/reset-password")) {
            return null;
        }
        String key = data.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            key = data.getLastPathSegment();
        }
        return key;
    }
}
