/*
 * Adds a share menu item for one data object and records which app the user shares it to.
 * createShareMenu inflates the menu, keeps its ShareActionProvider and gives it a plain-text send
 * intent built from SocialStringBuilder's email subject and body. attach and detach add and remove
 * the selection listener on that provider, and attach also keeps the activity weakly. When a
 * target is picked, the listener maps known package names to game share actions and sends a
 * generic Menu/Share analytics event labelled with the app name.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.SocialStringBuilder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.alert.AlertUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A controller that manages sharing of data using a Share Action provider
 */
public class ShareControllerImpl implements ShareController {
    /**
     * May be null, in which case isSharable returns false and no share item is ever created.
     */
    private final DataObject dataObject;
    /**
     * Set only by createShareMenu and null until then, which is why attach, detach and
     * applyShareIntent check it first.
     */
    private ShareActionProvider shareActionProvider;
    /**
     * Starts empty so get() returns null before attach; held weakly so this controller does not
     * keep the activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Create the share controller implementation
     *
     * @param dataObject the data object to share
     */
    public ShareControllerImpl(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * Only removes the listener; the provider and activity reference stay, and a later attach
     * reinstalls the same listener.
     */
    @Override
    public void detach() {
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(null);
        }

    }

    private ShareActionProvider.OnShareTargetSelectedListener shareTargetListener =
            new ShareActionProvider.OnShareTargetSelectedListener() {

                // Shows a toast when the game call reports any non-null success value, true or
                // false, together with a non-empty result text.
                private OnFinishResultListener<String> shareResultListener = (success, result) -> {
                    if (success != null && !TextUtils.isEmpty(result)) {
                        AlertUtil.newToastBuilder()
                                .setText(result)
                                .show();
                    }
                };

                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    // track the share by the selected target app
                    String appPackage = intent.getComponent().getPackageName();
                    // Package names match case-insensitively; each known group records one game
                    // share action for the data object, while unknown packages record none.
                    if ("com.twitter.android".equalsIgnoreCase(appPackage)) {
                        GameApi.getInstance().trackAction(GameActionType.SHARE_TWITTER, dataObject,
                                shareResultListener);
                    } else if ("com.facebook.katana".equalsIgnoreCase(appPackage)) {
                        GameApi.getInstance().trackAction(GameActionType.SHARE_FACEBOOK, dataObject,
                                shareResultListener);
                    } else if ("com.linkedin.android".equalsIgnoreCase(appPackage)) {
                        GameApi.getInstance().trackAction(GameActionType.SHARE_LINKEDIN, dataObject,
                                shareResultListener);
                    } else if ("com.google.android.gm".equalsIgnoreCase(appPackage) ||
                            "com.google.android.apps.inbox".equalsIgnoreCase(appPackage)) {
                        GameApi.getInstance().trackAction(GameActionType.SHARE_EMAIL, dataObject,
                                shareResultListener);
                    } else if ("com.android.mms".equalsIgnoreCase(appPackage) ||
                            "com.google.android.talk".equalsIgnoreCase(appPackage)) {
                        GameApi.getInstance().trackAction(GameActionType.SHARE_SMS, dataObject,
                                shareResultListener);
                        // For SMS apps the intent is also started here without its subject extra,
                        // but only while the attached activity is still reachable.
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            intent.removeExtra(Intent.EXTRA_SUBJECT);
                            activity.startActivity(intent);
                        }
                    }

                    // Sent for every target, matched or not; the label is null when the package is
                    // not installed or has no label.
                    String appName = ShareControllerImpl.this.getAppLabel(appPackage);
                    Product.getInstance().getAnalyticsManager()
                            .trackEvent(new GenericAnalyticEvent("Menu", "Share", appName));

                    return false;
                }

            };

    /**
     * Try and get the application name
     *
     * @param packageName the application package name
     * @return the app label, or null
     */
    private String getAppLabel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // A package that is not installed throws NameNotFoundException, which falls through to the
        // null return.
        try {
            final PackageManager pm = Controller.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            // An empty label is reported as null rather than an empty string.
            return TextUtils.isEmpty(label) ? null : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // no op
        }
        return null;
    }

    @Override
    public void attach(Activity activity) {
        // If attach runs before createShareMenu, the provider is still null and createShareMenu
        // sets the listener itself.
        this.activityRef = new WeakReference<>(activity);
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }
    }

    @Override
    public void createShareMenu(Menu menu, MenuInflater inflater) {
        if (!isSharable()) {
            return;
        }
        // Stops a second share item being added when the options menu is built again on the same
        // menu.
        if (menu.findItem(R.id.menu_item_share) != null) {
            return; // no-op, menu already exists
        }

        Context appContext = Controller.getAppContext();
        inflater.inflate(R.menu.share_menu, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // If the item has no action provider, the field stays null and the listener and intent
        // steps are skipped.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        if (shareActionProvider != null) {
            shareActionProvider.setOnShareTargetSelectedListener(shareTargetListener);
        }

        final SocialStringBuilder socialBuilder = new SocialStringBuilder(appContext, dataObject);
        String body = socialBuilder.getEmailBody();
        String subject = socialBuilder.getEmailSubject();

        // create the share intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The text/plain type decides which apps the provider offers as share targets.
        intent.setType("text/plain");

        // apply the intent
        applyShareIntent(intent);
    }

    /**
     * Check if we are sharable (if the user doesn't own it).
     *
     *  @return true if sharable
     */
    private Boolean isSharable() {
        if (dataObject == null) {
            return false;
        }

        // can't share your own profile
        if (dataObject.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
            return false;
        }

        String detailType = dataObject.getDetailsDisplayType();
        String sharableDetailTypes = CONFIG.sharableDetailTypes();

        // An empty setting or the literal "all" allows every detail type; anything else must be a
        // JSON array of allowed detail type strings.
        if (TextUtils.isEmpty(sharableDetailTypes) || sharableDetailTypes.equals("all")) {
            return true;
        } else {
            try {
                JSONArray jsonSharableDetailTypes = new JSONArray(sharableDetailTypes);
                for (int x = 0; x < jsonSharableDetailTypes.length(); x++) {
                    String detailTypeItem = jsonSharableDetailTypes.optString(x);
                    // Blank entries never match; a setting of ["x","y"] shares only objects whose
                    // detail display type is exactly "x" or "y".
                    if (!detailTypeItem.equals("") && detailTypeItem.equals(detailType)) {
                        return true;
                    }
                }
            } catch (JSONException je) {
                // Malformed JSON is logged and treated as no match, so the object is not sharable.
                Log.info("ShareControllerImpl", "CONFIG_sharable_detail_types is malformed", je);
            }
        }
        return false;
    }

    /**
     * Apply the intent if possible
     *
     * @param intent the intent to apply
     */
    private void applyShareIntent(Intent intent) {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(intent);
        }
    }

}
