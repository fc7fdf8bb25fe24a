package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ortiz.touchview.TouchImageView;
import com.selbero.azimov.util.ImageUtil;

/**
 * Shows the Nav's image URL in a pinch-zoom image view.
 */
public class ZoomImage_Fragment extends AzimovFragmentImpl {

    /**
     * The image view
     */
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // just spawn the image view
        return this.imageView = new TouchImageView(container.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the image url from the navigation object
        String url = getNav().getImageUrl();

        // load the image onto the view
        ImageUtil.PopulateImageView.create(imageView, url).load();
    }
}
