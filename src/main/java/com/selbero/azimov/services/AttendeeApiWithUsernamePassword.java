package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.AttendeeScanCodeDialog_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The default implementation banking on a simple exchange of username and password to authenticate and access
 * the profile information
 */
public class AttendeeApiWithUsernamePassword extends AttendeeApi {

    /**
     * True if a user tried to log in, False by default or if user closed the login UI
     */
    protected static boolean loginPending = false;

    @Override
    public void clearStoredCredentials() {
        Preference prefs = Sync.getExternalPrefs();
        // cleanup the usage of the clear-text password
        prefs.remove("Sync_username");
        prefs.remove("Sync_password");
    }

    /**
     * Called when the client attempt the default log in.
     *
     * @param activity the ui context
     * @param listener a callback to be notified about the fetching status
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void loadEmptyProfile(@NonNull Activity activity, OnFinishListener listener) {
        fetchSocialProfile(activity, listener).onProfileFetched(Collections.EMPTY_MAP);
    }

    /**
     * Builds the account help actions enabled in the configuration.
     * Sub classes can override this to provide their own actions.
     *
     * @return the account help actions shown on the login view
     */
    @NonNull
    protected List<AccountHelpAction> getAccountHelpActions() {
        List<AccountHelpAction> actions = new ArrayList<>();
        AccountHelpConfiguration accountHelpConfiguration = new AccountHelpConfiguration();
        if (accountHelpConfiguration.isPasswordRecoveryEnabled()) {
            AccountHelpAction passwordReset = new AccountHelpAction(SEMANTICS.loginDialogForgotPasswordText(), accountHelpConfiguration.getPasswordResetUrl(accountKey));
            passwordReset.setInAppBrowser(CONFIG.passwordRecoveryOpenExternal());
            actions.add(passwordReset);
        }

        if (accountHelpConfiguration.hasHelpLink()) {
            actions.add(new AccountHelpEmailAction(SEMANTICS.loginDialogSupportText(), accountHelpConfiguration.getHelpLink()));
        }

        if (accountHelpConfiguration.hasNewAccountPath()) {
            AccountHelpAction action = new AccountHelpAction(SEMANTICS.loginDialogSignUpText(), accountHelpConfiguration.getNewAccountPath());
            action.setInAppBrowser(CONFIG.signupOpenExternal());
            actions.add(action);
        }

        if (accountHelpConfiguration.isPasswordlessLoginEnabled()) {
            actions.add(new AccountHelpPasswordlessAction(SEMANTICS.passwordlessLoginButtonTitle(), null));
        }
        return actions;
    }

    /**
     * @return the listener provided when showing the login dialog.
     */
    public OnFinishListener getFinishListener() {
        return finishListener;
    }

    // callback when the login process is done
    protected OnFinishListener finishListener;

