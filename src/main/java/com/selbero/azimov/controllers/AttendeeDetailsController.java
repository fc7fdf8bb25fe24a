/*
 * Extends the generic details screen for an attendee with a bottom bar that offers email and
 * direct-message actions. setupBottomBar runs at construction and again after every loadData,
 * rebuilding the bar from scratch. It adds nothing when the attendee is the current user or when
 * neither kind of messaging is allowed. Each action checks the sender and the recipient when
 * clicked. It then shows a snackbar saying why it cannot go on, or opens profile editing, the
 * message dialog or a conversation. showMessageDialog sends the email through AttendeeMessagingApi
 * and reports the result with a toast.
 */
package com.selbero.azimov.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.BottomBarView;

public class AttendeeDetailsController extends DetailsControllerImpl {

  private BottomBarView bottomBar;

  public AttendeeDetailsController(DetailsView view, DetailScreenComponent component) {
    super(view, component);
    this.bottomBar = view.getBottomBar();
    setupBottomBar();
  }

  private void setupBottomBar() {
    // On the current user's own profile the method returns before clearing, so the bar is left as
    // it was.
    if (getAttendee().getSerial() == AttendeeApi.getInstance().getAttendeeId())
      return;

    boolean enableEmail = canSendEmail();
    boolean enableDirectMessage = canDirectMessage();
    if (!enableEmail && !enableDirectMessage)
      return;

    // The loading state covers rebuilding the items and is cleared once both have been added.
    view.setLoading(true);
    BottomBarView bottomBar = this.bottomBar;
    // Needed because this runs both in the constructor and after each loadData; without it the
    // items would be added twice.
    bottomBar.removeAllItems();
    //Apply theme to bar
    bottomBar.applyTheme();
    // Add send email item
    if (enableEmail) {
      String id = context.getString(R.string.email);
      BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(id, null);
      builder.setOnClickListener(() -> {
        // Checks run in this order: the sender's own email (only once the database is prepared),
        // the recipient's email, the recipient's opt-out, and then the dialog. If the database is
        // not prepared, the sender check is skipped.
        if (!AttendeeMessagingApi.getInstance().hasEmailAddress(context) && AttendeeApi.getInstance().isDbPrepared(context)) {
          // User has no email
          if (canEditEmail()) {
            // Attendee can edit his own information
            new AlertDialog.Builder(getHostActivity())
                .setMessage(context.getString(R.string.attendee_email_sender_no_email_edit))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(SEMANTICS.editButton(), (dialog, which) -> {
                  // Open edit screen
                  Attendee.openProfileEdit(AttendeeApi.getInstance().getAttendeeId());
                }).create().show();
          } else {
            // User cannot add an email
            IActionableAlertBuilder alert = AlertUtil.newSnackbarBuilder(bottomBar);
            // The sender cannot edit their profile, so the snackbar only explains that no email is
            // set.
            alert.setText(context.getString(R.string.attendee_email_sender_no_email));
            alert.show();
          }
        } else if (!AttendeeMessagingApi.hasEmail(context, getAttendee())) {
          // Attendee being emailed has no valid email
          IActionableAlertBuilder alert = AlertUtil.newSnackbarBuilder(bottomBar);
          // The recipient's name is put into the message so the user knows whose address is
          // missing.
          alert.setText(context.getString(R.string.attendee_email_receiver_no_email, dataObject.name()));
          alert.show();
        } else if (!AttendeeMessagingApi.isEmailAllowedFor(context, getAttendee())) {
          // Attendee has opted out
          IActionableAlertBuilder alert = AlertUtil.newSnackbarBuilder(bottomBar);
          alert.setText(context.getString(R.string.attendee_email_receiver_opted_out, dataObject.name()));
          alert.show();
        } else {
          // Show dialog for sending the message
          showMessageDialog();
        }
      });
      builder.setBar(bottomBar);
      builder.build();
    }
    if (enableDirectMessage) {
      String id = context.getString(R.string.bottom_direct_message);
      BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(id, null);
      builder.setOnClickListener(() -> {
        // Only the recipient's opt-out is checked at click time; the sender's permission was
        // already checked when the bar was built.
        if (!AttendeeMessagingApi.isInstantAllowedFor(getAttendee())) {
          // Attendee has opted out
          IActionableAlertBuilder alert = AlertUtil.newSnackbarBuilder(bottomBar);
          alert.setText(context.getString(R.string.attendee_direct_message_receiver_opted_out, dataObject.name()));
          alert.show();
        } else {
          // Open the conversation
          DirectMessageConversation_Fragment.openConversation(dataObject.getSerial());
        }
      });
      builder.setBar(bottomBar);
      builder.build();
    }
    view.setLoading(false);
  }

