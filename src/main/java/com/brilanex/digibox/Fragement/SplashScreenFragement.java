/*
 * Runs the onboarding screen: a ViewPager filled by SliderAdapter, a row of dot indicators, and a
 * headline and detail text that follow the current page. One dot is created per adapter page, and
 * on every scroll callback all dots are reset before the one for the current position is marked
 * active. The position also indexes the three-entry message and details arrays. The start button
 * adds LoginFragement to the container.
 */
package com.brilanex.digibox.Fragement;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilanex.digibox.Adapters.SliderAdapter;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;

public class SplashScreenFragement extends Fragment {

    private ViewPager viewPager;
    /**
     * Taken from adapter.getCount() and used to size dots and to bound both loops over the
     * indicators.
     */
    private int dotscount;
    private ImageView[] dots;
    private LinearLayout sliderDotspanel;
    /**
     * Fixed at three entries each, filled from string resources in page order and indexed by the
     * pager position.
     */
    private String[] message, details;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splashscreen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button button = view.findViewById(R.id.started);
        viewPager = view.findViewById(R.id.viewPager);
        TextView detailsMess = view.findViewById(R.id.coll_details);
        TextView onStepMess = view.findViewById(R.id.one_step_message);

        SliderAdapter adapter = new SliderAdapter(getActivity());
        sliderDotspanel = (LinearLayout) view.findViewById(R.id.SliderDots);

        viewPager.setAdapter(adapter);

        dotscount = adapter.getCount();

        dots = new ImageView[dotscount];
        message = new String[3];
        details = new String[3];

        message[0] = getActivity().getResources().getString(R.string.sharing_better);
        message[1] = getActivity().getResources().getString(R.string.organising_better);
        message[2] = getActivity().getResources().getString(R.string.collaborating_better);

        details[0] = getActivity().getResources().getString(R.string.sharing_meesge);
        details[1] = getActivity().getResources().getString(R.string.ogranising_message);
        details[2] = getActivity().getResources().getString(R.string.coll_message);

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.inactive_dots));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so each dot has 8 px on its left and right whatever the
            // screen density.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }

        // The first dot starts active to match page 0; this relies on the adapter having at least
        // one page.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dots));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires many times during a drag with position being the leftmost
                // visible page. When swiping from page 0 to 1, the dot and text stay on 0 until
                // the pager settles on 1.
                for (int i1 = 0; i1 < dotscount; i1++) {
                    dots[i1].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.inactive_dots));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dots));

                //Set the message with pagerviewer
                onStepMess.setText(message[position]);

                // Builds HTML with the app name followed by a small superscript trademark string,
                // a space and the page's detail text; Html.fromHtml turns the tags into styling.
                detailsMess.setText(Html.fromHtml(getActivity().getResources().getString(R.string.app_name) + "<sup><small>" + getActivity().getResources().getString(R.string.TM) + "</small></sup> " + details[position]));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap adds a new LoginFragement to R.id.container.
                CommonUtils.addFragment(CommonUtils.getActFragManger(getActivity()), new LoginFragement(), R.id.container);
            }
        });
    }
}
