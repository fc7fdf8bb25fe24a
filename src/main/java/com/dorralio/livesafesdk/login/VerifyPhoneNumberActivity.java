/*
 * Reads a phone number and a verification id from its intent and submits the code as soon as the
 * pin field holds four characters. After a successful check it either finishes with RESULT_OK or
 * moves to a name form, whose submission sets the user's name and then finishes with RESULT_OK.
 * Resending asks for a new code for the same number and replaces the stored verification id. That
 * id survives recreation through onSaveInstanceState. Any failure shows an error dialog and leaves
 * the activity open.
 */
package com.dorralio.livesafesdk.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.User;
import com.dorralio.livesafesdk.common.Name;
import com.dorralio.livesafesdk.common.PhoneNumber;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Validate;

import me.philio.pinentry.PinEntryView;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * VerifyPhoneNumberActivity is where user verifies the phone number by entering the verification code they received.
 *
 * To use this, call VerifyPhoneNumberActivity.createIntent() to create an
 * intent and pass the intent to VerifyPhoneNumberActivity.
 *
 * You need to call {@code startActivityForResult()} of the VerifyPhoneNumberActivity intent,
 * so you can get the result of user verification in {@code onActivityResult()}.
 *
 */
public final class VerifyPhoneNumberActivity extends ThemedActivity implements TextWatcher{

    /**
     * Taken from the intent in onCreate and sent again by onResendVerificationCode.
     */
    private PhoneNumber phoneNumber;
    /**
     * Starts as the intent value and is replaced after each successful resend. It is restored from
     * saved state and sent with every code submission.
     */
    private int verificationId;
    private static final String PHONE_NUMBER_EXTRA = "phoneNumberExtra";
    private static final String VERIFICATION_ID_EXTRA = "verificationIdExtra";

    private PinEntryView pinEntryView;

    /**
     * Creates an intent for VerifyPhoneNumberActivity.
     *
     * @param context  any Context
     * @param verificationId  verification id received after user entered their phone number
     * @param phoneNumber  the phone number to verify
     * @return the created intent
     */
    public static Intent createIntent(final Context context, final int verificationId, final PhoneNumber phoneNumber) {
        Validate.notNull(context, "context");
        // Requires an id greater than zero, which is the same rule getVerificationId applies when
        // the activity reads the intent.
        Validate.bool(verificationId > 0, "invalid verification id: " + verificationId);
        Validate.notNull(phoneNumber, "phoneNumber");

        Intent intent = new Intent(context, VerifyPhoneNumberActivity.class);
        intent.putExtra(PHONE_NUMBER_EXTRA, phoneNumber);
        intent.putExtra(VERIFICATION_ID_EXTRA, verificationId);
        return intent;
    }

    private PhoneNumber getPhoneNumber() {
        PhoneNumber extra = getIntent().getParcelableExtra(PHONE_NUMBER_EXTRA);
        Validate.bool(extra != null, "invalid intent! Did you forget to call createIntent()?");
        return extra;
    }

    private int getVerificationId()  {
        // The default of -1 fails the > 0 check, so a missing extra is rejected; a stored 0 is
        // rejected too.
        int extra = getIntent().getIntExtra(VERIFICATION_ID_EXTRA, -1);
        Validate.bool(extra > 0, "invalid intent! Did you forget to call createIntent()?");
        return extra;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // You need 4 digit
        if (s.length() == 4) {
            // Only a length of exactly four triggers a submit. Deleting one digit and typing it
            // again submits again. Clearing the field after an error drops the length to 0, so it
            // does not resubmit.
            onSubmitVerificationCode();
        }
    }

    @Override
    public void customize() {
    }

    /**
     * Things to do after a successful phone verification call.
     */
    private void onVerifyPhoneSuccess() {
        User user = ZensaRixSDK.getInstance().getUser();

        // Existing ZensaRix users return RESULT_OK at once; anyone else is shown the name form
        // before finishing.
        if (user.isZensaRixUser()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // show name entry
            ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
            // The animations are set before showNext so that this switch uses them.
            viewAnimator.setInAnimation(this, R.anim.slide_up_from_bottom);
            viewAnimator.setOutAnimation(this, R.anim.slide_out_to_top);
            viewAnimator.showNext();
            AnalyticsUtils.trackScreen(null, "SDK_finishProfile");
        }
    }

