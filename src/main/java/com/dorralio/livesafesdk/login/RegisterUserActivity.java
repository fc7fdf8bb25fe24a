package com.dorralio.livesafesdk.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.Fone;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Country;
import com.dorralio.livesafesdk.common.PhoneNumber;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.sidekick.ZensaRixFeature;
import com.dorralio.livesafesdk.sidekick.ZensaRixFeatureManager;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * This is main Activity and entry point when you first integrate ZensaRix
 *
 * This page will obtain user's phone number and send them a verification  code that must be
 * filled in the next activity
 *
 * This activity requires your Organization object to be initialized in {@link ZensaRixSDK} prior to creating the Intent.
 *
 * To use this, call RegisterUserActivity.createIntent() or RegisterUserActivity.createIntent(Context, ZensaRixFeature)
 * for on demand features to create an intent and pass the intent to RegisterUserActivity.
 *
 * When you start this activity with {@code startActivityForResult()} you must handle
 * the result code different from Activity.RESULT_OK.
 * When result code is different from Activity.RESULT_OK, the Intent will be empty.
 *
 */
public final class RegisterUserActivity extends ThemedActivity {


    private static final String TAG = RegisterUserActivity.class.getSimpleName();

    /**
     * Request code to start this activity. You need to start the activity with
     * {@code startActivityForResult()} and this request code.
     */
    public static final int REGISTER_USER_REQUEST_CODE = 2;

    private static final String FEATURE_KEY = "featureKey";


    /**
     * Request code for the callback from VerifyPhoneNumberActivity. As we only start
     * VerifyPhoneNumberActivity from this activity, the request code can be private.
     */
    private final int VERIFY_PHONE_REQUEST_CODE = 3;

    /**
     * Private for the same reason: SelectCountryActivity is only started from onSelectCountryCode.
     */
    private final int COUNTRY_CODE_REQUEST_CODE = 4;

    private ZensaRixFeature zensaRixFeature;


    /**
     * Stays US until the user picks another country; its ISO code is sent with the number in
     * onSubmitPhoneNumber.
     */
    private Country mCountry = Country.US;


    /**
     * Returns an intent start this activity.
     *
     * @param context any Context
     * @return an intent to start this activity
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, RegisterUserActivity.class);
    }



    /**
     * Shown when submitting the phone number fails; the OK button only closes the dialog.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(RegisterUserActivity.this)
                .setMessage(R.string.error_contacting_server_message)
                .setPositiveButton(R.string.error_okay, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                })
                .create().show();
    }



    /**
     * The result comes back in onActivityResult under VERIFY_PHONE_REQUEST_CODE.
     */
    private void showVerificationActivity(final int verificationId, final PhoneNumber phoneNumber) {
        Intent verifyIntent = VerifyPhoneNumberActivity.createIntent(RegisterUserActivity.this, verificationId, phoneNumber);
        startActivityForResult(verifyIntent, VERIFY_PHONE_REQUEST_CODE);
    }

