/*
 * Base dialog fragment giving the app's fragment interface plain defaults: independent placement,
 * back not handled, no initial fragment, and navigation read from a "navigation" Uri argument.
 * Once the activity exists, subclass hooks run in the order initViews, setupContent, restoreState,
 * followed by optional screen tracking and bus registration. The bus can be held from activity
 * creation to onDestroyView, or from each resume to the following pause, depending on which flag a
 * subclass turns on. A progress token saved with saveProgressId is later handed back by
 * hideProgress.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.ActionBarProgressControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

/**
 * Base dialog class for our Azimov fragments
 */
public class AzimovDialog_F extends DialogFragment implements AzimovHelper_F.helper,
        AzimovFragment {

  @Override
  public Context getAppContext() {
    // Without an activity, the application context comes from the Controller, so callers always
    // get a context.
    if (getActivity() != null) {
      return getActivity().getApplicationContext();
    }
    return Controller.getInstance().getApplicationContext();
  }

  public boolean shouldRegisterBus() {
    return false;
  }

  public boolean shouldRegisterBusOnResume() {
    return false;
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public FragmentPlacement getPlacement() {
    return FragmentPlacement.INDEPENDENT;
  }

  @Override
  public void setPlacement(FragmentPlacement placement) {
    // intentionally left empty
  }

  @Override
  public Nav getNav() {
    return getNavigation();
  }

  @Override
  public Fragment getInitialFragment() {
    return null;
  }

  public void invalidateOptionsMenu() {
    if (getActivity() != null) {
      getActivity().supportInvalidateOptionsMenu();
    }
  }

  @Override
  public CharSequence getTitle() {
    Nav nav = getNavigation();
    return nav != null ? nav.getDisplayTitle() : null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The hooks run in this order, so restoreState sees whatever setupContent built.
    initViews();
    setupContent(savedInstanceState);
    restoreState(savedInstanceState);

    // A screen is tracked only when a subclass sets both a screen name and trackScreen.
    if (!TextUtils.isEmpty(analyticsScreenName) && trackScreen) {
      Product.getInstance().getAnalyticsManager().trackScreen(
              new GenericAnalyticScreen(analyticsScreenName)
      );
    }

    if (shouldRegisterBus()) {
      BusProvider.getBus().register(this);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // basic alert dialog
    Dialog dialog;
    // A plain alert is built only when the arguments contain both "title" and "message"; otherwise
    // the default dialog is used.
    if (getArguments() != null && getArguments().containsKey("title")
            && getArguments().containsKey("message")) {
      final String title = getArguments().getString("title");
      final String message = getArguments().getString("message");

      dialog = new AlertDialog.Builder(getActivity())
              .setTitle(title)
              .setMessage(message)
              .create();
    } else {
      dialog = super.onCreateDialog(savedInstanceState);
    }

    return dialog;
  }

  protected void initViews() {
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (shouldRegisterBus()) {
      // An IllegalArgumentException from unregistering is logged and not passed on.
      try {
        BusProvider.unregister(this);
      } catch (IllegalArgumentException iae) {
        Log.verboseFor(this, "onDestroyView", iae);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;

    // This pairs with the registration in onResume, so the bus holds this dialog only while it is
    // resumed.
    if(shouldRegisterBusOnResume()) {
      BusProvider.getBus().unregister(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;

    if(shouldRegisterBusOnResume()) {
      BusProvider.getBus().register(this);
    }
  }

  public void setupContent(Bundle savedInstanceState) {
    // Intended to be empty
  }

  protected void restoreState(Bundle savedInstanceState) {
    // Intended to be empty
  }

  protected Nav getNavigation() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      Uri uri = arguments.getParcelable("navigation");
      // The navigation is null when there are no arguments or no "navigation" Uri.
      if (uri != null) {
        return new Nav(uri);
      }
    }
    return null;
  }

  protected void trackEvent(String action, String label) {
    // Events are dropped when no screen name is set; the name is used as the event's first value.
    if (!TextUtils.isEmpty(analyticsScreenName)) {
      logAnalytics(new GenericAnalyticEvent(analyticsScreenName,
              action, label));
    }
  }

  /**
   * Saves a new progress id from the action bar progress controller.
   * <p/>
   * To hide the progress, please call {@link #hideProgress()}.
   */
  public void saveProgressId() {
    progressId = ActionBarProgressControllerImpl.nextProgressToken();
  }

  /**
   * Hides the progress indicator for the saved progress id.
   */
  public void hideProgress() {
    // Uses the token from the last saveProgressId.
    ActionBarProgressControllerImpl.hideProgressForToken(progressId);
  }

  protected void logAnalytics(AnalyticEvent event) {
    Product.getInstance().getAnalyticsManager().trackEvent(event);
  }

  /**
   * Simple indicator to look if there is a UI dialog associated
   * with this dialog fragment.
   *
   * @return true if a dialog is associated with this Fragment
   */
  public boolean isDialogShowing() {
    // This is true as soon as the fragment has a dialog, not only while it is visible on screen.
    return getDialog() != null;
  }

  /**
   * Empty or null turns off both screen tracking and trackEvent.
   */
  protected String analyticsScreenName;

  /**
   * True if the screen view should be tracked when the activity is created
   */
  protected boolean trackScreen = false;

  /**
   * Is the dialog currently on a paused state
   */
  protected boolean paused = false;

  /**
   * The token from saveProgressId, later passed to hideProgress.
   */
  private int progressId;
}
