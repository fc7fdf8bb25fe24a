/*
 * Shows one broadcast check-in and lets the user answer OK or Help. onCreate inflates the layout
 * and creates the shared CheckInResponse.Builder, and then initView fetches the broadcast by the
 * intent's event ID. populateViews fills in the organization name, logo, message and time. If the
 * broadcast has no response yet, it sets the title for a drill or a real check-in, writes the last
 * known location into the builder in the background and enables the two buttons; otherwise it
 * shows the stored response. sendResponse posts the builder's response and, on success, moves the
 * ViewAnimator to the confirmation view.
 */
package com.dorralio.livesafesdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.Organization;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.location.LatLng;
import com.dorralio.livesafesdk.location.LocationObservable;
import com.dorralio.livesafesdk.organization.OrganizationWebService;
import com.dorralio.livesafesdk.rest.helpers.RetryRequestHandler;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Convert;
import com.dorralio.livesafesdk.utils.DateUtils;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Activity that is used for displaying the check-in view.
 *
 * Simple use case
 * {@code startActivity(BroadcastCheckInActivity.createIntent(context, eventId))}
 */
public class BroadcastCheckInActivity extends ThemedActivity {

    /**
     * Set in populateViews; sendResponse reads its event ID, and the buttons that call
     * sendResponse are enabled only after this assignment.
     */
    private Broadcast broadcast;
    /**
     * One builder serves the whole screen: the location callback and sendResponse both write into
     * it, and each build returns the same CheckInResponse instance.
     */
    private CheckInResponse.Builder checkInBuilder;

    protected ImageView ivOrgIcon;
    protected ImageView ivResponseIcon;
    protected TextView tvCheckInResponse;
    protected TextView tvCheckInResponseTime;
    protected TextView tvOrgName;
    protected ViewAnimator vaResponse;

    /**
     * Constructs an intent that is used to launch this screen.
     *
     * @param broadcastEventId - ID of broadcast to display
     */
    public static Intent createIntent(Context context, int broadcastEventId) {
        Validate.notNull(context, "context");

        Intent intent = new Intent(context, BroadcastCheckInActivity.class);
        // Stored under the same key that getEventId reads back.
        intent.putExtra(Broadcast.BROADCAST_EVENT_ID, broadcastEventId);
        return intent;
    }

    private int getEventId() {
        // Falls back to -1 when the intent carries no event ID, and that value then goes into the
        // request path unchanged.
        return getIntent().getIntExtra(Broadcast.BROADCAST_EVENT_ID, -1);
    }

    private void initView() {
        vaResponse = (ViewAnimator) findViewById(R.id.vaResponse);
        ivResponseIcon = (ImageView) findViewById(R.id.ivResponseIcon);
        tvCheckInResponse = (TextView) findViewById(R.id.tvCheckInResponse);
        tvCheckInResponseTime = (TextView) findViewById(R.id.tvCheckInResponseTime);
        tvOrgName = (TextView) findViewById(R.id.tvOrgName);
        ivOrgIcon = (ImageView) findViewById(R.id.ivOrgIcon);
        // These fade animations apply to each showNext call on the response animator.
        vaResponse.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        vaResponse.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        BroadcastWebService broadcastWebService = new BroadcastWebService(this);

        // The request goes through RetryRequestHandler with the server error message;
        // populateViews runs only for a delivered Broadcast, on the main thread, because the
        // service observes there.
        new RetryRequestHandler(this).make(broadcastWebService.getBroadcast(ZensaRixSDK.getInstance().getUser().getId(), getEventId()),
            new Action1<Broadcast>() {
                @Override
                public void call(Broadcast broadcast) {
                    populateViews(broadcast);
                }
            },
            getString(R.string.error_contacting_server_message));
    }

