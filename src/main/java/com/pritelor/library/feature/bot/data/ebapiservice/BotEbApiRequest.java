package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.PreferenceHelper;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Query a conversational bot
 */
class BotEbApiRequest extends EbApiRequest {

    // shared by all requests: the tasks waiting for a token refresh and whether a refresh is in progress
    private static ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * These fields are static, so every bot request shares the refresh flag, the last refreshed
     * token and the refresh time. retryCount belongs to each request.
     */
    private static boolean refreshInProgress = false;
    private static String mLastToken;

    private static long mLastRefreshTime;
    private int retryCount = 0;
    private String mToken;
    private final AttendeeApi attendeeApi;
    private final ApiRequest loginRequest;
    private final ApiRequest refreshRequest;
    private final PreferenceHelper preferenceHelper;


    BotEbApiRequest(Context context, AttendeeApi attendeeApi) {
        super(context, EbApiEndpoint.conversational_bot);

        this.attendeeApi = attendeeApi;
        this.loginRequest = new BotLoginRequest(this.context);
        this.refreshRequest = new BotRefreshTokenRequest(this.context);
        preferenceHelper = new PreferenceHelper();
    }


    @Override
    protected Object buildPostBody() {
        return postBody != null ? postBody : super.buildPostBody();
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        if (!attendeeApi.hasSyncAccount()) {
            // The stored token is read again on each call, so a token saved by login or refresh is
            // used by the next attempt.
            mToken = preferenceHelper.getEventPreference(dbName).getString("chat_bot_token", "");
            params.put("token", mToken);
        }
        return params;
    }

    @Override
    public void execute() {
        // With no sync account and no stored token, this logs in first and runs execute() again
        // once a token is stored. A failed login or an empty saved token ends the request with
        // failure.
        mToken = preferenceHelper.getEventPreference(dbName).getString("chat_bot_token", "");
        if (!attendeeApi.hasSyncAccount() && TextUtils.isEmpty(mToken)) {
            loginRequest.setJsonObjectRequestListener((success, result, json) -> {
                if (success) {
                    mToken = preferenceHelper.getEventPreference(dbName).getString("chat_bot_token", "");
                    if (Util.isNotEmpty(mToken)) {
                        execute();
                    } else {
                        onComplete(false);
                    }
                } else {
                    onComplete(false);
                }
            });
            loginRequest.execute();
        } else {
            super.execute();
        }
    }

    @Override
    protected boolean needsAuthToken() {
        return attendeeApi.hasSyncAccount() && super.needsAuthToken();
    }

    @Override
    protected void onComplete(boolean success) {
        // With no sync account, a failure whose getStatusCode() equals 401 goes to the refresh logic
        // instead of reaching the caller.
        if (!attendeeApi.hasSyncAccount() && !success && getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            refreshAndRetry();
        } else {
            super.onComplete(success);
        }
    }

    public BotEbApiRequest withBody(JSONObject body) {
        setJsonBody(body);
        // Attempt to create the post body
        postBody = body.toString();
        return this;
    }

    @Override
    public String getUrl() {
        if (TextUtils.isEmpty(this.url)) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Map<String, Object> params = getParams();

        String urlText = this.url;

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The first parameter gets "?" unless the url already has one. Values are appended
            // without encoding: "base?a=1" with {term: hi} gives "base?a=1&term=hi".
            query.append(query.length() == 0 && !url.contains("?") ? "?" : "&");
            query.append(entry.getKey()).append("=").append(entry.getValue());
        }

        urlText = urlText + query;
        // the query holds the token, so only the base url is logged
        Log.error("BotEbApiRequest", "uri()=" + this.url);
        return urlText;
    }

    private boolean isTokenRefreshDue() {
        // True when more than 120000 ms (two minutes) have passed since any request last
        // refreshed. It is also true before the first refresh, because the time starts at 0.
        return (System.currentTimeMillis() - mLastRefreshTime) > 2 * 60 * 1000;
    }

    /**
     * helper method which is checking if the request is using a stale token
     * then if a new request is making a token refresh, we simply queue the request
     * to prevent multiple parallel token refresh
     */
    private void refreshAndRetry() {
        synchronized (BotEbApiRequest.class) {
        // A request arriving while a refresh runs is queued, and after the refresh it runs
        // execute() again.
        if (refreshInProgress) {
            // already updating token, queue up
            pendingTasks.add(this::execute);
        } else {
            // assess whether a refresh should be performed
            boolean refreshDue = isTokenRefreshDue();

            // Retries go on while retryCount is below CONFIG.apiMaxAttempts(), or whatever the
            // count when the last refresh is over two minutes old.
            if ((retryCount < CONFIG.apiMaxAttempts()) || refreshDue) {
                retryCount++;

                // Set before the refresh starts, so other requests that fail with 401 queue
                // instead of refreshing in parallel.
                refreshInProgress = true;

                // refresh only if the token changed since the last refresh, or the last refresh is old enough
                if ((mToken != null && !mToken.equals(mLastToken)) || refreshDue) {

                    // set last refresh time
                    mLastRefreshTime = System.currentTimeMillis();

                    // remember the token being refreshed
                    mLastToken = mToken;

                    refreshRequest.setJsonObjectRequestListener((success, result, json) -> {
                        // Cleared before the queue is drained, so queued requests can start their
                        // own refresh. The queue is drained whether the refresh succeeded or not.
                        refreshInProgress = false;
                        // run the requests queued during the refresh
                        while (pendingTasks.size() > 0) {
                            ThreadManager.networkManager().execute(pendingTasks.poll());
                        }
                        if (success) {
                            // reset retry count
                            retryCount = 0;
                            // Cleared so the retried request builds its body through the base
                            // class.
                            postBody = null;
                            execute();
                        } else {
                            if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                // token rejected: drop it and try again
                                preferenceHelper.getEventPreference(dbName).remove("chat_bot_token");
                                // mLastToken now equals this token and the refresh time was just
                                // set, so this check normally retries execute(). That call finds
                                // no stored token and logs in again.
                                refreshAndRetry();
                            } else {
                                // Set previous token as null to allow a fresh token regeneration next time
                                mLastToken = null;

                                // Calls the base onComplete directly, skipping the 401 handling
                                // above, so the failure reaches the caller.
                                BotEbApiRequest.super.onComplete(false);
                            }
                        }
                    });
                    refreshRequest.execute();
                } else {
                    // retry with the current token
                    refreshInProgress = false;
                    execute();
                }
            } else {
                super.onComplete(false);
            }
        }
        }
    }


}
