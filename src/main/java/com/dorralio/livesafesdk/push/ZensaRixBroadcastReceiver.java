/*
 * Holds the JSON key names and type codes of push payloads, plus static helpers that classify a
 * payload and read its fields. Each is* check compares newstypeid as a string with one type code
 * and requires a positive id, or two for chat, so a payload matches only when both conditions
 * hold. The integer readers parse string values and return -1 when the key is missing. Subclasses
 * in this package use all of this through inheritance and share the PENDING_INTENT_REQUEST_CODE
 * counter.
 */
package com.dorralio.livesafesdk.push;

import android.content.Context;

import com.dorralio.livesafesdk.broadcast.Broadcast;

import java.util.Date;

import org.json.JSONObject;

/**
 * Shared keys and helpers for reading and classifying push notification payloads.
 */

public abstract class ZensaRixBroadcastReceiver {
    public static String BROADCAST_MESSAGE = "message";
    public static String BROADCAST_SENDER = "senderusername";
    public static final int RESULT_RECEIVED = 1;
    static String ORGANIZATION_ID = "orgid";
    static String EVENT_ID = "eventid";
    static String DATA_EXTRA = "data";
    static String BODY = "body";
    static String USER_ID = "userid";
    static String NEWS_ID = "newstypeid";
    static String BROADCAST_ID = "broadcastid";
    static int BROADCAST_NEWS_ID = 120;

    static String CHAT_ID = "eventchatid";
    static String CHAT_TYPE = "chatType";

    /**
     * This is the same key as EVENT_ID, so getTipId and getEventId always return the same value.
     */
    static String TIP_ID = "eventid";
    static int CHAT_NEWS_ID = 100;

    static String DATE = "edatecreated";

    static String REPORT_ID = "reportid";
    static int PUBLISHED_ID = 110;

    /**
     * One counter is shared by every subclass instance, and showChatNotification increments it for
     * each chat notification.
     */
    static int PENDING_INTENT_REQUEST_CODE = 0;

    /**
     * Ensure that the push is for the current application package
     *
     * @param context
     * @return true if package is for this app
     */
    static boolean isForOurPackage(Context context, String targetPackage) {
        // A null target package counts as a match, so a push with no package is handled here.
        return targetPackage == null || targetPackage.equals(context.getPackageName());
    }

    public static boolean isChat(JSONObject json) {
        // optString turns a JSON number 100 into "100", so either form matches. For example,
        // newstypeid 100, eventchatid 7 and eventid 12 match, but a missing eventchatid fails
        // because optInt then gives 0.
        return (json.optString(NEWS_ID).equals(Integer.toString(CHAT_NEWS_ID)) && json.optInt(CHAT_ID) > 0 && json.optInt(TIP_ID) > 0);
    }

    public static boolean isBroadcast(JSONObject json) {
        return (json.optString(NEWS_ID).equals(Integer.toString(BROADCAST_NEWS_ID)) && json.optInt(BROADCAST_ID) > 0);
    }

    public static boolean isBroadcastCheckIn(JSONObject json) {
        return (json.optString(NEWS_ID).equals(Integer.toString(Broadcast.NOTIFICATION_TYPE_CHECK_IN)) && json.optInt(BROADCAST_ID) > 0);
    }

    static boolean isBroadcastCheckInDrill(JSONObject json) {
        return (json.optString(NEWS_ID).equals(Integer.toString(Broadcast.NOTIFICATION_TYPE_CHECK_IN_DRILL)) && json.optInt(BROADCAST_ID) > 0);
    }

    static boolean isPublishedTip(JSONObject json) {
        return (json.optString(NEWS_ID).equals(Integer.toString(PUBLISHED_ID)) && json.optInt(REPORT_ID) > 0);
    }

    static String getChatType(JSONObject json) {
        return json.optString(CHAT_TYPE, "-1");
    }

    static int getChatId(JSONObject json) {
        // A missing key yields -1; text that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(json.optString(CHAT_ID, "-1"));
    }

    public static int getEventId(JSONObject json) {
        return Integer.parseInt(json.optString(EVENT_ID, "-1"));
    }

    static Date getDate(JSONObject json) {
        // The value is read as seconds and scaled to milliseconds, so "90" becomes 90000 ms after
        // the epoch; a missing key gives the epoch itself.
        return new Date(Long.parseLong(json.optString(DATE, "0")) * 1000L);
    }

    static int getReportId(JSONObject json) {
        return Integer.parseInt(json.optString(REPORT_ID, "-1"));
    }

    static int getTipId(JSONObject json) {
        return Integer.parseInt(json.optString(TIP_ID, "-1"));
    }

    static int getOrganizationId(JSONObject json) {
        return Integer.parseInt(json.optString(ORGANIZATION_ID, "-1"));
    }

    static int getUserId(JSONObject json) {
        return Integer.parseInt(json.optString(USER_ID, "-1"));
    }

    static String getBody(JSONObject json) {
        return json.optString(BODY);
    }

    static String getMessage(JSONObject json) {
        return json.optString(BROADCAST_MESSAGE);
    }
}
