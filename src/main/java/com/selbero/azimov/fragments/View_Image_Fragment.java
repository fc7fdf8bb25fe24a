/*
 * Shows the image at the navigation entry's target URL in a full-screen ImageView, with a progress
 * view that is hidden once loading finishes. onViewCreated runs before onActivityCreated, so both
 * views are already found when the load is built and started there.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.ImageUtil;

/**
 * Simply loads and shows a image full-screen
 */
public class View_Image_Fragment extends AzimovFragmentImpl {


    // Properties
    private View loadingView;

    private ImageView imageView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String image_url = getNav().getTargetUrl();

        // The completion listener is attached before load is called, so the finish callback is not
        // missed.
        ImageUtil.PopulateImageView loader = ImageUtil.PopulateImageView.create(imageView, image_url);

        loader.setOnCompleteListener(new OnFinishListener() {

            @Override
            public void onFinish(Boolean isSuccess) {
                // Remove the loading
                loadingView.setVisibility(View.GONE);
            }
        });

        loader.load();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.iv_image);
        loadingView = view.findViewById(R.id.pb_loading);


    }

}
