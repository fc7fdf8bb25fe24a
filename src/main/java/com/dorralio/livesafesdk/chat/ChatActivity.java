/*
 * Shows the chat thread for one tip. createIntent packs the tip id, its type and a popup flag into
 * the intent. onCreate reads them back, rejects an intent without a tip id, builds the view, loads
 * the tip, then calls the customize hook. The tip is taken from the tip field or fetched by id and
 * handed to ChatView, which also receives the activity's start and stop events. When notifications
 * are off for the app, a dialog offers to open its settings.
 */
package com.dorralio.livesafesdk.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.tip.Media;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.ActivityHelper;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;
import com.dorralio.livesafesdk.utils.Validate;
import com.dorralio.livesafesdk.view.dialog.TipSubmitSuccessDialog;

import rx.Subscription;
import rx.functions.Action1;

public class ChatActivity extends ThemedActivity {
    protected static final String TIP_ID_EXTRA = "tipIdExtra";
    protected static final String TIP_TYPE_EXTRA = "tipTypeExtra";
    protected static final String SHOW_POPUP_EXTRA = "showPopupExtra";

    protected int tipId;
    protected boolean showChatPopup;
    protected ChatView chatView;
    protected Tip tip;
    private Subscription tipSubscription;

    /**
     * Same as the three-argument form with the popup turned off.
     */
    public static Intent createIntent(Context context, Tip tip) {
        Validate.userExists();

        return createIntent(context, tip, false);
    }

    public static Intent createIntent(Context context, Tip tip, boolean showChatPopup) {
        Validate.userExists();
        Validate.notNull(context, "context");
        Validate.notNull(tip, "tip");

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(TIP_ID_EXTRA, tip.getId());
        // The type is stored as a parcelable under the key that showChatPopup reads back.
        intent.putExtra(TIP_TYPE_EXTRA, tip.getType());
        intent.putExtra(SHOW_POPUP_EXTRA, showChatPopup);
        return intent;
    }

    private int getTipId() {
        // -1 stands for a missing extra and is the value validateIntent rejects.
        return getIntent().getIntExtra(TIP_ID_EXTRA, -1);
    }

    private void showPushDisabledPopup() {
        boolean isZensaRixApp = isZensaRixApp(this);
        int messageId = isZensaRixApp ? R.string.activity_chat_push_notification_disabled_message_zensarix_app : R.string.activity_chat_push_notification_disabled_message;
        int titleId = isZensaRixApp ? R.string.activity_chat_push_notification_disabled_title_zensarix_app : R.string.activity_chat_push_notification_disabled_title;

        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(true)
                .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enable opens the system details screen for this app, which "package:"
                        // plus the package name identifies.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void validateIntent() {
        if (tipId == -1) {
            throw new IllegalStateException("Invalid intent to start activity! Did you forget to call ChatActivity.createIntent?");
        }
    }

    /**
     * A tip already held with a type is shown at once, after each media item refreshes its media
     * type; otherwise it is fetched by id. Both branches hide the progress that initView showed,
     * so initView must run first. A failed fetch only logs the error and shows a toast.
     */
    protected void getTip() {
        if (tip != null && tip.getType() != null) {
            for (Media media: tip.getMedia()) {
                media.updateMediaType();
            }
            chatView.hideProgress();
            chatView.addTip(tip);
        } else {
            // The subscription is kept so onDestroy can cancel it and the callbacks stop touching
            // the view once the activity is gone.
            tipSubscription = new ChatWebService(this).getTip(tipId).subscribe(new Action1<Tip>() {
                @Override
                public void call(Tip t) {
                    tip = t;
                    chatView.hideProgress();
                    chatView.addTip(t);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    chatView.hideProgress();
                    Toast.makeText(ChatActivity.this, getString(R.string.error_contacting_server_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The content view must be set before chatView is looked up. The popup depends on
     * showChatPopup, which onCreate must read before this runs.
     */
    protected void initView() {
        setContentView(R.layout.ls_activity_chat);
        ActivityHelper.hideKeyboard(this);
        chatView = (ChatView) findViewById(R.id.chatView);
        chatView.showProgress();

        if (showChatPopup) {
            showChatPopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Validate.userExists();

        // Both extras are read before validateIntent and initView, which depend on them.
        tipId = getTipId();
        showChatPopup = getIntent().getBooleanExtra(SHOW_POPUP_EXTRA, false);

        validateIntent();
        initView();
        // getTip runs after initView because it uses chatView.
        getTip();
        customize();

        // We want to notify the user that they should enable push notif
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showPushDisabledPopup();
        }
    }

    @Override
    protected String getScreenName() {
        return AnalyticsUtils.TIP_CHAT;
    }

    @Override
    public void customize() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatView.onActivityStart();
    }

    @Override
    protected void onStop() {
        // chatView is told before super.onStop, the reverse of the order in onStart.
        chatView.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (tipSubscription != null) {
            tipSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Nothing is shown when the intent carries no tip type. The dialog message comes from the
     * organization's custom chat text for this type and its title from the customization's
     * tip-submitted popup message. Showing it is tracked as the submit-confirm screen.
     */
    protected void showChatPopup() {
        // the tipType is sent in as an extra by createIntent
        TipType tipType = getIntent().getParcelableExtra(TIP_TYPE_EXTRA);

        if (tipType == null) {
            return;
        }

        // Get our customization so that we can use a custom chat popup text!
        String message = ZensaRixSDK.getInstance().getOrganization().getCustomChatText(this, tipType);
        String title = ZensaRixSDK.getInstance().getOrganization().getCustomization().getTipSubmittedPopupMessage();

        TipSubmitSuccessDialog tipSubmitSuccessDialog = new TipSubmitSuccessDialog(this, message, title);
        tipSubmitSuccessDialog.show();

        AnalyticsUtils.trackScreen(ZensaRixSDK.getInstance().getTracker(), AnalyticsUtils.REPORT_TIP_SUBMIT_CONFIRM);
    }
}
