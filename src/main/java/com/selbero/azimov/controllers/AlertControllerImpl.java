/*
 * Shows alerts posted on the event bus as indefinite snackbars on the activity's R.id.cl_app view.
 * It receives them only between onStart and onStop, while it is registered. Each AlertInfo's Nav
 * supplies the message, the action label, the target nav and an optional cancel URL. Beacon
 * analytics events are tracked when the alert is shown, clicked or dismissed, but only if the nav
 * has a beacon major. The remaining lifecycle callbacks are forwarded to LifeCycleDispatcher.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics.events.BeaconAnalyticEvent;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.ArrayList;

public class AlertControllerImpl implements AlertController {

  private final Activity activity;

  public AlertControllerImpl(Activity activity) {
    this.activity = activity;
  }

  private void registerBus() {
    BusProvider.register(this);
  }

  @Override
  public void onStop() {
    // Unregistering on stop means alerts posted while the activity is stopped are not delivered to
    // it.
    BusProvider.unregister(this);
  }

  @Override
  public void onStart() {
    registerBus();
  }

  /**
   * Called by the bus with the posted AlertInfo; the snackbar is built and shown immediately.
   */
  @Subscribe
  public void onAlertInfo(AlertInfo alertInfo) {
    final Nav nav = alertInfo.getNav();
    // Show alert message
    IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(activity.findViewById(R.id.cl_app));
    builder.setDuration(IAlertBuilder.Duration.INDEFINITE);
    builder.setText(nav.getAlertMessage());
    //Set color
    Theme.GetColor color = Theme.GetColor.of(Controller.getAppContext());
    color.setDefaultRes(R.color.in_app_notif_interactive_btn_textColor);
    Integer colorInt = color.asInteger();
    // When the theme yields no color, the builder keeps its default action text color.
    if (colorInt != null) {
      builder.setActionTextColor(colorInt);
    }
    // Create on click listener
    ArrayList<Nav> adList = new ArrayList<>();
    Nav alertNav = nav.getAlertNav();

    final String beaconMajor = nav.getBeaconMajor();
    final String beaconMinor = nav.getBeaconActionId();
    // The listener is null when the nav has no alert target, and the action is still added with
    // that null listener.
    View.OnClickListener ocl = buildClickListener(alertNav, nav);
    if (!TextUtils.isEmpty(nav.getAlertOk())) {
      // Alert will implement a snackbar with listener
      builder.setAction(nav.getAlertOk(), ocl);
    } else {
      // Falls back to the generic "view" label when the nav has no OK text.
      builder.setAction(R.string.view, ocl);
    }

    // Listen to cancel action url
    final String cancelNavUrl = nav.getAlertCancelUrl();
    if (!TextUtils.isEmpty(cancelNavUrl)) {
      // Built once, outside the dismiss listener, and reused to create the beacon event when the
      // alert is dismissed.
      final BeaconAnalyticEvent event = new BeaconAnalyticEvent("Beacons", "Dismiss", null, null);
      // The reason is not checked, so the cancel nav is handled for every dismissal this builder
      // reports.
      builder.setOnDismissListener(reason -> {
        // Fire the cancel event
        ReplaceInfoUtil.handleNav(new Nav(cancelNavUrl));

        if (!TextUtils.isEmpty(beaconMajor)) {
          Product.getInstance().getAnalyticsManager()
              .trackEvent(
                  event.createBeaconEvent(event.getAction(), nav.getBeaconActionId(), nav.getAlertMessage()));
        }
      });
    }

    // Show alert
    builder.show();

    // Track aggregating event
    if (!TextUtils.isEmpty(beaconMajor)) {
      // Tracked after show, and only for beacon-driven alerts.
      BeaconAnalyticEvent event = new BeaconAnalyticEvent("Beacons", "Message Shown", null, null);
      trackEvent(event.createBeaconEvent(event.getAction(), nav.getBeaconActionId(), nav.getAlertMessage()));
    }
  }

  private void trackEvent(AnalyticEvent event) {
    // Track the analytics event
    Product.getInstance().getAnalyticsManager().trackEvent(event);
  }

  /**
   * nav is the target to open, and notificationNav supplies the beacon data and message used for
   * tracking.
   */
  private View.OnClickListener buildClickListener(final Nav nav, final Nav notificationNav) {

    if (nav != null) {
      return new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Handle the nav
          ReplaceInfoUtil.handleNav(nav);

          // Track action if applicable
          if (Util.isNotEmpty(notificationNav.getBeaconMajor())) {
            final BeaconAnalyticEvent event = new BeaconAnalyticEvent("Beacons", "Click Throughs", null, null);
            // The click-through is tracked only when the originating nav has a beacon major.
            trackEvent(event.createBeaconEvent(event.getAction(), notificationNav.getBeaconActionId(), notificationNav.getAlertMessage()));
          }
        }
      };
    }

    return null;
  }

  @Override
  public void onDestroy() {
    // Every lifecycle callback below only delegates to LifeCycleDispatcher.
    LifeCycleDispatcher.dispatchDestroy(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LifeCycleDispatcher.dispatchCreate(this, savedInstanceState);
  }

  @Override
  public void onPause() {
    LifeCycleDispatcher.dispatchPause(this);
  }

  @Override
  public void onRestoreState(Bundle savedInstanceState) {
    LifeCycleDispatcher.dispatchRestoreState(this, savedInstanceState);
  }

  @Override
  public void onResume() {
    LifeCycleDispatcher.dispatchResume(this);
  }

  @Override
  public void onSaveState(Bundle outState) {
    LifeCycleDispatcher.dispatchSaveState(this, outState);
  }

  @Override
  public boolean isShowing() {
    // Reports whatever LifeCycleDispatcher says is pending for this controller, not the snackbar's
    // own state.
    return LifeCycleDispatcher.dispatchHasPending(this);
  }

  @Override
  public void onDetach() {
    // Detaching is forwarded as a pause.
    LifeCycleDispatcher.dispatchPause(this);
  }
}
