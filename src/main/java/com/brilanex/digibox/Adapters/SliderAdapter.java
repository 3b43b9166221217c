/*
 * Supplies a ViewPager with one ImageView per drawable in images: getCount sizes the pager from
 * the array, instantiateItem inflates slider_page, sets the picture for its position and adds it
 * to the container, and destroyItem removes that same view again.
 */
package com.brilanex.digibox.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.brilanex.digibox.R;

/**
 * Pages of the intro slider, one picture each. SplashScreenFragement has texts for exactly three
 * pages.
 */
public class SliderAdapter extends PagerAdapter {

    private Context context;
    /**
     * Array order is page order, so position 0 shows slide_1 and the page count follows the
     * array's length.
     */
    private int[] images = {R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3};

    public SliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches its key only
        // by identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.slider_page, container, false);
        imageView.setImageResource(images[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
