package com.selbero.azimov.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.GetSeatsRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.FavoriteView;

import java.util.Date;

/**
 * Click listener which handles conflicting dates during registration
 */
public class RegistrationClickListener extends BaseFavoriteClickListener {

  /**
   * Receives the new checked state after a toggle and syncs the calendar to match; a true value
   * leads to addToCalendar, a false one to removeFromCalendar.
   */
  protected Favorite.ToggleListener toggleListener = new Favorite.ToggleListener() {
    @Override
    public void onToggled(boolean isChecked) {
      if (isChecked) {
        addToCalendar();
      } else {
        removeFromCalendar();
      }
    }
  };

  /**
   * Constructor
   */
  public RegistrationClickListener(Favorite toggle, FragmentActivity fragmentActivity, FavoriteView v) {
    super(toggle, fragmentActivity, v);
  }

  /**
   * Request attendee activation, if not activate
   *
   * @return true if activation was requested
   */
  private boolean requestAttendeeActivation() {
    // Returns true only when activation was requested. The callbacks do nothing, so registration
    // does not resume after activation and the user has to tap again.
    if (!AttendeeApi.getInstance().isActivated()) {
      AttendeeApi.getInstance().requestActivation(activity, new AttendeeApi.OnAttendeeActivatedListener() {
        @Override
        public void onActivated(boolean isSuccessful) {
        }

        @Override
        public void onDeclined() {
        }

        @Override
        public void onCancel() {
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Check blocked objects
   *
   * @return true if event is blocked
   */
  private boolean checkBlocked() {
    // Every configured id must parse as an int. Integer.parseInt throws NumberFormatException
    // otherwise. Stops at the first match, so only one dialog is shown.
    final String[] ids = CONFIG.registrationRestrictionValues();

    final int pt = ((Event) dataObject).getEventType();
    for (String id : ids) {
      if (pt == Integer.parseInt(id)) {
        final String title = SEMANTICS.getBlockedTitle();
        final String message = CONFIG.getBlockedMessage();
        showDialog(message, title);
        return true;
      }
    }

    return false;
  }

  private boolean checkRestrictedSync() {

    // A missing setting is treated as an empty list, so no warning is shown and registration goes
    // on.
    String[] additionalTypes = CONFIG.getRestrictedSyncProviders();
    if (additionalTypes == null) {
      additionalTypes = new String[]{};
    }
    for (String providerKey : additionalTypes) {
      if (Sync.isProviderEnabled(providerKey)) {
        showWarning(SEMANTICS.registrationUnauthorizedMessage());
        return true;
      }
    }
    return false;

  }

  /**
   * Show any alerts about the item
   */
  private void showStatusAlert() {
    // Only items with status 0 are checked. Unlike checkBlocked this loop has no early exit and
    // does not stop registration. It only informs the user before the toggle.
    if (dataObject.getUserDataCount() == 0) {
      final String[] ids = CONFIG.registrationAlertValues();

      final int pt = ((Event) dataObject).getEventType();
      for (String id : ids) {
        if (pt == Integer.parseInt(id)) {
          final String title = SEMANTICS.getStatusAlertTitle();
          final String message = CONFIG.getString(SEMANTICS.getStatusAlertMessageKey());
          showDialog(message, title);
        }
      }
    }
  }

  /**
   * Perform the registration if it is allowed
   */
  private void performRegistration() {

    // The checks run in this order and each one ends the click on its own. Activation comes first,
    // so no warning or conflict dialog appears before the attendee is activated.
    if (requestAttendeeActivation()) {
      // attendee activation is happening, return without registration
      return;
    }

    if (checkRestrictedSync()) {
      return;
    }

    if (checkBlocked()) {
      return;
    }

    if (isEventExpired()) {
      return;
    }

    // Show a conflict message if a pending event matches this one
    if (isCalendarSyncEnabled() && (dataObject instanceof Event)) {
      final Event event = (Event) dataObject;
      Event pendingMatch = RegistrationController.getInstance().findPendingMatch(event);
      if (pendingMatch != null) {
        showEventInfo(pendingMatch);
        return;
      }
    }

    // A true result means favorites were restored, and that handles this click.
    final boolean status = restoreEventFavorites();
    if (status) {
      return;
    }

    // Check if the model triggers any alert
    showStatusAlert();

    final boolean registered = dataObject.isFavorite();
    toggleRegistration();

    // The favorite flag is set to the toggled state here even when toggleRegistration only opened
    // a confirmation dialog; cancelling that dialog sets it back.
    if (favorite.getDataObject() instanceof Event) {
      EventFavorites.setFavorite(favorite.getDataObject().getSerial(), !registered);
    }
  }

  @Override
  protected void onFavoriteClick(View v) {
    performRegistration();
  }

  /**
   * Whether calendar sync is enabled
   */
  @Override
  protected boolean isCalendarSyncEnabled() {
    return CONFIG.isCalendarSyncEnabled();
  }

  /**
   * Check if the event is expired and can't be registered for
   * It also shows a warning when it is expired
   *
   * @return true if the event is expired and can't be registered for
   */
  protected boolean isEventExpired() {
    if (dataObject instanceof Event) {
      Event ev = (Event) dataObject;
      // The cutoff is in seconds. Multiplying by the long 1000L keeps the product in long
      // arithmetic. With a cutoff of 3600 the buffer is 3,600,000 ms, so an event starting at
      // 10:00 counts as expired from 09:00 on. A null start date never counts as expired.
      final long timeBuffer = CONFIG.registrationCutoffTimeStartBuffer() * 1000L;
      Date date = ev.getStartTime();
      if (date != null) {
        if (date.getTime() - timeBuffer < System.currentTimeMillis()) {
          showWarning(SEMANTICS.registrationCutoffTimeStartAlertMessage());
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Toggles the activated/deactivated state of an item, alerting the user first if configured
   */
  public void toggleRegistration() {
    final boolean registered = dataObject.isFavorite();
    // The separate unregister setting only applies when the item is already registered. New
    // registrations always use confirmRegistration.
    final boolean useUnregisterSetting = CONFIG.hasSeparateUnregisterConfirm() && registered;
    final boolean confirm = useUnregisterSetting ? CONFIG.confirmUnregister() : CONFIG.confirmRegistration();
    if (confirm) {
      final int messagePassive = R.string.schedule_event_unregistered_alert_message;
      final int messageActive = R.string.schedule_event_registered_alert_message;
      final int negativePassive = R.string.schedule_event_unregistered_negative_button;
      final int negativeActive = R.string.schedule_event_registered_negative_button;

      final int positivePassive = R.string.schedule_event_unregistered_positive_button;
      final int positiveActive = R.string.schedule_event_registered_positive_button;

      final int message = registered ? messageActive : messagePassive;
      final int negative = registered ? negativeActive : negativePassive;
      final int positive = registered ? positiveActive : positivePassive;

      // A null title leaves the dialog without a title.
      final String title = CONFIG.eventRegistrationPopupTitleEnabled() ? dataObject.name() : null;
      final AlertDialog alertDialog = new AlertDialog.Builder(activity) //
          .setTitle(title) //
          .setMessage(message) //
          .setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          }) //
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              // the state that performRegistration stored when the dialog opened goes back
              if (dataObject instanceof Event) {
                EventFavorites.setFavorite(dataObject.getSerial(), registered);
              }
            }
          }) //
          .setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Captures registered as it was when the dialog opened, so the toggle goes to the
              // opposite of that state.
              favorite.toggle(toggleListener, activity, registered ? 1 : 0);
            }
          }) //
          .create();

      alertDialog.show();
      return;
    }

    favorite.toggle(toggleListener, activity, registered ? 1 : 0);
  }

  /**
   * Show a conflict dialog for a a match event
   */
  private void showEventInfo(Event matchedEvent) {
    String message = matchedEvent.replaceTokens(Controller.getAppContext(), SEMANTICS.getConflictTemplate(), null, false);
    IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(favoriteView);
    builder.setText(message);
    builder.setDuration(IAlertBuilder.Duration.LONG);
    builder.show();
  }

  @Override
  protected void handleEventIds(final long[] eventIds) {
    // Without a base URL the seat check is skipped and the base class handles the ids.
    if (!TextUtils.isEmpty(API.getBaseUrl())) {
      Product.getInstance().createSeatsRequest(activity, "" + dataObject.getSerial(), new GetSeatsRequest.OnSeatsResultsListener() {
        @Override
        public void onResults(Integer seatsAvailable) {
          // A null count means the request failed, and a count of zero or less means no seats are
          // left. The conflict dialog only follows when seats remain.
          if (seatsAvailable == null) {
            AlertUtil.newToastBuilder().setText(R.string.generic_error_msg).show();
          } else if (seatsAvailable <= 0) {
            AlertUtil.newToastBuilder().setText("Sorry, this session is now full").show();
          } else {
            // Posted to the UI thread because showConflictDialog builds a dialog.
            Util.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                showConflictDialog(eventIds);
              }
            });
          }
        }
      }).execute();
    } else {
      super.handleEventIds(eventIds);
    }


  }

}
