/*
 * Rotates advertising banners inside an ImageSwitcher. The constructor calls load, which queries
 * banner serials for a page on an io thread and stores them in banners on the main thread. start
 * installs slide animations and a timer. On each tick that is not paused, the timer advances
 * bannerIndex, requests that banner's bitmap, swaps it into the switcher and tracks an impression.
 * visibleSubject carries the paused flag that the timer reads, and running guards start and stop.
 * Clicking a shown image opens its link and tracks a click.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.analytics2.domain.TrackEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

public class AdController {

  /**
   * lowerOrEmpty returns this for empty input, and isValidPage rejects it in any case, so load
   * leaves the banners untouched for such a page.
   */
  public static final String PAGE_EMPTY = "empty";

  private static final String LOGTAG = "AdController";

  /**
   * The two link queries differ only in ORDER BY. They bind the page first and then "banner" as a
   * LIKE pattern with no wildcards. queryBannersForPage picks this one when advertising_links has
   * no sort_order column.
   */
  private static final String SELECT_ADVERTISING_NO_ORDER =
      "SELECT serial FROM advertising_banners  JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? ORDER BY "
          + "serial";

  private static final String SELECT_ADVERTISING_WITH_ORDER =
      "SELECT serial FROM advertising_banners  JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? ORDER BY "
          + "advertising_links.sort_order";

  public static final String ANALYTIC_CATEGORY_ADVERTISING_BANNERS = "Advertising/Banners";
  public static final String ANALYTIC_ADVERTISING_BANNERS_CLICK_THROUGH = "Click Through";
  public static final String ANALYTIC_ADVERTISING_BANNERS_IMPPRESSION = "Impression";

  private ViewSwitcher.ViewFactory viewFactory;
  /**
   * A weak reference, so this controller does not keep the observer alive; the layout listener
   * skips the callback once it has been cleared.
   */
  protected WeakReference<AdControllerObserver> observerRef = new WeakReference<AdControllerObserver>(null);

  /**
   * Replaced as a whole by load on the main thread and read by the timer; it stays empty until the
   * first query returns.
   */
  public ArrayList<IBanner> banners = new ArrayList<>();
  /**
   * nextBanner advances this before reading it, so the first banner shown is at index 1 (or index
   * 0 when there is only one).
   */
  private int bannerIndex = 0;
  /**
   * Held apart from disposables so that scheduleRotation can cancel and replace only the timer.
   */
  private Disposable timerDisposable = null;
  private CompositeDisposable disposables = new CompositeDisposable();

  // Emits true while the rotation is paused
  private BehaviorSubject<Boolean> visibleSubject = BehaviorSubject.createDefault(false);
  /**
   * True between start and stop; resumeRotation and pauseRotation only act while it is set.
   */
  private boolean running = false;

  protected final Context context;
  protected final ImageSwitcher switcher;
  private final AnalyticsManager analytics;
  private final AnalyticsTrackUseCase trackUseCase;

  /**
   * Example: ("", "Home") gives "home", and (null, null) gives "".
   */
  public static String firstNonEmptyLower(String item, String fallback) {
    // Return first non-empty item
    if (!TextUtils.isEmpty(item)) {
      return item.toLowerCase();
    }
    if (!TextUtils.isEmpty(fallback)) {
      return fallback.toLowerCase();
    }

    return "";
  }

  /**
   * Example: null gives "empty", and "Events" gives "events".
   */
  public static String lowerOrEmpty(String in) {
    return firstNonEmptyLower(in, PAGE_EMPTY);
  }

  /**
   * Query all banners
   */
  private ArrayList<IBanner> queryBanners() {
    // Select all banners
    SqlQuery.Builder builder = new SqlQuery.Builder();
    // The page is ignored here; every banner row is returned, for use as the "events" fallback.
    builder.setTable("advertising_banners");
    builder.appendWhereArgs("ad_type LIKE ?1", "banner");
    // The column is checked first because ordering by a missing column would make the query fail.
    if (SqliteDB.fieldExists(Database.getDatabase(), "advertising_banners", "sort_order")) {
      builder.setOrderBy("sort_order");
    } else {
      builder.setOrderBy("serial");
    }

    SqlQuery query = builder.build();
    return queryBannerCursor(query.getSql(), query.getArgs());
  }

  /**
   * Needs a non-empty list; the timer filters out ticks while banners is empty. Example with 3
   * banners and index 0: the calls return indices 1, 2, 0, 1.
   */
  private IBanner nextBanner() {
    bannerIndex++;

    if (bannerIndex >= banners.size()) {
      bannerIndex = 0;
    }

    return banners.get(bannerIndex);
  }

  /**
   * Setup the slide out animation.
   */
  private void setupSlideOut() {
    Animation out = AnimationUtils.loadAnimation(Controller.getAppContext(), R.anim.ad_slide_out_top);
    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Ignore
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Ignore
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hide
        switcher.setVisibility(View.INVISIBLE);
      }
    });
  }

  private void setupFactory() {
    // The null check means the factory and the layout listener are installed only once per
    // controller, even though load can run again.
    if (viewFactory == null) {
      viewFactory = new ViewSwitcher.ViewFactory() {

        // 100 dp is converted to pixels once, when the factory is created.
        private int maxHeight = Util.dipToPixels(100);

        /**
         * Setup view.
         */
        public View makeView() {
          final ImageView i = new ResizableImageView(context, null);
          i.setMaxHeight(maxHeight);
          i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT));
          // The tag is set by the rotation subscriber to the banner shown in that view; a view
          // without a banner tag ignores clicks.
          i.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Object tag = v.getTag();

              if (tag instanceof IBanner) {
                onBannerClicked((IBanner) tag);
              }
            }
          });

          return i;
        }
      };
      switcher.setFactory(viewFactory);
      switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The observer is told only when the height really changes. Example: top 0 and bottom
          // 150 after old bounds 0..0 calls onAdChanged(150), and a later layout with the same 150
          // height stays silent.
          if (bottom > 0) {
            int height = bottom - top;
            if (height != (oldBottom - oldTop)) {
              AdControllerObserver observer = observerRef.get();
              if (observer != null) {
                observer.onAdChanged(height);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Resumes the rotation if it is running.
   */
  public void resumeRotation() {
    // After stop, running is false, so this has no effect until start is called again.
    if (running) {
      visibleSubject.onNext(Boolean.FALSE);
    }
  }

  /**
   * Stops the rotation.
   */
  public void stop() {
    // The paused flag is raised even when the rotation is not running. Clearing disposables also
    // cancels a load that is still in flight.
    visibleSubject.onNext(Boolean.TRUE);
    if (running) {
      running = false;
      if (switcher != null) {
        switcher.setInAnimation(null);
        switcher.setOutAnimation(null);
      }

      // Cancel the timer
      if (timerDisposable != null) {
        timerDisposable.dispose();
      }
      disposables.clear();

    }
  }

  /**
   * Starts the rotation.
   */
  public void start() {
    // Unpausing happens first, so calling start while already running only resumes the rotation.
    visibleSubject.onNext(Boolean.FALSE);
    // Validate the state
    if (!running) {
      running = true;
      long animationDuration = TimeUnit.SECONDS.toMillis(CONFIG.whatsonBannerAnimationSec());
      if (switcher != null) {
        // The first image appears without the slide-in animation.
        switcher.setAnimateFirstView(false);
        switcher.setInAnimation(createSlideInAnimation(animationDuration));
        switcher.setOutAnimation(createSlideOutAnimation(animationDuration));
      }

      // The period covers display time plus animation time. Example: 5 seconds of rotation and 1
      // second of animation gives a tick every 6000 ms.
      scheduleRotation(TimeUnit.SECONDS.toMillis(INFO.bannerRotationSec()) + animationDuration);
    }

  }

  private Animation createSlideOutAnimation(long animationDurationMs) {
    // Moves the outgoing view from its place to one parent width to the left.
    Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    out.setDuration(animationDurationMs);
    out.setInterpolator(new AccelerateDecelerateInterpolator());
    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Ignore
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Ignore
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Clear the image of the view that slid out
        View v = switcher.getNextView();
        // getNextView now returns the view that just left the screen; clearing its drawable stops
        // that hidden view from holding the old bitmap.
        if (v instanceof ImageView) {
          ((ImageView) v).setImageDrawable(null);
        }
      }
    });
    return out;
  }

  /**
   * Load the specific advertisements linked to this page.
   *
   * @param page
   *     Page for which we want to load advertisements
   */
  public void load(String page) {
    // A page that fails isValidPage ends the Maybe without a result, so neither banners nor the
    // factory are touched. Errors are only logged.
    disposables.add(Maybe.just(page)
        .filter(this::isValidPage)
        .map(this::queryBannersForPage)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          this.banners = result;
          int numBanners = this.banners.size();
          if (numBanners > 0 && CONFIG.randomizeAdBannerStartingPosition()) {
            // The index falls in [0, n). Because nextBanner advances before reading, the first
            // banner shown is (index + 1) mod n.
            bannerIndex = new Random().nextInt(numBanners);
          }
          setupFactory();
        }, throwable -> Log.verbose(LOGTAG, throwable.getMessage()))
    );
  }

  private Observable<Pair<IBanner, Bitmap>> loadBannerImage(IBanner banner) {
    // Emits at most one pair and then always completes. A null bitmap or a disposed emitter gives
    // completion only, so that tick shows nothing. Orientation and the dual-pane flag select which
    // image variant the banner loads.
    return Observable.create(emitter -> {
      // Load
      int orientation = context.getResources().getConfiguration().orientation;
      boolean showLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
      boolean isDualPaneMode = context.getResources().getBoolean(R.bool.is_dual);
      banner.loadImage(context, showLandscape, isDualPaneMode, new FileCache.ListenerBitmap() {
        @Override
        public void onBitmapLoaded(String imageUrl, Bitmap result, boolean fromCache) {
          if (!emitter.isDisposed() && result != null) {
            emitter.onNext(new Pair<>(banner, result));
          }
          emitter.onComplete();
        }
      });
    });
  }

  private ArrayList<IBanner> queryBannersForPage(String page) {
    ArrayList<IBanner> banners;
    // If tables are empty or table doesn't exist. Just fetch everything.
    if ("events".equalsIgnoreCase(page) && (
        !SqliteDB.tableExists(Database.getDatabase(), "advertising_links")
            || DataObject.isTableEmpty("advertising_links"))) {
      banners = queryBanners();
    } else {
      String query;
      // Select ads from different tables
      if (SqliteDB.fieldExists(Database.getDatabase(), "advertising_links", "sort_order")) {
        query = SELECT_ADVERTISING_WITH_ORDER;
      } else {
        query = SELECT_ADVERTISING_NO_ORDER;
      }

      banners = queryBannerCursor(query, new String[]{page, "banner"});
    }
    return banners;
  }

  private boolean isValidPage(String page) {
    // Serial should not be empty
    return Util.isNotEmpty(page) && !PAGE_EMPTY.equalsIgnoreCase(page);
  }


  /**
   * Track impression.
   */
  private void trackImpression(IBanner banner) {
    // Track the ad that was shown
    String bannerLabel = banner.name();
    // The impression is recorded twice: once through the older analytics manager and once through
    // the track use case, with an identity mapper.
    analytics.trackEvent(new GenericAnalyticEvent(ANALYTIC_CATEGORY_ADVERTISING_BANNERS, ANALYTIC_ADVERTISING_BANNERS_IMPPRESSION,
        bannerLabel));

    //Track impression in new event system
    trackUseCase.track(new AdBannerImpressionTrackEvent(banner), trackEvent -> trackEvent);
  }

  /**
   * The parameter is the whole tick period, not only the animation length. Any previous timer is
   * disposed so that only one timer runs at a time.
   */
  private void scheduleRotation(long animationDuration) {
    if (timerDisposable != null) {
      // Cancel timer if running
      timerDisposable.dispose();
    }
    // A zero initial delay shows a banner on the first tick. Ticks that arrive while paused are
    // dropped rather than queued, so resuming waits for the next tick. concatMap loads images one
    // at a time in tick order, and the last observeOn brings the update back to the main thread.
    timerDisposable = Observable.interval(0, animationDuration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .withLatestFrom(visibleSubject, (tick, paused) -> paused)
        .filter(pauseRotation -> !pauseRotation)
        .filter(pauseState -> banners.size() > 0)
        .map(pauseState -> nextBanner())
        .observeOn(Schedulers.io())
        .concatMap(this::loadBannerImage)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(adResult -> {
              // If only 1 banner, then stop rotating
              if (banners.size() < 2) {
                // With a single banner the timer is disposed here, but the code below still runs,
                // so that banner is shown once and stays.
                stop();
              }
              // Set next view with new ad
              View nextView = switcher.getNextView();

              // Ads have clicks
              nextView.setTag(adResult.first);

              // setImageDrawable puts the image into the hidden next view and switches to it,
              // which plays the slide animations.
              BitmapDrawable d = new BitmapDrawable(context.getResources(), adResult.second);
              switcher.setImageDrawable(d);

              trackImpression(adResult.first);


            },
            throwable -> Log.verbose(LOGTAG, throwable.getMessage())
        );

  }

  /**
   * Pauses the rotation if it is running.
   */
  /**
   * Logs a banner click event as it goes to the track use case
   */
  static void sendClick(TrackEvent event) {
    Log.verbose("AdController", "track " + event.getName());
  }

  /**
   * Logs a banner impression event as it goes to the track use case
   */
  static void sendImpression(TrackEvent event) {
    Log.verbose("AdController", "track " + event.getName());
  }

  /**
   * Logs the rotation state at each tick
   */
  static void recordStatus(Long tick, Boolean paused) {
    Log.verbose("AdController", "tick " + tick + (Boolean.TRUE.equals(paused) ? " paused" : " running"));
  }

  /**
   * Has no effect when the rotation is not running, just like resumeRotation.
   */
  public void pauseRotation() {
    if (running) {
      visibleSubject.onNext(Boolean.TRUE);
    }
  }

  /**
   * Track click.
   */
  private void trackClick(IBanner banner) {
    // Track the ad that was clicked
    String bannerLabel = banner.name();
    // Recorded both in the older analytics system and through the track use case.
    analytics.trackEvent(new GenericAnalyticEvent(ANALYTIC_CATEGORY_ADVERTISING_BANNERS, ANALYTIC_ADVERTISING_BANNERS_CLICK_THROUGH,
        bannerLabel));

    AdBannerClickTrackEvent trackEvent = new AdBannerClickTrackEvent(banner);
    trackUseCase.track(trackEvent, event -> event);

  }

  private Animation createSlideInAnimation(long animationDurationMs) {
    // Moves the incoming view from one parent width to the right into place.
    Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    in.setDuration(animationDurationMs);
    in.setInterpolator(new AccelerateDecelerateInterpolator());
    return in;
  }

  /**
   * Called when the ad is clicked.
   *
   * @param adData
   *     Ad data
   */
  protected final void onBannerClicked(IBanner adData) {
    // Open the click url
    String url = adData.getLinkUrl();
    // The link and the game action happen only when there is a URL, but the click is tracked
    // either way.
    if (Util.isNotEmpty(url)) {
      Util.OpenWebSite.forContext(context, url).open();
      GameApi.getInstance().trackAction(GameActionType.BANNER_CLICK);
    }

    // Track the click
    trackClick(adData);
  }

  public AdController(String activePage, ImageSwitcher switcher, AdControllerObserver observer) {
    // The application context is used instead of the switcher's own context.
    context = Controller.getAppContext();
    this.switcher = switcher;
    this.observerRef = new WeakReference<AdControllerObserver>(observer);
    Product product = Product.getInstance();
    this.analytics = product.getAnalyticsManager();
    this.trackUseCase = product.getAppComponent(AnalyticsComponent.class).getTrackUseCase();
    // Load advertisements
    load(activePage);
    setupSlideOut();
  }

  /**
   * Reads column 0 of each row as an int serial and wraps it in an Ad. A missing database gives an
   * empty list, and an SQLException is logged and gives whatever rows were read before it.
   */
  private ArrayList<IBanner> queryBannerCursor(String query, String[] parameters) {
    ArrayList<IBanner> result = new ArrayList<IBanner>();
    Cursor c = null;
    try {
      SqliteDB db = Database.getDatabase();
      if (db != null) {
        c = db.rawQueryWithArgs(query, parameters);
      }

      if (c != null) {
        while (c.moveToNext()) {
          result.add(new Ad(c.getInt(0)));
        }
      }
    } catch (SQLException ex) {
      // Log the exception
      Log.warn(LOGTAG, ex.toString());
    } finally {
      // The cursor is closed in finally, so it is released even when reading fails.
      DatabaseUtil.closeQuietly(c);
    }

    return result;
  }

}