    private void resetPinField() {
        PinEntryView pinEntryView = (PinEntryView) findViewById(R.id.pin_entry_simple);
        // Clearing the text fires afterTextChanged with length 0, which does not trigger a submit.
        pinEntryView.getText().clear();
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(VerifyPhoneNumberActivity.this)
                .setMessage(R.string.activity_verify_phone_number_verify_call_failed_message)
                .setPositiveButton(R.string.error_okay, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                })
                .create().show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_verify_phone_number);
        phoneNumber = getPhoneNumber();
        verificationId = getVerificationId();
        // The saved id wins over the intent's because a resend may have replaced it. For example,
        // if the intent held 10 and a resend returned 11, 11 is still used after rotation. If the
        // key is missing, the intent value is kept.
        if (savedInstanceState != null) {
            verificationId = savedInstanceState.getInt(VERIFICATION_ID_EXTRA, verificationId);
        }
        pinEntryView = (PinEntryView) findViewById(R.id.pin_entry_simple);
        pinEntryView.addTextChangedListener(this);
        // The soft keyboard is forced visible only when the pin field actually took focus.
        if (pinEntryView.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        AnalyticsUtils.trackScreen(null, "SDK_verifyPhone");
        customize();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current id, which may be newer than the one in the intent.
        outState.putInt(VERIFICATION_ID_EXTRA, verificationId);
    }

    public void onResendVerificationCode(final View view) {
        final ProgressDialog progressDialog = new ProgressDialog(VerifyPhoneNumberActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String text = getString(R.string.activity_verify_phone_number_snackbar_text);

        // On success, the two doOnNext steps run in order before the subscriber: the pin is
        // cleared, then the snackbar is shown, then the new id is stored. On error, neither
        // doOnNext runs, so the pin stays as it was. The dialog is cancelled only after the
        // subscriber's callback has run.
        ZensaRixSDK.getInstance().getUser().setPhoneNumber(this, phoneNumber)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(final Integer verificationId) {
                        resetPinField();
                    }
                })
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(final Integer verificationId) {
                        Snackbar.make(findViewById(R.id.rootView), text, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.cancel();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(final Integer verificationId) {
                        VerifyPhoneNumberActivity.this.verificationId = verificationId;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showErrorDialog();
                    }
                });
    }

    public void onSubmitName(final View view) {
        String firstName = ((TextView) findViewById(R.id.firstName)).getText().toString();

        // An empty first name is rejected before any network call. The last name may be empty.
        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(
                    VerifyPhoneNumberActivity.this,
                    getString(R.string.activity_verify_phone_number_not_first_name_message),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        String lastName = ((TextView) findViewById(R.id.lastName)).getText().toString();

        final ProgressDialog progressDialog = new ProgressDialog(VerifyPhoneNumberActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ZensaRixSDK.getInstance().getUser().setName(this, firstName, lastName)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .doOnTerminate(new Action0() {
                    // doOnTerminate runs before the subscriber's handlers, so the progress dialog
                    // is gone before finish or before the error dialog appears.
                    @Override
                    public void call() {
                        progressDialog.cancel();
                    }
                })
                .subscribe(new Action1<Name>() {
                    @Override
                    public void call(final Name name) {
                        // The result is set before finish so that it reaches the caller.
                        setResult(RESULT_OK);
                        AnalyticsUtils.trackEvent(null, AnalyticsUtils.CATEGORY_SYSTEM, "SDK_authorizationComplete");
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showErrorDialog();
                    }
                });
    }

    /**
     * Submit user entered verification code.
     * Called once four digits have been entered in the pin field.
     */
    public void onSubmitVerificationCode() {
        final ProgressDialog progressDialog = new ProgressDialog(VerifyPhoneNumberActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Reads the four characters that triggered the submit from the pin field.
        String verificationCode = pinEntryView.getText().toString();

        ZensaRixSDK.getInstance()
                .getUser()
                .submitPhoneVerificationCode(this, verificationId, verificationCode)
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.cancel();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        resetPinField();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(final User user) {
                        // The User emitted here is not used; onVerifyPhoneSuccess reads the
                        // current user from ZensaRixSDK.
                        onVerifyPhoneSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        showErrorDialog();
                    }
                });
    }
}
