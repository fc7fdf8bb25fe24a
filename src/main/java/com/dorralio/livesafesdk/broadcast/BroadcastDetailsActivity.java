/*
 * Loads a broadcast by the event ID in the launching intent and shows it, handing check-in
 * broadcasts to BroadcastCheckInActivity. getBroadcast needs a current SDK user; without one it
 * shows an error dialog and makes no request. For a fetched broadcast, fillInBroadcastDetails
 * parses the body with RfiLiteHelper. It shows up to three tip-type shortcuts when the broadcast
 * comes from the user's organization or its cartel, then displays the processed message with
 * sender, time and logo.
 */
package com.dorralio.livesafesdk.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensarix.reactive.TextUtils;
import com.zensarix.utils.RfiLiteHelper;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.User;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.rest.helpers.RetryRequestHandler;
import com.dorralio.livesafesdk.tip.ReportTipActivity;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.DateUtils;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Activity that is used for displaying the details of a broadcast message
 * from the organization.  This includes the RFI Lite message, and
 * icons that direct the user to the relevant report tipType screen.
 *
 * Simple use case
 * {@code startActivity(BroadcastDetailsActivity.createIntent(context, eventId))}
 */
public class BroadcastDetailsActivity extends ThemedActivity {

    /**
     * Maps each parsed entry to a TipType in list order, so the view's circles follow the order in
     * the message.
     */
    private List<TipType> convertRfiToTipTypes(List<RfiLiteHelper.RfiLite> lites) {
        List<TipType> tipTypes = new ArrayList<>();

        for (RfiLiteHelper.RfiLite lite : lites) {
            tipTypes.add(lite.getTipType(this));
        }

        return tipTypes;
    }

    /**
     * Constructs an intent that is used to launch this screen.
     *
     * @param broadcastEventId - ID of broadcast to display
     */
    public static Intent createIntent(Context context, int broadcastEventId) {
        Validate.notNull(context, "context");

        Intent intent = new Intent(context, BroadcastDetailsActivity.class);
        intent.putExtra(Broadcast.BROADCAST_EVENT_ID, broadcastEventId);
        return intent;
    }

    private void fillInBroadcastDetails(final Broadcast bc) {
        RfiLiteView rfiLiteView = (RfiLiteView) findViewById(R.id.rfi_lite);
        RfiLiteHelper rfiLiteHelper = null;

        // An empty body hides the shortcut view and is tracked as a plain broadcast screen. A
        // non-empty body is tracked separately and parsed even if no shortcuts will show.
        if (TextUtils.isEmpty(bc.getDetails())) {
            rfiLiteView.setVisibility(View.GONE);
            AnalyticsUtils.trackScreen(null, AnalyticsUtils.BROADCAST);
        } else {
            AnalyticsUtils.trackScreen(null, "Broadcast_rfiLite");
            rfiLiteHelper = new RfiLiteHelper(bc.getDetails());

            // Shortcuts need both an eligible organization and at least one parsed entry;
            // otherwise the view's visibility is left as the layout sets it.
            if (isEligibleForRfiLite(bc) && rfiLiteHelper.getRfiLites().size() > 0) {
                rfiLiteView.setVisibility(View.VISIBLE);
                rfiLiteView.displayTipTypes(convertRfiToTipTypes(rfiLiteHelper.getRfiLites()));
                rfiLiteView.setListener(new RfiLiteView.ClickListener() {
                    @Override
                    public void tipClicked(TipType tipType) {
                        Intent intent = ReportTipActivity.createIntent(BroadcastDetailsActivity.this, tipType);
                        startActivity(intent);
                    }
                });
            }
        }

        // Check-ins are handed off before any text is filled in, so this screen never displays
        // them.
        if(bc.isCheckIn()) {
            launchCheckIn(bc.getEventId());
        } else {
            ((TextView) findViewById(R.id.senderTextView)).setText(bc.getSender());
            ((TextView) findViewById(R.id.timeTextView)).setText(DateUtils.dateToString(bc.getDateCreated(), "MMM dd, yyyy, hh:mm a"));

            String message = bc.getDetails();

            // The helper exists only for a non-empty body; its processed message replaces the raw
            // body whether or not shortcuts are shown.
            if(rfiLiteHelper != null) {
                message = rfiLiteHelper.getProcessedMessage();
            }

            ((TextView) findViewById(R.id.detailsTextView)).setText(message);

            final String iconUrl = String.format("%sls%s_small_logo_40x40.png",
                    getString(R.string.s3_base_url), bc.getOrgId());

            Glide.with(this).load(iconUrl).into((ImageView) findViewById(R.id.organizationIconView));
        }
    }

    private void getBroadcast() {
        BroadcastWebService broadcastWebService = new BroadcastWebService(this);

        User user = null;
        ZensaRixSDK zensaRixSDK = ZensaRixSDK.getInstance();

        // Both the SDK instance and its user are checked, because the request path needs the user
        // ID.
        if(zensaRixSDK != null) {
            user = zensaRixSDK.getUser();
        }

        if(user != null) {
            new RetryRequestHandler(this).make(broadcastWebService.getBroadcast(user.getId(), getEventId()),
                new Action1<Broadcast>() {
                    @Override
                    public void call(Broadcast broadcast) {
                        fillInBroadcastDetails(broadcast);
                    }
                },
                getString(R.string.activity_broadcast_details_error_message));
        } else {
            // Without a user no request is made; the dialog only dismisses itself and the activity
            // stays open.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.activity_broadcast_details_error_title)
                    .setMessage(R.string.activity_broadcast_details_error_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    private int getEventId() {
        // Returns -1 when the intent has no event ID.
        return getIntent().getIntExtra(Broadcast.BROADCAST_EVENT_ID, -1);
    }

    private boolean isEligibleForRfiLite(Broadcast bc) {
        // True when the broadcast's organization is the current organization's cartel or the SDK's
        // own organization ID.
        return bc.getOrgId() == ZensaRixSDK.getInstance().getOrganization().getCartel().getId() ||
                bc.getOrgId() == ZensaRixSDK.getInstance().getOrganizationId();
    }

    protected void launchCheckIn(int eventId) {
        startActivity(BroadcastCheckInActivity.createIntent(this, eventId));
        // Finishes so this screen does not stay on the back stack beneath the check-in screen.
        finish();
    }

    @Override
    public void customize() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_broadcast_details);
        // The fetch starts before customize runs, and its result arrives later through the
        // callback.
        getBroadcast();
        customize();
    }
}
