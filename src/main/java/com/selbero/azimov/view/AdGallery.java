/*
 * Shows a list of banners one at a time in a ViewFlipper. Each banner's image is loaded on first
 * visit and added as a new child, so later cycles reuse existing children. The constructor loads
 * the first banner. An RxJava interval timer calls loadNextBanner on the main thread; it advances
 * a wrapping index and either shows an existing child or loads the next image first. Each
 * transition records an impression, and a tap records a click and opens the banner's link. The
 * timer runs while attached with two or more banners and is disposed on detach or pause.
 */
package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdBannerClickTrackEvent;
import com.selbero.azimov.controllers.AdBannerImpressionTrackEvent;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An auto-cycling banner gallery
 */
public class AdGallery extends ViewFlipper {
  /**
   * Animations are created on each transition, so a duration set by the four-argument constructor
   * after chaining still applies.
   */
  private long animationDuration = 500L;

  public interface LoadListener {
    void onLoaded(View gallery);
  }

  FragmentActivity activity;

  protected long intervalMs;
  protected int previousIndex = -1;
  protected int currentIndex = -1;
  protected List<IBanner> banners;
  private boolean isPhone;
  private boolean isTablet;
  /**
   * Starts disposed so the first startAutoFlip creates a timer; the isDisposed check keeps a
   * second call from starting a duplicate.
   */
  private Disposable autoFlipTimer = Disposables.disposed();
  private LoadListener loadListener;
  AnalyticsTrackUseCase analyticsTracker;

  // construct with default animation speed
  public AdGallery(Fragment fragment, List<IBanner> banners, long intervalMs, LoadListener listener) {
    this(fragment, banners, intervalMs);
    // Set after the chained constructor has already started loading the first banner.
    loadListener = listener;
  }

  /**
   * Slides the incoming banner from one parent width to the right (1.0) to its resting place
   * (0.0).
   */
  private Animation createSlideInAnimation() {
    // @formatter:off
    TranslateAnimation animation = new TranslateAnimation(
      Animation.RELATIVE_TO_PARENT,  1.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f
    );

    animation.setDuration(animationDuration);
    animation.setInterpolator(new AccelerateInterpolator());

    return animation;
  }

  /**
   * Moves the outgoing banner from its place to one parent width to the left (-1.0).
   */
  private Animation createSlideOutAnimation() {
    // @formatter:off
    TranslateAnimation animation = new TranslateAnimation(
      Animation.RELATIVE_TO_PARENT,  0.0f,
      Animation.RELATIVE_TO_PARENT, -1.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f
    );

    animation.setDuration(animationDuration);
    animation.setInterpolator(new AccelerateInterpolator());

    return animation;
  }

  protected void transitionToBanner() {
    // Skips the first banner, where previousIndex is -1, and a single banner that wraps from 0 to
    // 0; neither records an impression here.
    if (previousIndex == -1 || previousIndex == currentIndex) {
      return;
    }

    // add animations if turned on
    if (CONFIG.whatsonBannerSliding()) {
      setInAnimation(createSlideInAnimation());
      setOutAnimation(createSlideOutAnimation());
    }

    // set the banner and log the impression
    if (previousIndex < currentIndex) {
      showNext();
    } else {
      setDisplayedChild(0);
    }

    trackBannerImpression();
  }

