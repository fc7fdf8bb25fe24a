/*
 * Shows a configured interstitial image with an optional skip button and a click-through link.
 * Each resume calls bindContent, which loads the image on an io thread with RxJava, sized to the
 * image view or the screen, and delivers it to showImage on the main thread. createDrawable
 * prefers a landscape bitmap in landscape orientation, then a portrait bitmap, then a named
 * drawable. showImage either reveals the hidden layout and records impressions, or, when there is
 * no view or drawable, asks the host to skip. The host activity acts as the skip listener when it
 * implements OnSkipListener, held weakly, and the pending load is disposed in onPause.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Fragment showing the interstitial image, with an optional skip button.
 */
public class Interstitial_F extends AzimovFragmentImpl {

    /**
     * A listener to receive skip events
     */
    public interface OnSkipListener {
        /**
         * Called when the skip button is tapped or when no image can be shown.
         */
        void onSkip();
    }

    private ImageView imageView;
    private RelativeLayout layout;
    private TextView skipButton;
    /**
     * Starts as an empty reference, so skip requests are ignored unless onAttach finds a host that
     * implements the listener.
     */
    private WeakReference<OnSkipListener> skipListener = new WeakReference<>(null);
    /**
     * Set in onCreate; the click and impression handlers use it, so it must be ready before
     * onResume binds content.
     */
    private AnalyticsTrackUseCase trackUseCase;
    /**
     * Holds the image load subscription; clearing it in onPause disposes a load still in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Bitmap imageBitmap;

    /**
     * Bind the interstitial image by loading and showing the views.
     */
    private void bindContent() {

        // lets bind the interstitial
        loadImage();

        // set up the skip button
        setupSkipButton();

        // wire the interstitial
        final String imageUrl = INFO.getInterstitialClickUrl();
        // With a click URL configured, a tap records the analytics event, opens the URL and
        // records the game action; the track use case event is recorded on every tap, with or
        // without a URL.
        imageView.setOnClickListener(
                view -> {

                    // track the action - click through
                    if (Util.isNotEmpty(imageUrl)) {

                        trackEvent(new GenericAnalyticEvent(
                                "Advertising/Interstitials",
                                "Click Through",
                                imageUrl));

                        // now open the URL if we have something
                        Util.openUrl(getActivity(), imageUrl);

                        // track the action in the game
                        GameApi.getInstance().trackAction(GameActionType.INTERSTITIAL_CLICK);

                    }

                    // The second argument passes the event through unchanged.
                    trackUseCase.track(
                            new InterstitalClickTrackEvent(imageUrl),
                            event -> event);

                }
        );

    }

    /**
     * Loads the image for the interstitial
     */
    private void loadImage() {

        // Before layout the view reports 0 for width or height, so the screen size is used
        // instead.
        int width = this.imageView.getWidth();
        int height = this.imageView.getHeight();

        if (width == 0 || height == 0) {
            width = ImageUtil.getScreenWidth(Controller.getAppContext());
            height = ImageUtil.getScreenHeight(Controller.getAppContext());
        }

        // createDrawable's result is delivered to showImage on the main thread; errors are logged
        // and then passed to showImage as no drawable, so the interstitial is skipped.
        final ImageUtil.Size size = new ImageUtil.Size(width, height);

        // rx java implementation
        disposables.add(
                Observable.just(size)
                        .map(this::createDrawable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showImage, throwable -> {
                            // The error is logged and showImage(null) then asks the host to skip.
                            Log.logTaggedMessage("Interstitial_F", throwable.getMessage());
                            showImage(null);
                        })
        );

    }


