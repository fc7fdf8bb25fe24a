/*
 * Shows a login dialog with user id, password and confirmation code fields and reports the outcome
 * to an OnLoginDialogListener. The login button sends a non-empty confirmation code on its own.
 * Otherwise it sends user id and password when they pass validation, or shows an optional toast
 * and reports invalid input. Both buttons dismiss the dialog, and each listener call is skipped
 * when no listener is set.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;

public class LoginDialog extends AlertDialog
{
    public interface OnLoginDialogListener {

        /**
         * Call when user attempts to login
         * @param username
         * @param password
         */
        void onLogin(String username, String password, String confCode);

        /**
         * When the user cancels the dialog
         */
        void onCancel();

        /**
         * When the validation fails
         */
        void onInvalidInput();
    }

    private EditText userIdField;
    private EditText passwordField;
    private EditText confCodeField;
    private OnLoginDialogListener listener;
    private boolean usernameEnabled;
    private boolean showErrorAlert;
    private View dialogView;


    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected String getCancelText(Activity context) {
        return context.getString(R.string.cancel);
    }

    protected String getLoginText(Activity context) {
        return context.getString(R.string.login);
    }


    public LoginDialog(final Activity context, OnLoginDialogListener listener) {
        super(context);

        this.listener = listener;
        this.usernameEnabled = true;
        this.showErrorAlert = true;

        // load the layout
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.sync_login, null);
        // Inflated with no parent, so the root's layout params from its XML are not applied.
        setView(dialogView);

        // cache frequently accessed values
        userIdField = (EditText) dialogView.findViewById(R.id.sync_userId);
        passwordField = (EditText) dialogView.findViewById(R.id.sync_password);
        confCodeField = (EditText) dialogView.findViewById(R.id.sync_conf_code);

        setTitle(R.string.login_to_your_account);

        setButton(DialogInterface.BUTTON_POSITIVE, getLoginText(context), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userId = userIdField.getText().toString();
                String password = passwordField.getText().toString();
                String confCode = confCodeField.getText().toString();
                // A code takes precedence: username and password are ignored and passed as null.
                if (!TextUtils.isEmpty(confCode)) {
                    // if we are using a conf code
                    if (LoginDialog.this.listener != null) {
                       LoginDialog.this.listener.onLogin(null, null, confCode);
                    }
                } else if ((!TextUtils.isEmpty(userId) && usernameEnabled || !usernameEnabled) && !TextUtils.isEmpty(password)) {
                    // Reached when the password is non-empty and either the username field is
                    // disabled or the user id is non-empty; with the field disabled the user id is
                    // whatever the hidden field holds, possibly empty.
                    if (LoginDialog.this.listener != null) {
                        LoginDialog.this.listener.onLogin(userId, password, null);
                    }
                } else {
                    // The flag controls only the toast; onInvalidInput is still called.
                    if (showErrorAlert) {
                        AlertUtil.newToastBuilder().setText(R.string.login_password_error).show();
                    }
                    if (LoginDialog.this.listener != null) {
                        LoginDialog.this.listener.onInvalidInput();
                    }
                }
                // The dialog closes after invalid input too, so the user must open it again to
                // retry.
                dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getCancelText(context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports only onCancel; field contents are not passed on.
                if (LoginDialog.this.listener != null) {
                    LoginDialog.this.listener.onCancel();
                }
                // dismiss
                dismiss();
            }
        });

    }

    /**
     * Set if the username field is enabled
     *
     * @param usernameEnabled
     */
    public void setUsernameEnabled(boolean usernameEnabled) {
        // Affects validation at login as well as layout; GONE removes the field's space.
        this.usernameEnabled = usernameEnabled;
        // show or hide the username field
        dialogView.findViewById(R.id.username_container).setVisibility(usernameEnabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Set the message, if you need a secondary message between the title and the content
     * @param message
     */
    @Override
    public void setMessage(CharSequence message) {
        ((TextView) dialogView.findViewById(R.id.message)).setVisibility(message == null ? View.GONE : View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
    }

    /**
     * Sets to show error alert
     * @param showErrorAlert
     */
    public void setShowErrorAlert(boolean showErrorAlert) {
        this.showErrorAlert = showErrorAlert;
    }
}