    @Override
    public void customize() {
        // The subtitle is replaced only when the organization has a non-empty name; otherwise the
        // layout text stays.
        if (!TextUtils.isEmpty(ZensaRixSDK.getInstance().getOrganization().getName())) {
            String subtitleText = String.format(getString(R.string.activity_add_phone_number_subtitle_format),
                    ZensaRixSDK.getInstance().getOrganization().getName());
            TextView subtitle = (TextView) findViewById(R.id.subtitleTextView);
            subtitle.setText(subtitleText);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == COUNTRY_CODE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picked country sets both labels and the ISO code sent later. For example, a
                // phone code of "44" is shown as "+44".
                mCountry = SelectCountryActivity.getCountry(data);
                String phoneCode = String.format("+%s", mCountry.getPhoneCode());
                ((TextView) findViewById(R.id.countryCodeTextView)).setText(phoneCode);
                ((TextView) findViewById(R.id.countryNameTextView)).setText(mCountry.getName());
            }
        } else if (VERIFY_PHONE_REQUEST_CODE == requestCode) {
            if (requestCode == VERIFY_PHONE_REQUEST_CODE && resultCode == RESULT_OK) {
                // Reports success to the caller; the selected feature, if any, is started after
                // this.
                setResult(RESULT_OK);
                finish();

                // Upon successful registration, proceeding to the on demand feature the user selected.
                if (zensaRixFeature != null) {
                    // Runs only when the intent carried a feature from createIntent(Context,
                    // ZensaRixFeature).
                    ZensaRixFeatureManager.start(zensaRixFeature, new Result<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                        }
                    }, RegisterUserActivity.this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always yields RESULT_CANCELED with an empty Intent, as the class contract describes
        // for non-OK results.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the ZensaRix feature, will be null unless we are registering to get access to that feature
        try {
            // FEATURE_KEY is only set by createIntent(Context, ZensaRixFeature); with the
            // one-argument createIntent the feature stays null.
            zensaRixFeature = (ZensaRixFeature) getIntent().getSerializableExtra(FEATURE_KEY);
        } catch (Exception e) {
        }
        // Set the content view.
        setContentView(R.layout.ls_activity_add_phone_number);

        // customize looks up subtitleTextView, so it has to run after setContentView.
        customize();

        // Users who are already registered skip this screen and get RESULT_OK at once; only new
        // onboarding is tracked.
        if (ZensaRixSDK.isUserRegistered()) {
            setResult(RESULT_OK);
            finish();
        } else {
            AnalyticsUtils.trackScreen(null, "SDK_startOnboarding");
        }
    }

    /**
     * Start the show country code activity when user clicks show country code button
     *
     * @param view the view that was clicked
     */
    public void onSelectCountryCode(final View view) {
        Intent intent = new Intent(this, SelectCountryActivity.class);
        // The picked country is handled in onActivityResult under COUNTRY_CODE_REQUEST_CODE.
        startActivityForResult(intent, COUNTRY_CODE_REQUEST_CODE);
    }

    /**
     * Submit user entered phone number when user clicks next on add phone number activity.
     *
     * @param view the view that was clicked
     */
    public void onSubmitPhoneNumber(final View view) {
        // Check whether the phone number is in valid format.
        String enteredPhoneNumber = ((EditText) findViewById(R.id.phoneNumber)).getText().toString();
        // The code is read from the label, which shows a leading "+" once a country has been
        // picked.
        String countryCode = ((TextView) findViewById(R.id.countryCodeTextView)).getText().toString();
        Fone phoneNumberCheck = new Fone(countryCode, enteredPhoneNumber);
        // An invalid number stops here with a toast, before any dialog or network call.
        if (!phoneNumberCheck.isValid()) {
            Toast.makeText(
                    RegisterUserActivity.this,
                    R.string.activity_add_phone_number_empty_edit_text_toast,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(RegisterUserActivity.this);
        // Not cancelable, so the user cannot dismiss it and submit again while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final PhoneNumber number = new PhoneNumber(mCountry.getIsoCode(), countryCode, enteredPhoneNumber);

        ZensaRixSDK.getInstance().getUser().setPhoneNumber(RegisterUserActivity.this, number)
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.cancel();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(final Integer verificationId) {
                        // The same number goes to the next screen so it can resend the code there.
                        showVerificationActivity(verificationId, number);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.printStackTrace();
                        showErrorDialog();
                    }
                });
    }

    /**
     * Returns an intent start this activity for the given feature. It sets the new task flag
     * on the intent if the context is an application context.
     *
     * @param context any Context
     * @return an intent to start this activity
     */
    public static Intent createIntent(final Context context, final ZensaRixFeature feature) {
        Intent intent = new Intent(context, RegisterUserActivity.class);
        // Stored as a Serializable extra; onCreate reads it back with getSerializableExtra.
        intent.putExtra(FEATURE_KEY, feature);

        // make sure we start the activity that starts Verify Phone Number as a new task when
        // context is an application context.
        if (context == context.getApplicationContext()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
