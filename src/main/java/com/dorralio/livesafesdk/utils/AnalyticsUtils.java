/*
 * Sends analytics events and screen views on behalf of the SDK. The public trackEvent and
 * trackScreen overloads take a Tracker but never use it: they drop blank input and pass the rest
 * to the AnalyticsManager singleton through the private _New helpers. trackEventCustomDimens
 * instead builds a Google Analytics hit and sends it on the given Tracker. It adds organization
 * and cartel dimensions read from ZensaRixSDK, then any caller-supplied dimensions. The String
 * constants are the category, action and label values that callers pass in.
 */
package com.dorralio.livesafesdk.utils;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zensarix.analytics.AnalyticsManager;
import com.zensarix.reactive.TextUtils;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

import java.util.HashMap;

public class AnalyticsUtils {

    // safety map
    public static final String SAFETY_MAP = "SafetyMap";
    public static final String GET_DIRECTIONS = "getDirections";
    public static final String SAFEWALK_FROM_SAFETYMAP = "safeWalkFromSafetyMap";
    public static final String MAP_PIN_TAPPED = "mapPinTapped";
    public static final String LOCATION_UPDATE = "LocationUpdate";
    public static final String LOCATION_THROWN = "locationUpdateFailure";
    public static final String BROADCAST = "Broadcast";
    // tipping
    public static final String TIP_ABANDON = "tipAbandon";
    public static final String TIP_CHAT = "TipChat";
    public static final String REPORT_SELECT_TIP_TYPE = "Report_selectTipType";
    public static final String REPORT_TIP_DETAILS = "Report_tipDetails";
    public static final String REPORT_TIP_SUBMIT_CONFIRM = "Report_tipSubmitConfirm";
    public static final String SYSTEM = "system";
    // labels
    public static final String LABEL_200 = "200";
    public static final String LABEL_500 = "500";
    public static final String LABEL_OTHER = "other";
    // categories
    public static final String CATEGORY_SYSTEM = "system";
    public static final String NON_FATAL = "non-fatal";
    public static final String UI = "ui";
    public static final String PUSH_DATA_NULL = "pushDataNull";
    public static final String TRAY_EXPAND = "trayExpand";
    public static final String LAYER_ITEM_TAPPED = "layer_ItemTapped";
    public static final String LAYER_MENU_ACTIVATE = "layer_MenuActivate";

    // custom dimension index constants
    public static final int LEAF_ID = 1;
    public static final int LEAF_NAME = 2;
    public static final int CARTEL_ID = 3;
    public static final int CARTEL_NAME = 4;
    public static final int BUNDLE_ID = 5;
    public static final int SDK_VERSION = 6;
    /**
     * These reuse the values 1 to 3. If they are passed as customDimens keys to
     * trackEventCustomDimens, they hit the same slots as LEAF_ID, LEAF_NAME and CARTEL_ID and,
     * being set later, replace those values.
     */
    public static final int AVG_DISTANCE = 1;
    public static final int AVG_TIME = 2;
    public static final int SAMPLE_SIZE = 3;



    // Builds the label for the tip abandon event from its string resource pattern
    public static String getTipAbandonLabel(Context context, boolean isRtc, int numMessages, boolean isTyping) {
        // Each argument is turned into a String first, so the resource pattern must take them as
        // %s in this order. For example, true, 3 and false become "true", "3" and "false".
        return String.format(context.getString(R.string.tip_abandon_label), String.valueOf(isRtc), String.valueOf(numMessages), String.valueOf(isTyping));
    }


    /**
     * A null or empty category or action drops the event silently. Otherwise it is reported with
     * an empty label.
     */
    public static void trackEvent(Tracker tracker, String category, String action) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
            return;
        }

        trackEvent_New(category, action, "");
    }

    private static void trackEvent_New(String category, String action, String label) {
        AnalyticsManager analyticsManager = AnalyticsManager.Companion.getInstance();
        // AnalyticsManager takes action, label, category, which is a different order from this
        // class's parameters. Swapping them would misfile every event.
        analyticsManager.reportEvent(action, label, category);
    }

    /**
     * Unlike the two-argument form, an empty label here drops the whole event instead of sending
     * "".
     */
    public static void trackEvent(Tracker tracker, String category, String action, String label) {
            if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action) || TextUtils.isEmpty(label)) {
                return;
            }

            trackEvent_New(category, action, label);
    }

    /**
     * The Tracker is ignored. An empty screen name is filtered out inside trackScreen_New.
     */
    public static void trackScreen(Tracker tracker, String screenName) {
        trackScreen_New(screenName);
    }

    private static void trackScreen_New(String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            AnalyticsManager analyticsManager = AnalyticsManager.Companion.getInstance();
            analyticsManager.reportScreen(screenName);
        }
    }

    private static void trackScreen_Old(Tracker tracker, String screenName) {
        if (tracker == null || TextUtils.isEmpty(screenName)) {
            return;
        }

        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

        if (ZensaRixSDK.getInstance().getOrganization() != null && ZensaRixSDK.getInstance().getOrganization().getCartel() != null) {
            screenViewBuilder.setCustomDimension(LEAF_ID, String.valueOf(ZensaRixSDK.getInstance().getOrganizationId()));
            screenViewBuilder.setCustomDimension(LEAF_NAME, ZensaRixSDK.getInstance().getOrganization().getName());
            screenViewBuilder.setCustomDimension(CARTEL_ID, String.valueOf(ZensaRixSDK.getInstance().getOrganization().getCartel().getId()));
            screenViewBuilder.setCustomDimension(CARTEL_NAME, ZensaRixSDK.getInstance().getOrganization().getCartel().getName());
        }

        tracker.send(screenViewBuilder.build());
    }

    /**
     * Only this method sends through the given Tracker, and a null tracker returns quietly. The
     * label is optional, but customDimens must not be null because it is iterated below.
     * ZensaRixSDK.getInstance() is used without a check, so the SDK must already exist.
     */
    public static void trackEventCustomDimens(Tracker tracker, String category, String action, String label, HashMap<Integer, String> customDimens) {
        if (tracker == null) {
            return;
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);

        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }

        // Slots 1 and 2 are set whenever an organization exists. Slots 3 and 4 are also set only
        // when that organization has a cartel.
        if (ZensaRixSDK.getInstance().getOrganization() != null) {
            builder.setCustomDimension(LEAF_ID, String.valueOf(ZensaRixSDK.getInstance().getOrganizationId()));
            builder.setCustomDimension(LEAF_NAME, ZensaRixSDK.getInstance().getOrganization().getName());

            if (ZensaRixSDK.getInstance().getOrganization().getCartel() != null) {
                builder.setCustomDimension(CARTEL_ID, String.valueOf(ZensaRixSDK.getInstance().getOrganization().getCartel().getId()));
                builder.setCustomDimension(CARTEL_NAME, ZensaRixSDK.getInstance().getOrganization().getCartel().getName());
            }
        }

        // Caller dimensions are applied after the organization ones, so a key from 1 to 4
        // overrides them. A null key fails when unboxed to int.
        for (HashMap.Entry pair : customDimens.entrySet()) {
            int index = (int) pair.getKey();
            String value = (String) pair.getValue();
            builder.setCustomDimension(index, value);
        }

        tracker.send(builder.build());
    }
}
