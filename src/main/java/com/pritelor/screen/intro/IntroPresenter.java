/*
 * Drives one intro page by turning its intro type into an action: login, badge activation, social
 * import, profile opt-in, or a location or beacon permission request. It advances the pager by
 * posting OnNextIntroPage on the shared event bus. Permission requests carry request codes 1
 * (beacons) and 2 (location), which onPermissionsResult maps back to the action to resume. The
 * presenter is registered on the bus only between attachView and detachView, so attendee-login
 * events reach it only while a view is attached. Analytics events are tracked on the disk executor
 * whenever a nav is present.
 */
package com.pritelor.screen.intro;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

class IntroPresenter extends MvpPresenter<IntroView> {

  /**
   * Kept from construction and returned by getIntro; onAttendeeLogin checks its type, while
   * handleIntroAction works on the intro passed to it.
   */
  private Intro intro;
  /**
   * Chosen once in the constructor: on Android 10 (Q) and later it covers fine and background
   * location, and below that only fine location.
   */
  private DangerousPermissionHelper permissionHelper;
  /**
   * May be null, in which case both logging helpers skip analytics entirely.
   */
  private final Nav nav;

  /**
   * @param nav   the nav used for analytics events
   * @param intro the intro
   */
  IntroPresenter(Nav nav, Intro intro) {
    this.nav = nav;
    this.intro = intro;

    // Beacon pages log whether Bluetooth is currently on as soon as the presenter is built; a null
    // intro skips this.
    if(this.intro != null) {
      if(Intro.IntroType.IBEACON.equals(intro.getIntroType())) {
        logBluetoothState();
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    } else {
      permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
    }
  }

  private void enableBeacons() {
    // Passes null as the second argument and advances right after the call returns.
    Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().setBluetoothEnabled(true, null);
    showNextPage();
  }

  private void showNextPage() {
    // A normal advance posts false and skipToNextPage posts true, so the bus subscriber can tell
    // the two apart.
    BusProvider.getBus().post(new OnNextIntroPage(false));
  }

  private void logBluetoothState() {
    // The state is read on the caller's thread; only the tracking runs on the disk executor.
    String state = Util.isBluetoothEnabled() ? "Enabled" : "Disabled";
    if(nav != null) {
      ThreadManager.diskManager().execute(() -> {
        trackEvent(new GenericAnalyticEvent(nav.getScreenName(), "Bluetooth", state));
      });
    }
  }

  public Intro getIntro() {
    return intro;
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin attendeeLogin) {
    // A login page moves on once the attendee logs in; on any other page, or with no intro, the
    // whole intro is finished instead, if a view is still attached.
    if(intro != null && intro.getIntroType() == Intro.IntroType.LOGIN) {
      showNextPage();
    } else {
      IntroView view = getView();
      if (view != null) {
        view.finishIntro();
      }
    }
  }

  @Override
  public void attachView(IntroView view) {
    super.attachView(view);
    // Registration follows the view's attach, and detachView undoes it, so events never arrive
    // without a view.
    BusProvider.register(this);
  }

  void skipToNextPage() {
    BusProvider.getBus().post(new OnNextIntroPage(true));
  }


  @Override
  public void detachView() {
    super.detachView();
    BusProvider.unregister(this);
  }

  private void logAnalyticEvent(final String action, final Intro intro) {
    if(nav != null) {
      ThreadManager.diskManager().execute(() -> {
        trackEvent(new GenericAnalyticEvent(nav.getScreenName(), action, intro.getActionText()));
      });
    }
  }

  void handleIntroAction(Fragment fragment, Intro intro) {
    switch (intro.getIntroType()) {
      case LOGIN: {
        // Nothing advances here directly; the resulting login event reaches onAttendeeLogin, which
        // decides the next step.
        AttendeeApi.getInstance().activateWithLoginFlag(fragment.getActivity(), null, false);
        logAnalyticEvent("Login", intro);
      }
      break;
      case ACTIVATE_BADGE: {
        AttendeeApi.getInstance().onAttendeeActivity((Activity) fragment.getActivity(), (success) -> {
          // The Boolean may be null, and only an explicit true advances, so failure or cancel
          // leaves the page in place.
          if (success != null && success) {
            showNextPage();
          }
        });
        logAnalyticEvent("Activate Badge", intro);
      }
      break;
      case IMPORT_LINKEDIN:
      case IMPORT_FACEBOOK: {
        // Only the two import types reach this block, so network is always set before the link
        // call.
        SocialNetwork network = null;
        switch (intro.getIntroType()) {
          case IMPORT_LINKEDIN:
            network = SocialNetwork.LINKEDIN;
            break;
          case IMPORT_FACEBOOK:
            network = SocialNetwork.FACEBOOK;
            break;
        }
        // The dialog is dismissed on the main thread with state loss allowed, because the result
        // can arrive after the host's state is saved; isAdded skips a dialog that is already gone.
        final DialogFragment dialog = DialogController.showBlankProgressDialog();
        AttendeeApi.getInstance().linkSocialNetwork(fragment.getActivity(), network, (success) -> {
          Util.runOnMainThread(() -> {
            if (dialog != null && dialog.isAdded()) {
              dialog.dismissAllowingStateLoss();
            }
            if (success != null && success) {
              showNextPage();
            }
          });
        });
        logAnalyticEvent("Import Profile", intro);
      }
      break;
      case ATTENDEES_OPTIN:
        final DialogFragment dialog = DialogController.showBlankProgressDialog();
        AttendeeApi.getInstance().showProfile((OnFinishListener) (success) -> {
          Util.runOnMainThread(() -> {
            if (dialog != null && dialog.isAdded()) {
              dialog.dismissAllowingStateLoss();
            }
            // A null result shows nothing, and false shows the generic error toast and keeps the
            // page.
            if(success != null) {
              if(success) {
                showNextPage();
              } else {
                AlertUtil.newToastBuilder().setText(R.string.generic_error_msg).show();
              }
            }

          });
        });
        logAnalyticEvent("Attendee Optin", intro);
        break;
      case IBEACON:
        // If permission is already granted, beacons are enabled at once; otherwise the request
        // goes out with code 1 and the result comes back through onPermissionsResult. The message
        // differs on Q and later, where background location is also requested.
        if (permissionHelper.arePermissionsGranted()) {
          enableBeacons();
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth_all_the_time, fragment, 1);
          } else {
            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth, fragment, 1);
          }
        }
        logAnalyticEvent("Enable beacons", intro);
        break;
      case LOCATION:
        // Same pattern with request code 2, but a grant only advances the page.
        if (permissionHelper.arePermissionsGranted()) {
          showNextPage();
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_require_push_all_the_time, fragment, 2);
          } else {
            permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_require_push, fragment, 2);
          }
        }
        break;
      default: {
        // Any other intro type logs and advances at once.
        logAnalyticEvent("Plain Intro", intro);
        showNextPage();
      }
    }
  }

  /**
   * Request codes other than 1 and 2 return without doing anything. For example, code 1 with an
   * all-granted result runs enableBeacons, and code 2 runs showNextPage.
   */
  public void onPermissionsResult(int requestCode, int[] grantResults) {
    FragmentActivity activity = null;
    IntroView view = getView();
    // The activity is found only when the view is a Fragment; otherwise null is passed to
    // handleResult on denial.
    if (view instanceof Fragment) {
      activity = ((Fragment) view).getActivity();
    }

    @StringRes int message;
    Runnable runnable;

    switch (requestCode) {
      case 1:
        message = R.string.error_message_location_required_bluetooth_app_in_use;
        runnable = this::enableBeacons;
        break;
      case 2:
        message = R.string.error_message_location_required_push_app_in_use;
        runnable = this::showNextPage;
        break;
      default:
        return;
    }

    // A partial grant shows the in-use message as a long toast and still runs the action. A denial
    // hands off to the helper and does not run it.
    switch (permissionHelper.checkResults(grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
      case ALL_GRANTED:
        runnable.run();
        break;
      case PARTIAL_GRANTED:
        AlertUtil.newToastBuilder().setText(message).setDuration(IAlertBuilder.Duration.LONG).show();
        runnable.run();
        break;
      case DENIED:
        permissionHelper.handleResult(grantResults, activity);
        break;
    }
  }

  /**
   * Both logging helpers call this from the disk executor.
   */
  private void trackEvent(AnalyticEvent event) {
    Product.getInstance().getAnalyticsManager().trackEvent(event);
  }
}
