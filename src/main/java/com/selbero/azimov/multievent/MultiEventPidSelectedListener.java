/*
 * Decides what happens when the user picks a pid: it may first ask for a fixed username and
 * password, then either launches the pid or opens its details screen. onPidSelected is the entry
 * point. When a two-entry credentials array exists for the pid id, it goes through
 * showLoginDialog. A correct login continues to handlePidSelection. A failure shows
 * showErrorWithRetry, whose retry button reopens the same login dialog. handlePidSelection reads
 * the direct-launch setting from the MultiEventConfiguration built in the constructor.
 */
package com.selbero.azimov.multievent;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.selbero.azimov.PidDetails_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.view.LoginDialog;

public class MultiEventPidSelectedListener implements OnPidSelectedListener {

    private FragmentActivity activity;

    /**
     * Built once per listener and read again on every selection, so a change in direct-launch mode
     * shows on the next pick.
     */
    private MultiEventConfiguration configuration;

    public MultiEventPidSelectedListener(FragmentActivity activity) {
        this.activity = activity;
        configuration = new MultiEventConfiguration(activity);
    }

    private void startPidDetails(Pid pid) {
        Bundle args = new Bundle();
        // The whole pid object goes to the details activity as a Serializable extra under this
        // fully qualified key.
        args.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", pid);
        Intent i = new Intent(activity, PidDetails_Activity.class);
        i.putExtras(args);
        activity.startActivity(i);
    }

    /**
     * With direct launch on, a pid whose active value is 0 is blocked unless the coming-soon
     * preference is set. Any other pid launches, logging in first if it needs login and has no
     * token for its id. With direct launch off, the details screen always opens instead.
     */
    private void handlePidSelection(Pid pid) {
        if (configuration.isDirectLaunch()) {
            if (pid.getActive() == 0
                    && !Prefs.getInstance().isComingSoonPidsShown()) {
                Model.resetDbName();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.multievent_coming_soon);
                // The empty handler means OK only dismisses the dialog, and the inactive pid is
                // never launched.
                builder.setPositiveButton(R.string.ok, (di, i) -> {
                });
                builder.create().show();
            } else {
                // handle login of selected pid
                if (pid.needsLogin() && !Sync.hasToken(pid.getId())) {
                    // launchPid is passed as a callback instead of being called here, so the
                    // launch is left to requireLogin.
                    pid.requireLogin(activity, () -> launchPid(pid));
                } else {
                    launchPid(pid);
                }
            }
        } else {
            startPidDetails(pid);
        }
    }


    /**
     * Shows a dialog that cannot be cancelled and checks the input against the expected pair with
     * exact, case-sensitive String.equals. The code argument is ignored. Cancel does nothing, so
     * the pid is not opened.
     */
    protected void showLoginDialog(final String validUsername, final String validPassword, final Pid selectedPid) {
        LoginDialog loginDialog =
                new LoginDialog(
                        activity,
                        new LoginDialog.OnLoginDialogListener() {
                            @Override
                            public void onLogin(
                                    String username, String password, String code) {
                                if (username.equals(validUsername)
                                        && password.equals(validPassword)) {
                                    handlePidSelection(selectedPid);
                                } else {
                                    showDefaultLoginError(validUsername, validPassword, selectedPid);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onInvalidInput() {
                                showLoginError(validUsername, validPassword, selectedPid);
                            }
                        });
        // Invalid input is reported through onInvalidInput above, which calls showLoginError,
        // instead of by the dialog itself.
        loginDialog.setShowErrorAlert(false);
        loginDialog.setUsernameEnabled(true);
        // Title and message are read from settings and fall back to an empty string when absent.
        loginDialog.setTitle(Settings.getStringOrDefault("app_password_title", ""));
        loginDialog.setMessage(Settings.getStringOrDefault("app_password_subtitle", ""));
        loginDialog.setCancelable(false);
        loginDialog.show();
    }

    /**
     * Used for a wrong username or password. The message text comes from SEMANTICS instead of a
     * local resource.
     */
    protected void showDefaultLoginError(final String validUsername, final String validPassword, final Pid selectedPid) {
        showErrorWithRetry(validUsername, validPassword, selectedPid, SEMANTICS.loginDialogFailureMessage());
    }

    @Override
    public void onPidSelected(Pid selectedPid) {
        String[] config = null;
        // Credentials are only looked up when the custom flag is not set. Otherwise config stays
        // null and the pid skips the login gate.
        if (!Product.getInstance().isCustomFlagSet()) {
            config = Reflect.getStringArray(activity, "pid_" + selectedPid.getId() + "_credentials");
        }
        // The array must hold exactly two entries, username then password. For pid id 42 the
        // lookup name is "pid_42_credentials". A missing array, or any other length, goes straight
        // to handlePidSelection.
        if (config != null && config.length == 2) {
            String validUsername = config[0];
            String validPassword = config[1];
            showLoginDialog(validUsername, validPassword, selectedPid);
        } else {
            handlePidSelection(selectedPid);
        }
    }

    private void launchPid(Pid selectedPid){
        // A new launch listener is created for each launch, so no launch state carries over
        // between picks.
        OnLaunchPidSelectedListener listener = new MultiEventOnLaunchPidSelectedListener(activity);
        listener.onLaunchPidSelected(selectedPid);
    }

    /**
     * Used for invalid input, with the message from the local login_password_error resource.
     */
    protected void showLoginError(final String validUsername, final String validPassword, final Pid pid) {
        showErrorWithRetry(validUsername, validPassword, pid, activity.getString(R.string.login_password_error));
    }

    /**
     * Retry reopens the login dialog with the same expected pair and pid, so the user can loop
     * until correct or press Close. Close has a null listener and only dismisses the dialog.
     */
    protected void showErrorWithRetry(final String validUsername, final String validPassword, final Pid selectedPid, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.login_try_again, (dialog, which) -> showLoginDialog(validUsername, validPassword, selectedPid));
        builder.setNegativeButton(R.string.close, null);
        builder.create().show();
    }

}
