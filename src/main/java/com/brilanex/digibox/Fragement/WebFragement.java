package com.brilanex.digibox.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;

/**
 * A web page screen with a back icon. It shows the service's web site: the system property
 * digibox.web.url when set, else the string resource web_site_url.
 */
public class WebFragement extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView back = view.findViewById(R.id.back);
        CommonUtils.setBack(getActivity(), back, this, null, R.id.container);
        WebView webView = view.findViewById(R.id.webView);
        String url = System.getProperty("digibox.web.url");
        webView.loadUrl(url == null || url.isEmpty() ? getString(R.string.web_site_url) : url);
    }
}
