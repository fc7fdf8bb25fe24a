/*
 * Login form of the token call. It fills the request parameters with an SSO identity built from
 * the current database name and the device's unique id, plus an HMAC-SHA256 of that id keyed by a
 * string resource. The returned tokens are then stored by the base class.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import com.selbero.azimov.model.Model;
import android.content.Context;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Generic call to retrieve an authentication token
 */
class BotLoginRequest extends BotAuthRequest {

    BotLoginRequest(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // dbName is assigned here, so the base class stores the tokens under the same database
        // name that is sent as pid.
        dbName = Model.getDbName();
        try {
            String uuid = Util.getUniqueId(context);
            String hmacSecret = context.getString(R.string.chat_bot_auth_sso);
            String ssoId = context.getString(R.string.chat_bot_auth_sso_id, dbName, uuid);
            String ssoToken = MathUtil.hmac(hmacSecret, uuid, "HmacSHA256");
            // add the params
            params.put("sso_id", ssoId);
            params.put("sso_token", ssoToken);
            params.put("pid", dbName);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.verbose("LoginRequest", "Hmac error: " + e.getMessage());
        }
        return params;
    }
}
