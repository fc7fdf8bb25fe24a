package com.selbero.azimov.helper;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.BottomSheetRequestView;

/**
 * Shows a bottom sheet with a message and reports back to the caller only when the sheet's action
 * is tapped.
 */
public class BottomSheetRequestHelper {


    /**
     * Finish listener
     */
    public interface OnFinishListener {
        /**
         * Triggred on finish
         */
        void onFinish(boolean finished);
    }

    /**
     * Show a request sheet that allows the fragment to perform some metod thru the listener
     *
     * @param message  the message
     * @param fragment the fragment
     * @param onFinish on finsh action listener
     */
    public void showRequestSheet(String message, Fragment fragment, OnFinishListener onFinish) {
        // The sheet is placed in the holder found from the fragment's view, so call this only once
        // that view exists.
        RelativeLayout view = ViewUtil.findBottomAlertHolder(fragment.getView());
        BottomSheetRequestView bsheet = BottomSheetRequestView.create(view, message, fragment.getActivity());
        bsheet.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener only ever gets true here, and only after the action is tapped.
                onFinish.onFinish(true);
            }
        });
        bsheet.slideIn();
    }
}