    /**
     * Call to bring up the login dialog.
     *
     * @param context  the caller activity context
     * @param listener (optional) a callback to check the state of the login
     */
    @Override
    public void activateAccount(@NonNull FragmentActivity context, OnFinishListener listener) {
        if (!loginWithStoredCredentials(listener, false)) {
            this.finishListener = listener;
            Util.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    loginPending = false;

                    // show the dialog
                    LoginDialogFragment fragment = new LoginDialogFragment();
                    fragment.addToManager(context.getSupportFragmentManager(), "login");

                }
            });
        }
    }

    public boolean loginWithStoredCredentials(OnFinishListener listener, boolean onlyWithCallback) {
        Preference prefs = Sync.getExternalPrefs();

        // check for stored credentials
        if (prefs.contains("Sync_username") && prefs.contains("Sync_password")) {

            // use the stored credentials
            sendSyncLogin(Controller.getAppContext(),
                    prefs.getString("Sync_username", ""),
                    prefs.getString("Sync_password", ""),
                    listener);
            return true;

        } else if (listener != null && onlyWithCallback) {
            // if activation failed we can finish with false
            listener.onFinish(false);
        }
        return false;
    }

    /**
     * inflate a login view for the current api.
     * <p>Subclasses should implement this method to create a login ui for the authentication method chosen.</p>
     *
     * @param layoutInflater refereed inflater
     * @param container      the return view container
     * @return the view object to be returned as login method
     * @see {@link #bindLoginView(FragmentActivity, View, OnFinishListener)}
     */
    public View createLoginView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.fragment_attendee_authentication, container, false);
    }

    /**
     * Subclass can override this method to prefill the password EditText if
     * a set of rules are satisfied
     *
     * @param view the login container view
     */
    protected void prefillScannedCode(View view) {

        // pre-fill with the scanned code
        if (!CONFIG.enableLoginScanner() && !CONFIG.loginScannerScanPassword()) {
            return;
        }

        // just extract the stored code
        String scannedCode = Prefs.getDefault().getString("pref_scanner_code", "");

        TextInputLayout passwordTIL = (TextInputLayout) view.findViewById(R.id.til_password);

        TextInputLayout usernameTIL = (TextInputLayout) view.findViewById(R.id.til_username);

        EditText passwordText = passwordTIL.getEditText();

        EditText usernameText = usernameTIL.getEditText();

        if (passwordText != null && CONFIG.loginScannerScanPassword()) {
            // use the password
            passwordText.setText(scannedCode);
        } else if (usernameText != null) {
            // use the username
            usernameText.setText(scannedCode);

        }
    }


    /**
     * <p>Subclasses should populate the editText found in it and with the login UI logic.</p>
     *
     * @param context       the owner activity
     * @param view          a login view returned through method {@link #createLoginView(LayoutInflater, ViewGroup)}
     * @param loginListener a callback to be notified when the login operation is done.
     */
    public void bindLoginView(final FragmentActivity context, final View view, final OnFinishListener loginListener) {
        TextView signInTV = view.findViewById(R.id.sign_in);
        signInTV.setText(SEMANTICS.loginTitle());

        final TextInputLayout usernameTIL = view.findViewById(R.id.til_username);
        final TextInputLayout passwordTIL = view.findViewById(R.id.til_password);

        final EditText usernameText = usernameTIL.getEditText();
        final EditText passwordText = passwordTIL.getEditText();

        if (Util.isDebugMode()) {
            String username = Controller.getAppContext().getString(R.string.debug_login_username);
            String password = Controller.getAppContext().getString(R.string.debug_login_password);

            if (usernameText != null) {
                if (Util.isNotEmpty(username)) {
                    usernameText.setText(username);
                }
            }

            if (passwordText != null) {
                if (Util.isNotEmpty(password)) {
                    passwordText.setText(password);
                }
            }
        }

        if (passwordText != null) {
            if (CONFIG.showPasswordInputText()) {
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // log in from the IME action or the enter key
            passwordText
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((actionId == EditorInfo.IME_ACTION_GO)
                                    || event != null
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                                // enable the login global flag as the user tried to do a login
                                AttendeeApiWithUsernamePassword.loginPending = true;
                                attemptLogin(context, view, usernameTIL, passwordTIL, loginListener);
                            }
                            return false;
                        }
                    });
        }


        // update the SEMANTICS
        usernameTIL.setHint(SEMANTICS.loginHintUsername());
        passwordTIL.setHint(SEMANTICS.loginHintPassword());

        Button accountHelpBtn = (Button) view.findViewById(R.id.account_help);
        final List<AccountHelpAction> actions = getAccountHelpActions();

        if (actions.size() > 1) {
            // provide a dialog showing the different choices
            accountHelpBtn.setText(SEMANTICS.loginDialogAccountHelpText().toUpperCase());
            accountHelpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show
                    showAccountHelpChooser(context, actions);
                }
            });
        } else if (actions.size() == 1) {
            final AccountHelpAction action = actions.get(0);
            accountHelpBtn.setText(action.getLabel().toUpperCase());
            accountHelpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runHelpAction(context, action);
                }
            });
        } else {
            // no action at all force to be gone
            accountHelpBtn.setVisibility(View.GONE);
        }

        final Button loginBtn = (Button) view.findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked(context, view, usernameTIL, passwordTIL, loginListener, v);
            }
        });

        prefillScannedCode(view);

        Button scanBtn = (Button) view.findViewById(R.id.scan);

        if (CONFIG.enableLoginScanner() || CONFIG.loginScannerScanPassword()) {
            scanBtn.setText(SEMANTICS.loginMethodScanner());
            scanBtn.setVisibility(View.VISIBLE);

            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog login dialog and start the scan one
                    FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

                    // dismiss the login fragment IF it is a fragment based
                    // login
                    Fragment loginFragment = context.getSupportFragmentManager().findFragmentByTag("login");
                    if (loginFragment != null) {
                        ft.remove(loginFragment);
                    }

                    // start the scan dialog passing this
                    ft.addToBackStack(null);
                    AttendeeScanCodeDialog_F codeDialogF = new AttendeeScanCodeDialog_F();
                    codeDialogF.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    // show the scan dialog
                    codeDialogF.show(ft, "login");
                }
            });
        } else {
            scanBtn.setVisibility(View.GONE);
        }

        if (accountHelpBtn.getVisibility() == View.GONE) {
            // place the remaining buttons in a horizontal row
            LinearLayout llBtns = (LinearLayout) view.findViewById(R.id.login_buttons_layout);

            ViewGroup.LayoutParams scanLayout = scanBtn.getLayoutParams();
            scanLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            scanLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scanBtn.setLayoutParams(scanLayout);

            ViewGroup.LayoutParams loginLayout = loginBtn.getLayoutParams();
            loginLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            loginLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loginBtn.setLayoutParams(loginLayout);

            llBtns.setOrientation(LinearLayout.HORIZONTAL);
        }

    }

    /**
     * Called when the client click the login button
     *
     * @param context       the calling ui context
     * @param view          the ui container
     * @param usernameTIL   the username edit text holder layout
     * @param passwordTIL   the password edit text holder layout
     * @param loginListener a callback to be notified on the login status
     * @param loginBtn      the login button the clicked has been performed on.
     */
    protected void onLoginClicked(FragmentActivity context, View view, TextInputLayout usernameTIL, TextInputLayout passwordTIL, OnFinishListener loginListener, View loginBtn) {
        // enable the login global flag as the user tried to do a login
        AttendeeApiWithUsernamePassword.loginPending = true;

        attemptLogin(context, view, usernameTIL, passwordTIL, loginListener);
    }

    /**
     * Called when a help action is clicked.
     * <p>The default implementation lets the action open itself.</p>
     *
     * @param action the help action chosen
     */
    protected void runHelpAction(FragmentActivity context, final AccountHelpAction action) {
        action.open(context);
    }

    private void showAccountHelpChooser(final FragmentActivity context, final List<AccountHelpAction> actions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sync_account_help);

        List<String> labels = new ArrayList<>(3);
        for (AccountHelpAction action : actions) {
            labels.add(action.getLabel());
        }

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                AccountHelpAction selectedAction = actions.get(index);
                runHelpAction(context, selectedAction);
            }
        };

        builder.setItems(labels.toArray(new String[labels.size()]), onClick);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * <p>Called when the client press the login button.</p>
     *
     * @param context       the context caller
     * @param ourView       the user inflated container view
     * @param usernameTIL   the username editText container
     * @param passwordTIL   the password editText container
     * @param loginListener user callback
     */
    protected void attemptLogin(final FragmentActivity context, final View ourView, final TextInputLayout usernameTIL, final TextInputLayout passwordTIL, final OnFinishListener loginListener) {

        if (!NetworkUtil.isInternetRequired()) {
            return;
        }

        final String email = readTrimmedText(ourView, usernameTIL.getEditText());
        final String password = readTrimmedTextNoView(passwordTIL.getEditText());

        if (!validateFields(ourView, usernameTIL, passwordTIL, email, password)) {
            AttendeeApiWithUsernamePassword.loginPending = false;
            return;
        }

        // store in a final local variable
        final DialogFragment progressDialogFragment = DialogController.createProgressDialog(context.getString(R.string.loading), 0);
        progressDialogFragment.show(context.getSupportFragmentManager(), null);

        sendSyncLogin(context, email, password, new OnFinishListener() {
            @Override
            public void onFinish(final Boolean success) {
                // dismiss only while the dialog fragment is still attached
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialogFragment.isAdded() && !context.isFinishing()) {
                            progressDialogFragment.dismissAllowingStateLoss();
                        }
                    }
                });
                loginListener.onFinish(success);
            }
        });

    }

    protected String readTrimmedText(View ourView, EditText editText) {
        return (editText == null) ? "" : editText.getText().toString().trim();
    }

    protected String readTrimmedTextNoView(EditText editText) {
        return (editText == null) ? "" : editText.getText().toString().trim();
    }

    /**
     * Called when the components are ready to runs UI update and inputs validation.
     *
     * @param ourView       the inflated view
     * @param usernameTIL   the username editText container
     * @param passwordTIL   the password editText container
     * @param username      the username chosen text
     * @param password      the password chosen string
     * @return True if neither the username nor the password is empty
     */
    protected boolean validateFields(View ourView, TextInputLayout usernameTIL, TextInputLayout passwordTIL, String username, String password) {
        boolean valid = true;

        usernameTIL.setErrorEnabled(false);
        passwordTIL.setErrorEnabled(false);

        if (TextUtils.isEmpty(username)) {

            usernameTIL.setError(SEMANTICS.loginErrorMandatoryUsername());
            valid = false;
        }

        if (TextUtils.isEmpty(password)) {

            passwordTIL.setError(SEMANTICS.loginErrorMandatoryPassword());
            valid = false;
        }

        return valid;
    }

    /**
     * Should be called from inside one of the create* methods
     * to initiate the real authentication process.
     *
     * @param context  the calling ui context
     * @param username the username text
     * @param password the password text
     * @param listener a callback to be notified when the login attempt is done
     */
    protected void sendSyncLogin(final Context context, final String username, final String password, final OnFinishListener listener) {
        SyncLoginRequest.login(context, username, password, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override
            public void onResult(boolean success, int responseCode) {
                if (success) {
                    storeCredentials(username, password);
                }
                if (listener != null) {
                    listener.onFinish(success);
                }
            }

            @Override // called in case of any error
            public void onError() {
                AlertUtil.newToastBuilder()
                        .setText(SEMANTICS.loginErrorGenericMessage()) // a default msg
                        .setDuration(IAlertBuilder.Duration.LONG)
                        .show();
                if (listener != null) {
                    listener.onFinish(false);
                }
            }
        });
    }

    private void storeCredentials(String username, String password) {
        Preference prefs = Sync.getExternalPrefs();

        // store the credentials
        prefs.putString("Sync_username", username);
        prefs.putString("Sync_password", password);
    }

    /**
     * Utility container class used to start an email app.
     */
    protected static class AccountHelpEmailAction extends AccountHelpAction {
        public AccountHelpEmailAction(String label, String url) {
            super(label, url);
        }

        @Override
        public void open(FragmentActivity context) {
            Util.sendEmail(context, new String[]{url}, null, null, null, null);
        }
    }

    /**
     * Utility container class used to support multiple action during the
     * logging in menu selection.
     */
    protected static class AccountHelpAction {

        private boolean inAppBrowser;
        protected final String label;
        protected final String url;

        public AccountHelpAction(String label, String url) {
            this.label = label;
            this.url = url;
        }

        /**
         * @return the label shown for this action.
         */
        public String getLabel() {
            return label;
        }

        public void setInAppBrowser(boolean inApp) {
            this.inAppBrowser = inApp;
        }

        public void open(FragmentActivity context) {
            Util.OpenWebSite site = Util.OpenWebSite.forUrl(context, url);
            if (inAppBrowser) {
                site.setAskBeforeOpening(false);
            } else {
                site.enableWebFragment();
            }

            site.disableLoginCheck();
            site.open();
        }
    }

    /**
     * Help action asking for an e-mail address to request a passwordless login link.
     */
    protected static class AccountHelpPasswordlessAction extends AccountHelpAction {

        public AccountHelpPasswordlessAction(String label, String url) {
            super(label, url);
        }

        @Override
        public void open(FragmentActivity context) {
            final View emailEditLayout = LayoutInflater.from(context).inflate(R.layout.fragment_passwordless_request, null);

            final WeakReference<View> refEmailEditLayout = new WeakReference<>(emailEditLayout);

            // show a dialog that have the EditText embedded & request the passWordLess login from the user
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    View editLayout = refEmailEditLayout.get();

                    if (DialogInterface.BUTTON_POSITIVE == which && editLayout != null) {
                        EditText emailEdit = editLayout.findViewById(R.id.et_email);
                        if (emailEdit != null) {
                            String email = emailEdit.getText().toString();
                            requestMagicLink(email);
                        }
                    }

                    dialog.dismiss();

                }
            };

            new AlertDialog.Builder(context)
                    .setTitle(R.string.enter_email)
                    .setView(emailEditLayout)
                    .setNegativeButton(R.string.cancel, onClick)
                    .setPositiveButton(R.string.send, onClick).show();
        }

        /**
         * Takes the user's e-mail address and requests an e-mail with the magic link in its body
         *
         * @param email the address the magic link is sent to
         */
        private void requestMagicLink(final String email) {
            // store the email used for the passwordless login
            Sync.getUserPrefs().putString("Sync_passwordless_email", email);

            Map<String, Object> params = new HashMap<>();
            params.put("email", email);

            final DialogFragment actionDialog = DialogController.showBlankProgressDialog();

            ApiRequest postRequest = EbApiRequest.create(EbApiEndpoint.magic_link);
            postRequest.setParams(params);
            postRequest.useJsonContent();

            postRequest.setJsonObjectRequestListener(new ApiRequest.JsonObjectRequestListener() {
                @Override
                public void onResult(boolean success, ApiRequest request, JSONObject response) {
                    actionDialog.dismissAllowingStateLoss();

                    // request toast
                    IAlertBuilder builder = AlertUtil.newToastBuilder()
                            .setDuration(IAlertBuilder.Duration.LONG);

                    if (success) {
                        builder.setText(SEMANTICS.passwordlessLoginSentMessage());
                    } else {
                        builder.setText(R.string.api_generic_failure_message);
                    }

                    builder.show();

                }
            });

            postRequest.execute();

        }
    }

    /**
     * The DialogFragment class showing the
     * AttendeeApi based menu
     */
    public static class LoginDialogFragment extends DialogFragment {

        /**
         * hold a reference to the login view used to tweak it later on
         */
        View loginView;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // get the caller context
            FragmentActivity context = getActivity();

            if (context == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            // get the internall api singleton
            final AttendeeApiWithUsernamePassword api = (AttendeeApiWithUsernamePassword) AttendeeApi.getInstance();

            // inflate the content layout
            LayoutInflater inflater = LayoutInflater.from(context);
            loginView = api.createLoginView(inflater, null);

            Context prefetchedActionBar = context;

            if (context instanceof AppCompatActivity) {
                ActionBar supportActionBar = ((AppCompatActivity) context).getSupportActionBar();
                if (supportActionBar != null) {
                    prefetchedActionBar = supportActionBar.getThemedContext();
                }
            }


            // bind to the real components
            api.bindLoginView(context, loginView, new OnFinishListener() {
                @Override
                public void onFinish(Boolean resultOk) {
                    // notify the api when it is done
                    if (resultOk != null && resultOk) {
                        dismissAllowingStateLoss();
                    }

                    // avoid late NPE issues
                    OnFinishListener listener = api.getFinishListener();

                    if (listener != null) {
                        // notify the caller
                        listener.onFinish(resultOk);
                    }
                }
            });

            // bind the view to the components
            AlertDialog dialog = new AlertDialog.Builder(prefetchedActionBar)
                    .setCancelable(true)
                    .setView(loginView).create();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // notification we report a (null) failure
                    OnFinishListener listener = api.getFinishListener();
                    if (listener != null) {
                        listener.onFinish(null);
                    }
                }
            });

            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // remove the scanner code string
            Prefs.getDefault().remove("pref_scanner_code");

            if (!loginPending) {
                // dismissed without a login attempt
                // perform the callback
                OnFinishListener cb = ((AttendeeApiWithUsernamePassword) AttendeeApi.getInstance()).getFinishListener();
                if (cb != null) {
                    cb.onFinish(null);
                }

            }
        }

        @Override
        public void onResume() {
            super.onResume();

            AttendeeApiWithUsernamePassword api = (AttendeeApiWithUsernamePassword) AttendeeApi.getInstance();

            // pull the last fetched code
            api.prefillScannedCode(loginView);

            // check if we were logged, to dismiss
            if (api.hasSyncAccount()) {
                dismissAllowingStateLoss();
            }
        }

        /**
         * Utility method added for convenience
         *
         * @param manager activity support fragment manager
         * @param tag     any
         */
        public void addToManager(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

}