  public void startAutoFlip() {
    if (autoFlipTimer.isDisposed()) {
      // Both the first delay and the period are intervalMs; ticks arrive on the main thread, and
      // errors are only logged.
      autoFlipTimer = Observable.interval(intervalMs, intervalMs, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(tick -> loadNextBanner(), throwable -> Log.logTaggedMessage("AdGallery", throwable.getMessage()));
    }
  }

  public void trackBannerImpression() {

    // currentIndex must be a valid banner index; the impression goes both to the analytics tracker
    // and as a generic event named after the banner.
    IBanner currentBanner = banners.get(currentIndex);
    AdBannerImpressionTrackEvent event = new AdBannerImpressionTrackEvent(currentBanner);
    analyticsTracker.track(event, AdGalleryTrackEventHandler.INSTANCE);

    String bannerName = currentBanner.name();
    trackEvent(new GenericAnalyticEvent("Advertising/Banners", "Impression", bannerName));
  }

  protected ImageView getCurrentBannerImageView() {
    // Children are added in order, so when currentIndex equals the child count the banner gets a
    // new image view, tagged with its index for the click handler.
    if (currentIndex >= getChildCount()) {
      ImageView output = new ResizableImageView(getContext(), null);
      output.setBackgroundColor(Theme.getColor(getContext(), R.color.whatson_banner_bg));
      output.setOnClickListener(clickListener);
      output.setTag(currentIndex);

      addView(output, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      return output;
    } else {
      return (ImageView) getChildAt(currentIndex);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // With fewer than two banners there is nothing to cycle, so no timer is started.
    if (banners.size() < 2) {
      return;
    }
    resumeAutoFlip();
  }

  @Override
  protected void onDetachedFromWindow() {
    // The timer is disposed first so no tick runs after detach; if the superclass detach throws,
    // flipping is stopped instead of propagating the error.
    autoFlipTimer.dispose();
    try {
      super.onDetachedFromWindow();
    } catch (Exception e) {
      stopFlipping();
    }
  }

  /**
   * Pause the auto flip gallery
   */
  public void pauseAutoFlip() {
    autoFlipTimer.dispose();
  }

  /**
   * Resume the auto flip gallery
   */
  protected void resumeAutoFlip() {
    startAutoFlip();
  }

  /**
   * Loads the next banner into the gallery
   */
  protected void loadNextBanner() {

    // Example: with three banners at index 2, previousIndex becomes 2 and currentIndex wraps to 0.
    previousIndex = currentIndex;
    currentIndex++;
    if (currentIndex >= banners.size()) {
      currentIndex = 0;
    }

    // Once every banner has a child, no loading is needed; resumeAutoFlip does nothing while the
    // timer is still running.
    if (getChildCount() == banners.size()) {
      resumeAutoFlip();
      transitionToBanner();
    } else {
      // Otherwise the image is fetched with the device-layout flags; a null bitmap leaves the
      // gallery unchanged.
      banners.get(currentIndex).loadImage(activity, isPhone, isTablet, new FileCache.ListenerBitmap() {
        @Override
        public void onBitmapLoaded(final String cacheId, final Bitmap bitmap, boolean fromCache) {
          if (null != bitmap) {
            Util.runOnMainThread(() -> {
              getCurrentBannerImageView().setImageBitmap(bitmap);
              transitionToBanner();
              // As in onAttachedToWindow, the timer runs only on screen with banners to cycle.
              if (banners.size() > 1 && isAttachedToWindow()) {
                resumeAutoFlip();
              }
              // Notifies the listener when banner 0's image arrives, which happens on the first
              // load only.
              if (null != loadListener && currentIndex == 0) {
                loadListener.onLoaded(AdGallery.this);
              }
            });
          }
        }
      });
    }
  }

  private final OnClickListener clickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // The tag set when the view was created gives the clicked banner's index.
      int index = (Integer) v.getTag();
      IBanner banner = banners.get(index);

      String url = banner.getLinkUrl();

      AdBannerClickTrackEvent event = new AdBannerClickTrackEvent(banner);
      // The click is tracked even for a banner with no link.
      analyticsTracker.track(event, AdGalleryNestedTrackEventHandler.INSTANCE);

      if (TextUtils.isEmpty(url)) {
        // banner is not clickable
        return;
      }

      // get the banner
      IBanner currentBanner = banners.get(currentIndex);
      // track analytics
      trackEvent(new GenericAnalyticEvent("Advertising/Banners", "Click Through", currentBanner.name()));
      // track gamification
      Map<String, Object> params = new HashMap<>();
      // The banner serial is passed to the game action so the click can be credited.
      params.put("serial", banner.getSerial());
      GameApi.getInstance().trackAction(GameActionType.BANNER_CLICK, params);

      Util.OpenWebSite.forUrl(activity, url).open();
    }
  };

  final void trackEvent(GenericAnalyticEvent event) {
    Product.getInstance().getAnalyticsManager().trackEvent(event);
  }

  /**
   * Constructor with a custom animation duration
   */
  public AdGallery(Fragment fragment, List<IBanner> banners, long intervalMs, long animationDurationMs) {
    this(fragment, banners, intervalMs);
    this.animationDuration = animationDurationMs;
  }

  /**
   * Constructor with the default animation duration
   */
  public AdGallery(Fragment fragment, List<IBanner> banners, long intervalMs) {
    // The fragment's activity is used as the view context and for loading and link opening, so the
    // fragment must be attached here.
    super(fragment.getActivity());
    this.activity = fragment.getActivity();

    this.banners = banners;
    this.intervalMs = intervalMs;

    // Fragments that are not AzimovFragment are treated as INDEPENDENT when picking the phone and
    // tablet flags passed to loadImage.
    FragmentPlacement placement = FragmentPlacement.INDEPENDENT;
    if (fragment instanceof AzimovFragment) {
      placement = ((AzimovFragment) fragment).getPlacement();
    }

    isPhone = Util.isLandscapeSingle(activity, placement);
    isTablet = Util.isMasterOnlyTablet(activity, placement);

    // The tracker is set before the first load so later impression and click tracking have it; an
    // empty list loads nothing.
    analyticsTracker = Product.getInstance().getAppComponent(AnalyticsComponent.class).getTrackUseCase();
    if (banners.size() > 0) {
      loadNextBanner();
    }
  }

}
