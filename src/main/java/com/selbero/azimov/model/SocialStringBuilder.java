/*
 * Builds the texts for sharing by email, Facebook or SMS for one data object, using templates from
 * Settings. Each getter forms a key from the object's type and fills the template through
 * resolveSetting. Tokens are filled first by the data object and then by other settings. Finally,
 * any link that still holds a token is removed.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialStringBuilder {

    /**
     * The lowercased object type, or "index" for "event_type". For example, type "Session" gives
     * the key SEMANTICS_detail_session_email_msg_body.
     */
    private final String type;
    private final Context context;
    private final DataObject dataObject;

    public SocialStringBuilder(Context context, DataObject dataObject) {
        this.context = context;
        this.dataObject = dataObject;
        if (this.dataObject.getType().equals("event_type")) {
            type = "index";
        } else {
            type = this.dataObject.getType().toLowerCase();
        }
    }

    public String getEmailBody() {
        return resolveSetting("SEMANTICS_detail_" + type + "_email_msg_body");

    }

    public String getEmailSubject() {
        return resolveSetting("SEMANTICS_detail_" + type + "_email_msg_subject");
    }

    public String getFacebookLink() {
        return resolveSetting("SEMANTICS_detail_" + type + "_facebook_msg_link");
    }

    public String getFacebookDescription() {
        return resolveSetting("SEMANTICS_detail_" + type + "_facebook_msg_description");
    }

    public String getFacebookTitle() {
        return resolveSetting("SEMANTICS_detail_" + type + "_facebook_msg_title");
    }

    public String getSmsBody() {
        return resolveSetting("SEMANTICS_detail_" + type + "_sms_msg_body");
    }

    /**
     * A missing setting gives "". Otherwise the data object's replaceTokens runs first, and then
     * the settings-based replaceTokens fills what remains.
     */
    private String resolveSetting(String setting) {
        String base = Settings.getStringOrDefault(setting, null);
        if (base == null) {
            return "";
        }
        String result = dataObject.replaceTokens(context, base, null, false);
        result = replaceTokens(result);
        // Drop links that still contain unresolved tokens
        Matcher m = Pattern.compile("http\\S*\\{:(\\w+\\.?\\w*):\\}").matcher(result);
        while (m.find()) {
            result = result.replace(m.group(), "");
        }
        return result;
    }

    // Replaces {:name:} tokens with their setting values
    private static String replaceTokens(String htmlString) {
        if (htmlString != null) {
            Matcher m = Pattern.compile("\\{:([\\w]+):\\}").matcher(htmlString);
            while (m.find()) {
                String tokenName = m.group();
                // The token's name, without its {: and :} markers, is the Settings key.
                String tokenValue = Settings.getString(tokenName.replace("{:", "").replace(":}", ""));
                if (!TextUtils.isEmpty(tokenValue)) {
                    htmlString = htmlString.replace(tokenName, tokenValue);
                }
            }
        } else htmlString = "";
        return htmlString;
    }

}