    /**
     * Sets up/styles the the skip button
     */
    private void setupSkipButton() {

        // When disabled, the button is neither styled nor given a listener, and its visibility
        // stays as the layout sets it.
        if (CONFIG.interstitialSkipButtonEnabled()) {

            Context context = getAppContext();

            // load theme values
            skipButton.setBackgroundColor(Theme.getColor(context, R.color.interstitial_skip_bgColor));
            skipButton.setText(Theme.getString("interstitial_skip_text"));
            skipButton.setTextSize(Theme.getDimension("interstitial_skip_textSize", R.dimen.interstitial_skip_textSize));
            skipButton.setTypeface(null, Theme.getIntegerFromResource("interstitial_skip_textStyle", R.integer.interstitial_skip_textStyle));
            skipButton.setTextColor(Theme.getColor(context, R.color.interstitial_skip_textColor));

            ViewGroup.LayoutParams lp = skipButton.getLayoutParams();
            // The alignment rule can only be added to RelativeLayout parameters; other parameter
            // types are left as they are.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) lp);
                params.addRule(Theme.getIntegerFromResource("interstitial_skip_textAlign", R.integer.interstitial_skip_textAlign));
            }

            // set on click listener
            skipButton.setOnClickListener(
                    view -> {
                        // The host may already be gone from the weak reference, so a null listener
                        // is skipped.
                        final OnSkipListener listener = skipListener.get();
                        if (listener != null) {
                            listener.onSkip();
                        }
                    }
            );

            // show
            skipButton.setVisibility(View.VISIBLE);

        }
    }


    /*============================================*/
    /* Fragment lifecycle
    /*============================================*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnSkipListener receives skip calls.
        if (context instanceof OnSkipListener) {
            skipListener = new WeakReference<>((OnSkipListener) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The track use case comes from the analytics component of the product's app.
        trackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent.class).getTrackUseCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interstitial, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // null out resources
        if (this.imageView != null) {
            // Releases the image from the view once the view is destroyed.
            this.imageView.setImageBitmap(null);
        }

        // clean up the bitmap
        if (this.imageBitmap != null && !this.imageBitmap.isRecycled()) {
            // Recycles the bitmap only when it is set and not already recycled, then drops the
            // reference.
            this.imageBitmap.recycle();
            this.imageBitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes a pending load so showImage does not run while paused; onResume starts a fresh
        // one.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the image is reloaded and listeners are set again each time.
        bindContent();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, before onResume binds them; the layout stays hidden until
        // showImage has a drawable.
        layout = view.findViewById(R.id.interstitial_layout);
        imageView = layout.findViewById(R.id.interstitial_image);
        skipButton = layout.findViewById(R.id.interstitial_skip);

        // show/hide
        layout.setVisibility(View.GONE);
    }

    /**
     * Runs on the io thread. In portrait the landscape lookup is skipped. A null result from map
     * is an error in RxJava 2, so a missing drawable reaches the error handler and then
     * showImage(null).
     */
    private Drawable createDrawable(ImageUtil.Size size) {

        // load app context
        Context context = Controller.getAppContext();
        Resources resources = context.getResources();

        // check the configuration
        Bitmap bitmap = null;

        // check for landscape
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = INFO.getInterstitialLandscapeBitmap(size.width, size.height);
        }

        // check the portrait image
        if (bitmap == null) {
            bitmap = INFO.getInterstitialPortraitBitmap(size.width, size.height);
        }

        // if we have no bitmap fall back to the configured drawable
        if (bitmap == null) {

            return Reflect.getDrawable(
                    context,
                    INFO.getInterstitialImageName());

        } else {
            return new BitmapDrawable(resources, bitmap);
        }
    }

    private void showImage(Drawable drawable) {

        // A destroyed view or a missing drawable both make the host skip the interstitial.
        if (this.imageView == null || drawable == null) {

            // try to skip gracefully
            final OnSkipListener listener = skipListener.get();
            if (listener != null) {
                listener.onSkip();
            }

        } else {

            this.imageView.setImageDrawable(drawable);
            // The layout is revealed only here, once the image is set.
            layout.setVisibility(View.VISIBLE);
            // Each shown image records an impression through both the track use case and the
            // generic analytics event.
            trackUseCase.track(new InterstitialImpressionTrackEvent(), event -> event);

            trackEvent(new GenericAnalyticEvent(
                    "Advertising/Interstitials",
                    "Impression",
                    ""));

        }
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }
}
