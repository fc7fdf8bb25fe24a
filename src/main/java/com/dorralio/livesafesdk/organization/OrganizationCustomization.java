/*
 * Holds organization-specific UI text and feature flags that Gson fills from JSON through the
 * SerializedName keys. Most getters return the parsed value unchanged. The emergency text and the
 * tip-submitted text fall back to SDK string resources when they are empty, and the fallback is
 * stored in the field, so later calls skip the resource lookup.
 */
package com.dorralio.livesafesdk.organization;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

public class OrganizationCustomization {
    @SerializedName("beforeCallSecurityMessage")
    String beforeCallSecurityMessage;
    @SerializedName("beforeCallSecurityTitle")
    String beforeCallSecurityTitle;

    @SerializedName("chatText")
    private String chatText;

    @SerializedName("emergencyText")
    private String emergencyText;

    @SerializedName("hintText")
    private String hintText;

    @SerializedName("safeRideHint")
    private String safeRideHint;

    @SerializedName("tipSelectTitle")
    private String tipSelectTitle;

    /**
     * Gson builds this class through its implicit no-arg constructor, so this initializer keeps
     * true when the JSON omits the key, while an explicit false in the JSON overrides it.
     */
    @SerializedName("callEnabledinSW")
    private boolean callEnabledinSW = true;

    /**
     * The JSON key addEventResponseMessage is read into this field, so the field name does not
     * match the wire name.
     */
    @SerializedName("addEventResponseMessage")
    private String tipSubmittedPopupMessage;

    /**
     * A missing key leaves the Java default of false.
     */
    @SerializedName("isAnonymousDisabled")
    private boolean isAnonymousDisabled;

    public String getBeforeCallSecurityMessage() {
        return beforeCallSecurityMessage;
    }

    public String getBeforeCallSecurityTitle() {
        return beforeCallSecurityTitle;
    }

    public String getChatText() {
        return chatText;
    }

    /**
     * Null or empty text is replaced by the SDK default string and cached in the field.
     * ZensaRixSDK must already hold a context on the first call.
     */
    public String getEmergencyText() {
        if (TextUtils.isEmpty(emergencyText)) {
            emergencyText = ZensaRixSDK.getInstance().getContext().getString(R.string.message_police_hint_text);
        }
        return emergencyText;
    }

    public String getHintText() {
        return hintText;
    }

    public String getSafeRideHint() {
        return safeRideHint;
    }

    public String getTipSelectTitle() {
        return tipSelectTitle;
    }

    /**
     * @return True if calling is enabled; defaults to true.
     */
    public boolean isCallEnabledinSW() {
        return callEnabledinSW;
    }

    public String getTipSubmittedPopupMessage() {
        // Works like getEmergencyText: on the first empty read it stores the SDK default message,
        // which needs ZensaRixSDK to already hold a context.
        if (TextUtils.isEmpty(tipSubmittedPopupMessage)) {
            tipSubmittedPopupMessage = ZensaRixSDK.getInstance().getContext().getString(R.string.default_tip_submitted_popup_message);
        }
        return tipSubmittedPopupMessage;
    }

    public boolean isAnonymousDisabled() {
        return isAnonymousDisabled;
    }
}