    private void populateViews(final Broadcast broadcast) {
        this.broadcast = broadcast;

        // The organization name is filled in asynchronously; a failure is only logged and leaves
        // tvOrgName as laid out.
        new OrganizationWebService(this).getOrganizationCustomization(broadcast.getOrgId())
                .subscribe(new Action1<Organization>() {
                    @Override
                    public void call(Organization organization) {
                        tvOrgName.setText(organization.getName());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        Glide.with(this)
            .load(String.format("%sls%s_small_logo_40x40.png", getString(R.string.s3_base_url), broadcast.getOrgId()))
            .apply(new RequestOptions().fitCenter())
            .into(ivOrgIcon);

        // No response yet means the user can still answer; otherwise the stored response picks
        // which confirmation to show, along with its own creation time.
        if (broadcast.getCheckInResponse() == null) {
            if (broadcast.isDrill()) {
                ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.check_in_title_drill));
            } else {
                ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.check_in_title));
            }

            // The last known location is mapped to LatLng off the main thread and stored in the
            // builder on the main thread. A response sent before it arrives goes out with the
            // builder's current latLng, which is null at first. Errors are only logged.
            LocationObservable.lastKnow(this)
                    .map(new Func1<Location, LatLng>() {
                        @Override
                        public LatLng call(Location location) {
                            return Convert.toLatLng(location);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LatLng>() {
                        @Override
                        public void call(LatLng latLng) {
                            checkInBuilder.setLatLng(latLng);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

            // The buttons are first enabled here, and only when no response exists yet. A failed
            // send enables them again.
            findViewById(R.id.bOk).setEnabled(true);
            findViewById(R.id.bHelp).setEnabled(true);
        } else {
            CheckInResponse response = broadcast.getCheckInResponse();
            // Any response code other than HELP, including null, shows the OK confirmation.
            if (response.getResponseCode() == CheckInResponse.StatusCode.HELP) {
                showHelpSent(response.getDateCreated());
            } else {
                showOkSent(response.getDateCreated());
            }
        }

        ((TextView)findViewById(R.id.tvMessage)).setText(broadcast.getDetails());
        ((TextView)findViewById(R.id.tvTimeReceived)).setText(DateUtils.dateToString(broadcast.getDateCreated(), "MMM dd, yyyy, hh:mm a"));
    }

    /**
     * Disables both buttons first so a second tap cannot post again while the request is in
     * flight. The status code is set on the shared builder, so a retry after a failure resends the
     * same object with the new code and whatever location it holds.
     */
    private void sendResponse(final CheckInResponse.StatusCode statusCode) {
        findViewById(R.id.bOk).setEnabled(false);
        findViewById(R.id.bHelp).setEnabled(false);
        CheckInResponse response = checkInBuilder
                .setStatusCode(statusCode)
                .build();

        new BroadcastWebService(this).postCheckInResponse(ZensaRixSDK.getInstance().getUser().getId(), broadcast.getEventId(), response)
            .subscribe(new Action1<Broadcast>() {
                @Override
                public void call(Broadcast resultBroadcast) {
                    if (statusCode == CheckInResponse.StatusCode.HELP) {
                        // Success shows the current device time, not a time taken from the
                        // server's reply.
                        showHelpSent(new Date());
                    } else {
                        showOkSent(new Date());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    // On failure a toast appears and both buttons are enabled again so the user
                    // can retry.
                    Toast.makeText(BroadcastCheckInActivity.this, BroadcastCheckInActivity.this.getString(R.string.error_contacting_server_message), Toast.LENGTH_LONG).show();
                    findViewById(R.id.bOk).setEnabled(true);
                    findViewById(R.id.bHelp).setEnabled(true);
                }
            });
    }

    @Override
    protected void customize() {
    }

    @Override
    protected String getScreenName() {
        return AnalyticsUtils.BROADCAST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_check_in);
        // The builder must exist before initView starts the fetch, because the location callback
        // set up in populateViews writes into it.
        checkInBuilder = new CheckInResponse.Builder();

        initView();
        customize();
    }

    @SuppressWarnings("UnusedParameters")
    public void onEmergencyClick(View view) {
    }

    /**
     * Method is launched when you press the "Help"
     * button
     *
     * @param view - View that was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void onHelpClick(View view) {
        // An IllegalArgumentException from sendResponse is logged instead of ending the activity.
        try {
            sendResponse(CheckInResponse.StatusCode.HELP);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method is launched when you press the "OkClick"
     * button
     *
     * @param view - View that was clicked
     */
    @SuppressWarnings("UnusedParameters")
    public void onOkClick(View view) {
        try {
            sendResponse(CheckInResponse.StatusCode.OK);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void showHelpSent(Date date) {
        ivResponseIcon.setColorFilter(getResources().getColor(R.color.ls_red));
        ivResponseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ls_help_confirmation));
        Spannable spannable = new SpannableString(
                String.format("%s %s", getString(R.string.you_responded), getString(R.string.respond_help)));

        // The coloured span starts where the prefix ends and runs to the end, so it covers the
        // space and the answer. A 13-character prefix and a 4-character answer give a text of 18
        // characters and a span from 13 to 18.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ls_red)),
                getString(R.string.you_responded).length(),
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCheckInResponse.setText(spannable);
        // Switches the animator to its next child with the fade animations set in initView.
        vaResponse.showNext();
        tvCheckInResponseTime.setText(DateUtils.dateToString(date, "MM/dd/yyyy hh:mm aa"));
    }

    protected void showOkSent(Date date) {
        ivResponseIcon.setColorFilter(getResources().getColor(R.color.dark_blue));
        ivResponseIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ls_blue_check));

        Spannable spannable = new SpannableString(
                String.format("%s %s", getString(R.string.you_responded), getString(R.string.respond_ok)));

        // Same span layout as showHelpSent, in dark blue instead of red.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)),
                getString(R.string.you_responded).length(),
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCheckInResponse.setText(spannable);
        vaResponse.showNext();
        tvCheckInResponseTime.setText(DateUtils.dateToString(date, "MM/dd/yyyy hh:mm aa"));
    }
}