  private Attendee getAttendee() {
    // Assumes the loaded data object is an Attendee; any other type throws ClassCastException
    // here.
    return (Attendee) dataObject;
  }

  @Override
  protected DetailsSectionFactory createSectionFactory() {
    return Product.getInstance().createDetailsSection(dataObject, view);
  }

  @Override
  public void loadData() {
    // The base data is loaded first so that the rebuilt bar reflects the freshly loaded attendee.
    super.loadData();
    setupBottomBar();
  }

  private boolean canDirectMessage() {
    // Needs both the instant-messaging permission and the current user's own permission to send
    // instant messages.
    return AttendeeMessagingApi.hasInstantPermission(context) && AttendeeMessagingApi.isInstantAllowedForUser();
  }

  private boolean canEditEmail() {
    // Editing is offered only when the data object is an attendee record and profile editing is
    // enabled in configuration.
    return AttendeeApi.getInstance().isAttendeeObject(dataObject) && CONFIG.attendeesEnableProfileEditing();
  }

  private boolean canSendEmail() {
    // Needs both the email permission and the email-allowed setting.
    return AttendeeMessagingApi.hasEmailPermission(context) && AttendeeMessagingApi.isEmailAllowed(context);
  }

  private void showMessageDialog() {
    // The send button's listener is replaced once the dialog is shown, because the default
    // positive handler would close the dialog even when the body is empty. The button exists only
    // after show, which is why this is done in the OnShowListener.
    final View messageView = View.inflate(getHostActivity(), R.layout.message_popup, null);
    final AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
        .setTitle(context.getString(R.string.attendee_email_popup_title, dataObject.name()))
        .setView(messageView)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.message_popup_send, null).create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialogInterface) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {

          public void onClick(View view) {
            // Validate
            if (NetworkUtil.isInternetRequired()) {
              // Nothing happens on click when isInternetRequired returns false.
              final TextView body = (TextView) messageView.findViewById(R.id.message_body);
              String bodyText = body.getText().toString().trim();
              // A body that is blank after trimming marks an error on the field and keeps the
              // dialog open.
              if (TextUtils.isEmpty(bodyText)) {
                // Notify error
                body.setError(context.getString(R.string.attendee_email_body_mandatory));
              } else {
                //Send
                final ProgressDialog progress = new ProgressDialog(getHostActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(context.getString(R.string.attendee_email_sending));
                // The spinner cannot be cancelled, so it stays until the send callback dismisses
                // it, whatever the result.
                progress.setCancelable(false);
                progress.show();
                //Get subject
                String subjectText = ((TextView) messageView.findViewById(R.id.message_subject)).getText().toString().trim();
                AttendeeMessagingApi.getInstance().sendEmailMessage(dataObject.getSerial(), subjectText, bodyText, success -> {
                  progress.dismiss();
                  // Only success closes the message dialog; on failure it stays open with the text
                  // kept, so the user can try again.
                  if (success) {
                    // dismiss
                    dialog.dismiss();
                    AlertUtil.newToastBuilder().setText(R.string.attendee_email_sent_success).show();
                  } else {
                    // report fail
                    AlertUtil.newToastBuilder().setText(R.string.attendee_email_sent_failed).show();
                  }
                });

              }
            }
          }
        });
      }
    });
    dialog.show();
  }
}
