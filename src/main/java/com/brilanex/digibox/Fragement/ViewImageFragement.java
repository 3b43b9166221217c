/*
 * Shows one image full screen with pinch zoom, and an optional caption. newInstance stores the
 * image URL and description in the fragment arguments, and onCreate reads them back. onViewCreated
 * shows the caption only when it is non-empty, then has Glide load the URL into an ImageView
 * wrapped by PhotoViewAttacher. The attacher is refreshed once the drawable arrives.
 */
package com.brilanex.digibox.Fragement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.brilanex.digibox.R;
import com.brilanex.digibox.Utils.CommonUtils;

public class ViewImageFragement extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String IMAGE_URL = "image_url";
    private static final String FILE_DESCRIPTION = "fileDescription";
    private String url;
    private String fileDescription;

    /**
     * The framework rebuilds fragments through this empty constructor and restores the arguments,
     * which is why the values travel through newInstance and the arguments Bundle.
     */
    public ViewImageFragement() {

    }

    public static ViewImageFragement newInstance(String imageUrl,String fileDescription) {
        ViewImageFragement fragement = new ViewImageFragement();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        bundle.putString(FILE_DESCRIPTION, fileDescription);
        fragement.setArguments(bundle);

        return fragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url and fileDescription stay null, and a null description hides the
        // caption layout.
        if (getArguments() != null) {
            url = getArguments().getString(IMAGE_URL);
            fileDescription = getArguments().getString(FILE_DESCRIPTION);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_image_fragement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView backButton = view.findViewById(R.id.back);

        ImageView image = view.findViewById(R.id.myImage);

        TextView descriptionView=view.findViewById(R.id.tv_description);
        LinearLayout descriptionLayout=view.findViewById(R.id.ll_description);

        // A null or empty description hides the whole caption layout rather than showing an empty
        // text box.
        if(fileDescription!=null && !TextUtils.isEmpty(fileDescription)){
            descriptionView.setText(fileDescription);
            descriptionLayout.setVisibility(View.VISIBLE);
        }else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // The attacher is created before loading so zoom gestures are wired at once; update() is
        // called again when the drawable is ready so it rescales to the new image bounds.
        final PhotoViewAttacher photoAttacher= new PhotoViewAttacher(image);
        photoAttacher.update();
        Glide.with(getActivity()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                image.setImageDrawable(resource);
                photoAttacher.update();
                // Returning true tells Glide the resource is handled here, so it does not set it
                // on the target; the two lines above set the drawable and refresh the zoom matrix
                // instead.
                return true;
            }
        }).into(image);

        // Wires the back arrow through CommonUtils with R.id.container, the same call the settings
        // screen uses.
        CommonUtils.setBack(getActivity(), backButton, this, null, R.id.container);

    }
}
