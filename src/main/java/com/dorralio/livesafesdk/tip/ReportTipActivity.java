/*
 * Collects a tip report (a description, an anonymity choice, the device location and attached
 * media) and submits it. onCreate reads the tip type from the launching intent and builds the
 * screen. onStart then either sends the user to registration or asks for location, and
 * determineLocation feeds each location fix into the shared tipBuilder while showing a
 * reverse-geocoded address. Media callbacks from the base class add to the same builder and to the
 * indicator view. onSubmitTip builds the Tip and submits it; failure starts a background retry,
 * and success opens chat or returns the tip to the caller.
 */
package com.dorralio.livesafesdk.tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.common.MediaActivity;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.featuretoggle.FeatureConsts;
import com.dorralio.livesafesdk.featuretoggle.FeatureToggle;
import com.dorralio.livesafesdk.location.FreshLocationObservable;
import com.dorralio.livesafesdk.location.LatLng;
import com.dorralio.livesafesdk.location.ReverseGeocodeObservable;
import com.dorralio.livesafesdk.login.RegisterUserActivity;
import com.dorralio.livesafesdk.utils.ActivityHelper;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Convert;
import com.dorralio.livesafesdk.utils.Permissions;
import com.dorralio.livesafesdk.utils.Validate;
import com.dorralio.locationtracker.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public final class ReportTipActivity extends MediaActivity {
    private static final String TIP_TYPE_EXTRA = "tipTypeExtra";
    private static final String TIP_INSTANCE_STATE_EXTRA = "tipInstanceStateExtra";
    private static final String MEDIA_INSTANCE_STATE_EXTRA = "mediaInstanceStateExtra";
    /**
     * Read by returnBeforeChat with a default of false; when a caller sets it to true, a
     * successful submit finishes with the tip instead of opening chat.
     */
    public static final String TIP_RETURN_BEFORE_CHAT_EXTRA = "tipReturnBeforeChatExtra";
    private static final int TIP_SUBMIT_RETRY_DELAY_IN_SECONDS = 30;
    private static final int TIP_SUBMIT_RETRY_DURATION_IN_MINUTES = 3;
    private static final int TIP_SUBMIT_RETRY_N_INTERVAL = 6;
    /**
     * Key under which the submitted tip is returned to the caller; getTipExtra reads it back.
     */
    private static final String TIP_RESULT_EXTRA = "tipResultExtra";
    public static final String TIP_EXTRA_MESSAGE_TEXT = "tipExtraMessageText";
    /**
     * Request codes for permissions and child screens; they must stay distinct from the
     * registration request code checked in onActivityResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int CHAT_REQUEST_CODE = 3;
    private static final int PREVIEW_REQUEST_CODE = 4;
    /**
     * Read from the intent in onCreate; validateIntent ensures it is non-null before initView
     * dereferences it.
     */
    private TipType tipType;
    /**
     * Holds the tip's location, media, description and other fields; build() is also called for
     * media preview and state saving, not only when submitting.
     */
    private Tip.Builder tipBuilder;
    /**
     * Assigned only in onTipSubmitFail; cancelled on success and before a manual resend.
     */
    private Subscription tipSubmitRetrySubscription;
    private MediaIndicatorView mediaIndicatorView;
    private Button bSend;
    private EditText etDesc;
    private TextView tvExtraMessageText;
    private SwitchCompat anonymousSwitch;
    private FreshLocationObservable freshLocationObservable;
    /**
     * A new dialog is created for each manual submit, and both submit callbacks dismiss it.
     */
    private ProgressDialog tipSubmitProgressDialog;
    /**
     * Set on a successful submit, returned to the caller after chat, and carried across activity
     * recreation.
     */
    private Tip submittedTip;
    /**
     * Keeps onStart from opening registration a second time while it is already open;
     * onActivityResult clears it.
     */
    private boolean registrationPending;

    /**
     * Shared by the direct submit and by the background retry started in onTipSubmitFail, so it
     * must handle an activity that is already finishing.
     */
    private Result<Tip> onTipSubmitSuccess = new Result<Tip>() {
        public void call(Tip result) {
            if (tipSubmitProgressDialog != null) {
                tipSubmitProgressDialog.dismiss();
            }

            // A success from the background retry also arrives here, so the retry's listeners
            // still running are cancelled; the retry itself stops once the tip is uploaded.
            if (tipSubmitRetrySubscription != null && !tipSubmitRetrySubscription.isUnsubscribed()) {
                tipSubmitRetrySubscription.unsubscribe();
            }

            submittedTip = result;
            // Tip type 19 is the emergency message
            if (tipType.getValue() == TipType.EVENT_TYPE_MESSAGE_POLICE) {
                ZensaRixSDK.getInstance().startEmergencyTracking(result, new Result<Void>() {
                    @Override
                    public void call(Void _void) {
                        // Do Nothing
                    }
                }, new Result<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(ReportTipActivity.this, getString(R.string.unable_to_start_tracking), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Three outcomes. The caller asked for the tip back, so finish with RESULT_OK. Or the
            // screen is still alive, so open chat, whose return in onActivityResult finishes with
            // the same result. Or the screen is finishing, for instance when a retry succeeds
            // after the user left through the exit dialog, so only a toast is shown.
            if (returnBeforeChat()) {
                Intent intent = new Intent();
                intent.putExtra(TIP_RESULT_EXTRA, submittedTip);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (!isFinishing()) {
                // Replies are turned off in chat for the emergency type only.
                boolean enableReply = !(tipType.getValue() == TipType.EVENT_TYPE_MESSAGE_POLICE);
                Intent intent = ChatActivity.createIntent(ReportTipActivity.this, result, enableReply);
                startActivityForResult(intent, CHAT_REQUEST_CODE);
            } else {
                Toast.makeText(ReportTipActivity.this, getString(R.string.tip_submitted), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Used by both the exit warning and the submit-failed dialog. It calls the superclass
     * onBackPressed directly so that this class's onBackPressed does not show the warning a second
     * time.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            setResult(RESULT_CANCELED);
            eventTipAbandoned();
            ReportTipActivity.super.onBackPressed();
        }
    };

    /**
     * Re-enables Send so the user can retry by hand, shows the failure dialog, and retries the
     * same tip in the background. A later success goes through onTipSubmitSuccess; a final failure
     * posts a notification for that tip.
     */
    private Result<Tip> onTipSubmitFail = new Result<Tip>() {
        public void call(final Tip tipToBeSubmitted) {
            bSend.setEnabled(true);
            if (tipSubmitProgressDialog != null) {
                tipSubmitProgressDialog.dismiss();
            }

            ReportTipDialogFactory.tipSubmitFailed(ReportTipActivity.this, exitListener).show();

            tipSubmitRetrySubscription = tipToBeSubmitted.submitTipWithRetry(onTipSubmitSuccess, new Result<Tip>() {
                @Override
                public void call(Tip result) {
                    TipRetryBroadcastReceiver.showTipFailedNotification(ReportTipActivity.this, tipToBeSubmitted);
                }
            });
        }
    };

    /**
     * The tip type is the only required extra; onCreate throws if it is missing.
     */
    public static Intent createIntent(Context parentActivity, TipType tipType) {
        Intent intent = new Intent(parentActivity, ReportTipActivity.class);
        intent.putExtra(ReportTipActivity.TIP_TYPE_EXTRA, tipType);
        return intent;
    }

    /**
     * Looks up the emergency type from the tip type table. The message defaults to the
     * location-sharing warning: a null or empty message gives the warning, while "Help" gives
     * "Help".
     */
    public static Intent createEmergencyMessageIntent(Context parentActivity, String message) {
        Intent intent = new Intent(parentActivity, ReportTipActivity.class);
        TipTypeTable tipTypeTable = TipTypeTable.init(ZensaRixSDK.getInstance().getContext());
        TipType tipType = tipTypeTable.get(TipType.EVENT_TYPE_MESSAGE_POLICE);

        String extraMessageText = parentActivity.getString(R.string.activity_report_tip_location_sharing_warning_message);
        if (!TextUtils.isEmpty(message)) {
            extraMessageText = message;
        }

        intent.putExtra(ReportTipActivity.TIP_TYPE_EXTRA, tipType);
        intent.putExtra(ReportTipActivity.TIP_EXTRA_MESSAGE_TEXT, extraMessageText);
        return intent;
    }

    /**
     * For callers handling this screen's result. It requires an existing user and non-null data,
     * and returns null when the intent has no tip extra.
     */
    public static Tip getTipExtra(Intent data) {
        Validate.userExists();
        Validate.notNull(data, "data");
        return data.getParcelableExtra(ReportTipActivity.TIP_RESULT_EXTRA);
    }


    private String getExtraMessageText() {
        return getIntent().getStringExtra(TIP_EXTRA_MESSAGE_TEXT);
    }

    private TipType getTipType() {
        return getIntent().getParcelableExtra(TIP_TYPE_EXTRA);
    }

    private boolean returnBeforeChat() {
        return getIntent().getBooleanExtra(TIP_RETURN_BEFORE_CHAT_EXTRA, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validate.userExists();
        this.tipBuilder = new Tip.Builder();
        this.tipType = getTipType();
        validateIntent();
        initView();
        customize();
    }

    /**
     * Anonymity has two levels. When the organization disables it, the whole row is hidden. When
     * only the tip type disables it, the row stays visible but the switch is disabled and its
     * label is replaced with a message naming the type.
     */
    private void initView() {
        setContentView(R.layout.ls_activity_report_tip);
        this.bSend = (Button) findViewById(R.id.bReportSubmit);
        this.etDesc = (EditText) findViewById(R.id.tipDescription);

        this.etDesc.setHint(ZensaRixSDK.getInstance().getOrganization().getCustomHintText(this, tipType));

        this.tvExtraMessageText = (TextView) findViewById(R.id.tvExtraMessageText);
        String extraMessageText = getExtraMessageText();

        if (!TextUtils.isEmpty(extraMessageText)) {
            tvExtraMessageText.setVisibility(View.VISIBLE);
            tvExtraMessageText.setText(extraMessageText);
        }

        ((TextView) findViewById(R.id.tipTypeTitle)).setText(tipType.getName());
        this.mediaIndicatorView = (MediaIndicatorView) findViewById(R.id.mediaIndicatorView);
        this.anonymousSwitch = (SwitchCompat) findViewById(R.id.anonymousSwitch);

        ActivityHelper.hideKeyboard(this);

        final boolean isAnonymousTipsDisabledForOrg = ZensaRixSDK.getInstance().getOrganization().getCustomization().isAnonymousDisabled();
        final boolean tipsCannotBeSentAnonymously = tipType.isAnonymousDisabled() || isAnonymousTipsDisabledForOrg;

        findViewById(R.id.rlAnonymous).setVisibility(isAnonymousTipsDisabledForOrg ? View.GONE : View.VISIBLE);
        anonymousSwitch.setEnabled(!tipsCannotBeSentAnonymously);

        if (tipsCannotBeSentAnonymously) {
            TextView tvAnonymous = (TextView) findViewById(R.id.chk_first_text);
            String anonymousMessage = String.format(getString(R.string.send_anonymously_is_disabled), tipType.getName());
            tvAnonymous.setText(anonymousMessage);
        }

        // Sets the initial sender line; the switch listener below refreshes it on each toggle.
        setSentByText();

        mediaIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing without media; otherwise the preview opens on the current
                // media, and its edited list comes back under PREVIEW_REQUEST_CODE.
                if (mediaIndicatorView.hasMedia()) {
                    Intent intent = MediaPreviewActivity.createIntent(ReportTipActivity.this, tipBuilder.build().getMedia(), true);
                    startActivityForResult(intent, PREVIEW_REQUEST_CODE);
                }
            }
        });

        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSentByText();
            }
        });
    }

    /**
     * Empty hook, called last in onCreate after the view exists.
     */
    @Override
    public void customize() {
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again on every return to this screen, so these checks repeat each time.
        // Only users who pass one of them, or who are sending the emergency type, get the location
        // prompt; everyone else goes to registration under request code 2, once: on the return
        // from registration onStart runs before its result arrives in onActivityResult.
        if (ZensaRixSDK.getInstance().getUser().isZensaRixUser() || userDoesNotNeedRegistration() || tipType.getValue() == TipType.EVENT_TYPE_MESSAGE_POLICE) {
            askForLocationPermission();
        } else if (!registrationPending) {
            registrationPending = true;
            Intent intent = new Intent(this, RegisterUserActivity.class);
            startActivityForResult(intent, RegisterUserActivity.REGISTER_USER_REQUEST_CODE);
        }
    }

    /**
     * Registration can be skipped through a feature toggle or because the user is already
     * registered.
     */
    private boolean userDoesNotNeedRegistration() {
        return FeatureToggle.INSTANCE.isFeatureEnabled(FeatureConsts.tipSubmitBypassRegistration) || ZensaRixSDK.isUserRegistered();
    }

    /**
     * With location services off, only the services prompt is shown and no permission is
     * requested. In Permissions.ask, the first callback shows the rationale dialog and the second
     * reads the location.
     */
    private void askForLocationPermission() {
        if (!LocationUtils.isLocationServicesOn(ReportTipActivity.this)) {
            LocationUtils.showLocationServicesPrompt(this);
        } else {
            Permissions.ask(this, Permissions.PERMISSION_ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE, new Action0() {
                @Override
                public void call() {
                    showLocationRationale();
                }
            }, new Action0() {
                @Override
                public void call() {
                    determineLocation();
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            boolean permissionGranted = Permissions.areGranted(grantResults);

            if (permissionGranted) {
                determineLocation();

                ZensaRixSDK.getInstance().startPassiveTracking(new Result<Void>() {
                    @Override
                    public void call(Void _void) {
                        // Do Nothing
                    }
                }, new Result<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            } else {
                setLocationDisabled();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-checks services with this class's own GPS-or-network test. The observable is kept in a
     * field so that onStop can stop its updates.
     */
    private void determineLocation() {
        final TextView addressTextView = (TextView) findViewById(R.id.currentAddressTextView);

        if (isLocationServicesOn(ReportTipActivity.this)) {
            freshLocationObservable = new FreshLocationObservable(ReportTipActivity.this, FreshLocationObservable.FIVE_UPDATES);

            // For each fix: convert it to LatLng and store it in the builder at once, so the
            // newest fix is used even if geocoding fails, then reverse geocode it, format the
            // address as one line and show it on the main thread. An error ends the stream and
            // shows the no-address text, but the last stored fix stays in the builder.
            freshLocationObservable.getBehaviorSubject()
                    .map(new Func1<Location, LatLng>() {
                        @Override
                        public LatLng call(Location location) {
                            return Convert.toLatLng(location);
                        }
                    })
                    .doOnNext(new Action1<LatLng>() {
                        @Override
                        public void call(LatLng latLng) {
                            tipBuilder.setLatLng(latLng);
                        }
                    })
                    .flatMap(new Func1<LatLng, Observable<Address>>() {
                        @Override
                        public Observable<Address> call(LatLng latLng) {
                            return ReverseGeocodeObservable.create(ReportTipActivity.this, latLng);
                        }
                    })
                    .flatMap(new Func1<Address, Observable<String>>() {
                        @Override
                        public Observable<String> call(Address address) {
                            return Observable.just(Convert.toOneLine(address));
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            e.printStackTrace();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String address) {
                            addressTextView.setText(address);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            addressTextView.setText(getString(R.string.activity_report_tip_no_address_message));
                        }
                    });
        } else {
            // Clears any fix stored on an earlier pass through onStart, so the tip carries no
            // location while services are off.
            tipBuilder.setLatLng(null);
            addressTextView.setText(getString(R.string.activity_report_tip_no_address_message));
        }
    }

    /**
     * Changes only the address text; any location already in the builder is left as it is.
     */
    private void setLocationDisabled() {
        TextView currentAddressTextView = (TextView) findViewById(R.id.currentAddressTextView);
        currentAddressTextView.setText(R.string.activity_report_tip_location_services_disabled);
    }

    /**
     * Returns early without an SDK instance or user. An anonymous choice takes priority, then the
     * user's first name, then the no-name text. Registration can set the name, which is why
     * onActivityResult calls this again.
     */
    private void setSentByText() {
        if (ZensaRixSDK.getInstance() == null
                || ZensaRixSDK.getInstance().getUser() == null) {
            return;
        }
        String senderName;
        if (anonymousSwitch.isChecked()) {
            senderName = getString(R.string.activity_report_tip_sent_by_anonymous);
        } else if (!TextUtils.isEmpty(ZensaRixSDK.getInstance().getUser().getFirstName())) {
            senderName = String.format(getString(R.string.activity_report_tip_sender_format), ZensaRixSDK.getInstance().getUser().getFirstName());
        } else {
            senderName = getString(R.string.no_name_given);
        }
        ((TextView) findViewById(R.id.sentByTextView)).setText(senderName);
    }

    /**
     * The positive button requests the permission with the same request code, so its answer
     * arrives in onRequestPermissionsResult; the negative button only shows the disabled text.
     */
    private void showLocationRationale() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.activity_report_tip_request_location_title)).setIcon(R.drawable.ls_earth_icon)
                .setPositiveButton(getString(R.string.activity_report_tip_request_location_positive_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        Permissions.request(ReportTipActivity.this, Permissions.PERMISSION_ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
                        dialog.cancel();
                    }
                }).setNegativeButton(getString(R.string.activity_report_tip_request_location_negative_button_title), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                setLocationDisabled();
            }
        }).create().show();
    }

    /**
     * Gallery or camera choice; the base class does the picking and reports back through
     * onRequestPhotoSuccess or onRequestPhotoFail.
     */
    private void showImagePickerPopup() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.activity_report_tip_add_photo_title))
                .setPositiveButton(getString(R.string.activity_report_tip_add_photo_from_gallery_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        chooseImageFromGallery();
                    }
                }).setNegativeButton(getString(R.string.activity_report_tip_take_photo_button_title), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                takePhotoWithCamera();
            }
        }).create().show();
    }

    @Override
    protected void onRequestPhotoSuccess(List<Media> media) {
        tipBuilder.addMedia(media);
        mediaIndicatorView.addPhotos(media.size());
    }

    @Override
    protected void onRequestPhotoFail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showVideoPickerPopup() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.activity_report_tip_add_video_title))
                .setPositiveButton(getString(R.string.activity_report_tip_add_video_from_gallery_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        chooseVideoFromGallery();
                    }
                }).setNegativeButton(getString(R.string.activity_report_tip_take_video_button_title), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                takeVideoWithCamera();
            }
        }).create().show();
    }

    @Override
    protected void onRequestVideoSuccess(List<Media> media) {
        tipBuilder.addMedia(media);
        mediaIndicatorView.addVideos(media.size());
    }

    @Override
    protected void onRequestVideoFail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onRequestAudioSuccess(List<Media> media) {
        tipBuilder.addMedia(media);
        mediaIndicatorView.addAudio(media.size());
    }

    @Override
    protected void onRequestAudioFail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void onAddPhoto(View view) {
        showImagePickerPopup();
    }

    public void onAddVideo(View view) {
        showVideoPickerPopup();
    }

    public void onAddAudio(View view) {
        recordAudio();
    }

    /**
     * Fails fast when the activity was started without the tip type extra that createIntent adds.
     */
    private void validateIntent() {
        if (tipType == null) {
            throw new IllegalStateException("Invalid intent to start activity! Did you forget to call ReportTipActivity.createIntent?");
        }
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private boolean isLocationServicesOn(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 2 is the user registration screen
        if (requestCode == RegisterUserActivity.REGISTER_USER_REQUEST_CODE) {
            registrationPending = false;
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                setSentByText();
            }
        } else if (requestCode == CHAT_REQUEST_CODE) {
            Intent intent = new Intent();
            intent.putExtra(TIP_RESULT_EXTRA, submittedTip);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == PREVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            tipBuilder.setMedia(data.<Media>getParcelableArrayListExtra(MediaPreviewActivity.FILES_EXTRA));
            mediaIndicatorView.updateAll(data.<Media>getParcelableArrayListExtra(MediaPreviewActivity.FILES_EXTRA));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isTipStarted()) {
            ReportTipDialogFactory.exitWarning(this, exitListener).show();
        } else {
            eventTipAbandoned();
            setResult(RESULT_CANCELED, null);
            super.onBackPressed();
        }
    }

    /**
     * The analytics label records whether media exists, the description length and the anonymity
     * setting.
     */
    private void eventTipAbandoned() {
        AnalyticsUtils.trackEvent(ZensaRixSDK.getInstance().getTracker(), AnalyticsUtils.UI, AnalyticsUtils.TIP_ABANDON, AnalyticsUtils.getTipAbandonLabel(this, mediaIndicatorView.hasMedia(), etDesc.getText().toString().length(), anonymousSwitch.isChecked()));
    }

    /**
     * Tests the raw text, so a description of only spaces, such as "  ", counts as started.
     */
    private boolean isTipStarted() {
        return !TextUtils.isEmpty(etDesc.getText().toString()) || mediaIndicatorView.hasMedia();
    }

    /**
     * The same raw-text rule applies here, so whitespace passes. Send stays disabled until the
     * fail callback re-enables it, and the progress dialog cannot be cancelled.
     */
    public void onSubmitTip(View view) {
        if (!(etDesc.getText().toString().isEmpty())) {
            bSend.setEnabled(false);
            // A tip sent again by hand drops the background retry's result, so only this send
            // reports back.
            if (tipSubmitRetrySubscription != null) {
                tipSubmitRetrySubscription.unsubscribe();
            }
            tipSubmitProgressDialog = new ProgressDialog(this);
            tipSubmitProgressDialog.setMessage(getString(R.string.sending));
            tipSubmitProgressDialog.setCancelable(false);
            tipSubmitProgressDialog.show();
            // The creation time is whole seconds from integer division, so 12,345 ms becomes 12;
            // the organization id and the anonymity setting are taken at the moment of submit.
            tipBuilder.setDescription(((EditText) findViewById(R.id.tipDescription)).getText().toString()).setAnonymous(((SwitchCompat) findViewById(R.id.anonymousSwitch)).isChecked()).setType(tipType).setOrgId(ZensaRixSDK.getInstance().getOrganizationId()).setDateCreatedInSeconds(System.currentTimeMillis() / 1000).build().submitTip(onTipSubmitSuccess, onTipSubmitFail);
        } else {
            Toast.makeText(this, R.string.activity_report_tip_toast_need_description, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The media counts shown by the indicator, the attached media and the submitted tip are
        // saved here.
        mediaIndicatorView.onSaveInstanceState(outState);
        // The builder's media is copied into an ArrayList so it can go into the bundle.
        outState.putParcelableArrayList(MEDIA_INSTANCE_STATE_EXTRA, new ArrayList<>(tipBuilder.build().getMedia()));
        outState.putParcelable(TIP_INSTANCE_STATE_EXTRA, submittedTip);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mediaIndicatorView.onRestoreInstanceState(savedInstanceState);
            tipBuilder.setMedia(savedInstanceState.<Media>getParcelableArrayList(MEDIA_INSTANCE_STATE_EXTRA));
            submittedTip = savedInstanceState.getParcelable(TIP_INSTANCE_STATE_EXTRA);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        if (freshLocationObservable != null) {
            freshLocationObservable.removeLocationUpdates();
        }

        super.onStop();
    }

    @Override
    protected String getScreenName() {
        return AnalyticsUtils.REPORT_TIP_DETAILS;
    }
}
