/*
 * Shows a foreground image from the navigation over the background set by the parent class,
 * records an impression, and styles a skip button from theme values. Both the skip button and an
 * automatic timer call navigateToNext, which opens the navigation's redirect. The timer waits for
 * the navigation's duration, or 3 seconds when none is set, and advances only if the fragment is
 * still visible and not being removed.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fragment showing an interstitial image that moves on to the next screen
 * after a delay or when skipped.
 */
public class Interstitial_Image_Fragment extends Interstitial_Fragment {

	/**
	 * Schedules the auto skip
	 */
	private void scheduleAutoSkip() {

		// load duration
		int duration = getNav() != null ? getNav().getInterstitialDuration() : 0;
		// A missing navigation or a duration of zero or less falls back to 3 seconds; for example
		// 0 becomes 3.
		if (duration <= 0) {
			duration = 3; // seconds
		}

		// A one-thread executor is made per call; shutdown right after scheduling still runs the
		// already-scheduled delayed task under the default policy, then lets the thread end.
		ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
				1);
		scheduler.schedule(new Runnable() {

			@Override
			public void run() {

				// run for UI
				Util.runOnMainThread(new Runnable() {

					@Override
					public void run() {

						// if we are visible then lets navigate to the next
						if (isVisible() && !isRemoving()) {
							// The check keeps a timer that fires after the screen is gone or
							// leaving from navigating.
							navigateToNext();
						}
					}

				});
			}
		}, duration, TimeUnit.SECONDS);
		scheduler.shutdown();
	}

	/**
     * Track view
     */
    private void trackImpression() {
        trackEvent(new GenericAnalyticEvent(
                "Advertising/Interstitials",
                "Impression",
                ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_interstital_image, container, false);
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The parent call sets nav and the background, so it must come first; the image below
		// reads nav.
		super.onViewCreated(view, savedInstanceState);

        // An impression is recorded each time the view is created.
        trackImpression();

        // skip button
		TextView skipButton = view.findViewById(R.id.tv_skip);

        // load theme values
        skipButton.setBackgroundColor(Theme.getColor(getAppContext(), R.color.interstitial_skip_bgColor));
        skipButton.setText(Theme.getString("interstitial_skip_text"));
        skipButton.setTextSize(Theme.getDimension("interstitial_skip_textSize", R.dimen.interstitial_skip_textSize));
        skipButton.setTypeface(null, Theme.getIntegerFromResource("interstitial_skip_textStyle", R.integer.interstitial_skip_textStyle));
        skipButton.setTextColor(Theme.getColor(getAppContext(), R.color.interstitial_skip_textColor));

        // set on click listener
        skipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToNext();
                    }
        });

        // The navigation can ask for the skip button to be hidden, leaving only the timer to
        // advance.
        if (getNav() != null && getNav().isInterstitialHideSkipButton()) {
            skipButton.setVisibility(View.GONE);
        }


		ImageView iv = view.findViewById(R.id.iv_picture);

		// check nav here and lets set the image
		if (nav != null) {

			iv.setImageDrawable(
					Theme.loadDrawable(nav.getInterstitialFgUrl(), true));

		}

		// schedule the auto skip
		scheduleAutoSkip();

	}

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }
}
