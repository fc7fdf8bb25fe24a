/*
 * Splits a prefixed access key into its environment (live, test or mock) and the bare key, keeps
 * the access token, and stores a Base64 form of the bare key. getUrl then picks a base URL from
 * that environment: the production or staging format resource filled with API_VERSION, or the URL
 * given to setMockUrl for mock keys.
 */
package com.dorralio.livesafesdk.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.utils.Validate;

import java.io.UnsupportedEncodingException;

public final class ZensaRixAuth {
    /**
     * These are constant variables (final with constant initializers), which lets getUrl use them
     * as switch case labels.
     */
    private final transient String LIVE_SDK_INDICATOR = "key_live_";
    private final transient String TEST_SDK_INDICATOR = "key_test_";
    private final transient String MOCK_SDK_INDICATOR = "key_mock_";

    private static final int API_VERSION = 3;

    private final String key;
    private final String token;
    private String environmentIndicator;
    private String hashedKey;
    /**
     * True only for a live key; test and mock keys leave it false.
     */
    private boolean production = false;
    private String url;
    /**
     * Returned by getUrl for mock keys; null until setMockUrl is called.
     */
    private String mockUrl;

    public ZensaRixAuth(String accessKey, String accessToken) {
        Validate.bool(!TextUtils.isEmpty(accessKey), "must provide a value for accessKey!");
        Validate.bool(!TextUtils.isEmpty(accessToken), "must provide a value for accessToken!");
        // cleanAccessKey runs before the encoding so it covers the bare key, and it sets
        // environmentIndicator and production as a side effect.
        this.key = cleanAccessKey(accessKey);
        this.token = accessToken;

        // hashedKey is the Base64 of the key after the prefix is removed, with no line breaks.
        // ZensaRixSDK writes the same encoding under its vendor-key preference, so the same key
        // gives equal strings.
        try {
            this.hashedKey = Base64.encodeToString(this.key.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * replace removes every occurrence of the matched prefix, so "key_test_abc" gives "abc"; a key
     * with none of the three prefixes throws IllegalArgumentException out of the constructor.
     */
    private String cleanAccessKey(String accessKey) {
        String clean;
        if (accessKey.startsWith(LIVE_SDK_INDICATOR)) {
            clean = accessKey.replace(LIVE_SDK_INDICATOR, "");
            environmentIndicator = LIVE_SDK_INDICATOR;
            production = true;
        } else if (accessKey.startsWith(TEST_SDK_INDICATOR)) {
            clean = accessKey.replace(TEST_SDK_INDICATOR, "");
            environmentIndicator = TEST_SDK_INDICATOR;
        } else if (accessKey.startsWith(MOCK_SDK_INDICATOR)) {
            clean = accessKey.replace(MOCK_SDK_INDICATOR, "");
            environmentIndicator = MOCK_SDK_INDICATOR;
        } else {
            throw new IllegalArgumentException("Unrecognized Access Key");
        }

        return clean;
    }

    public String getHashedKey() {
        return hashedKey;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public String getUrl(Context context) {
        switch (environmentIndicator) {
            case MOCK_SDK_INDICATOR:
                return mockUrl;
            case LIVE_SDK_INDICATOR:
                return String.format(context.getString(R.string.base_url_format_prod), API_VERSION);
            case TEST_SDK_INDICATOR:
                return String.format(context.getString(R.string.base_url_format_stg), API_VERSION);
        }

        return String.format(context.getString(R.string.base_url_format_stg), API_VERSION);
    }

    public boolean isProduction() {
        return production;
    }

    public void setMockUrl(String mockUrl) {
        this.mockUrl = mockUrl;
    }
}
